/*
 * The Dart side of the Flutter stand-in (see io.flutter.plugin.common.BinaryMessenger): it sends
 * method calls to the Android side's handlers, as a Dart app would, and keeps the calls that come
 * back from the Android side.
 */
package standin;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DartSide implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    @Override
    public void send(String channel, MethodCall call) {
        received.add(channel + " " + call.method);
    }

    /** Calls a method of the Android side; the answer: "success", "error ..." or "notImplemented". */
    public String invoke(String channel, String method, Object arguments) {
        final String[] answer = {"no answer"};
        handlers.get(channel).onMethodCall(new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                answer[0] = "success";
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                answer[0] = "error " + errorCode;
            }

            @Override
            public void notImplemented() {
                answer[0] = "notImplemented";
            }
        });
        return answer[0];
    }

    /** The calls that came back from the Android side, each as "channel method". */
    public List<String> getReceived() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }
}
