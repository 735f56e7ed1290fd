/*
 * Stand-in for Flutter's BinaryMessenger (Flutter is not served): the link between the Android
 * side's method channels and the Dart side. Here calls go across as MethodCall objects, with no
 * message encoding; standin.DartSide is the other end.
 */
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** The Android side's handler of a channel's calls. */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** A call from the Android side to the Dart side. */
    void send(String channel, MethodCall call);
}
