/*
 * Loads bitmaps through a RequestQueue and caches them in an ImageCache under a key built from the
 * URL, the maximum size and the scale type. Concurrent requests for one key share a single network
 * request. get must run on the main thread. On a cache hit it answers at once. Otherwise it gives
 * the listener an empty container immediately, then attaches that container to an in-flight or
 * batched request, or starts a new one. A response moves its BatchedRequest out of
 * inFlightRequests and delivers it, either directly on the main thread or through batchedRequests
 * and one posted runnable that flushes every pending batch. cancelRequest detaches a container,
 * and the network request is cancelled when its last container leaves.
 */
package com.kakao.adfit.image;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView.ScaleType;

import com.kakao.adfit.network.Request;
import com.kakao.adfit.network.RequestError;
import com.kakao.adfit.network.RequestQueue;
import com.kakao.adfit.network.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageLoader {

    /**
     * Requests sent but not yet answered, keyed by cache key. An entry leaves on response, or when
     * its last container cancels.
     */
    private final HashMap<String, BatchedRequest> inFlightRequests = new HashMap<String, BatchedRequest>();
    private final RequestQueue requestQueue;
    /**
     * Requests already answered that are waiting for the posted runnable to deliver them on the
     * main thread.
     */
    private final HashMap<String, BatchedRequest> batchedRequests = new HashMap<String, BatchedRequest>();
    private final ImageCache imageCache;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Non-null only while a flush is posted and has not yet run. This keeps a second flush from
     * being posted.
     */
    private Runnable batchRunnable;

    public ImageLoader(RequestQueue queue, ImageCache imageCache) {
        this.requestQueue = queue;
        this.imageCache = imageCache;
    }

    /**
     * Keys are the full strings from getCacheKey, not bare URLs.
     */
    public interface ImageCache {

        public Bitmap get(String url);

        public void put(String url, Bitmap bitmap);
    }

    /**
     * onResponse is called with isImmediate true from inside get, possibly with a null bitmap. It
     * is called with false when the network result is delivered later.
     */
    public interface ImageListener extends Response.ErrorListener {

        public void onResponse(ImageContainer response, boolean isImmediate);
    }

    public ImageContainer get(String requestUrl, final ImageListener listener) {

        // Uses width and height 0, which become part of the cache key.
        return get(requestUrl, listener, 0, 0);
    }

    public ImageContainer get(String requestUrl, ImageListener imageListener,
                              int maxWidth, int maxHeight) {

        return get(requestUrl, imageListener, maxWidth, maxHeight, ScaleType.CENTER_INSIDE);
    }

    public synchronized ImageContainer get(String requestUrl, ImageListener imageListener,
                              int maxWidth, int maxHeight, ScaleType scaleType) {

        checkMainThread();

        final String cacheKey = getCacheKey(requestUrl, maxWidth, maxHeight, scaleType);

        // A cache hit builds a container with no cache key and no listener, so cancelRequest on it
        // returns at once and it never joins a batch.
        Bitmap cachedBitmap = imageCache.get(cacheKey);
        if (cachedBitmap != null) {
            ImageContainer container =
                    new ImageContainer(cachedBitmap, requestUrl, null, null);
            imageListener.onResponse(container, true);
            return container;
        }

        ImageContainer imageContainer =
                new ImageContainer(null, requestUrl, cacheKey, imageListener);

        // The caller is called back before any loading starts, with a null bitmap, so it can show
        // a placeholder.
        imageListener.onResponse(imageContainer, true);

        // An in-flight request is preferred. Joining a batched one means the container receives
        // the result already fetched, on the next flush.
        BatchedRequest request = inFlightRequests.get(cacheKey);
        if (request == null) {
            request = batchedRequests.get(cacheKey);
        }

        if (request != null) {
            request.addContainer(imageContainer);
            return imageContainer;
        }

        Request<Bitmap> newRequest =
                createRequest(requestUrl, maxWidth, maxHeight, scaleType, cacheKey);

        requestQueue.add(newRequest);
        // This runs under the loader's lock. The response callbacks take the same lock, so they
        // see this entry once it is registered.
        inFlightRequests.put(cacheKey,
                new BatchedRequest(newRequest, imageContainer));

        return imageContainer;
    }

    protected Request<Bitmap> createRequest(String requestUrl, int maxWidth, int maxHeight,
                                            ScaleType scaleType, final String cacheKey) {
        // Both callbacks carry cacheKey so the result finds its BatchedRequest. Decoding uses
        // RGB_565.
        return new ImageRequest(requestUrl, new Response.Listener<Bitmap>() {

            @Override
            public void onResponse(Bitmap response) {
                onBitmapResponse(cacheKey, response);
            }
        },
                maxWidth, maxHeight, scaleType, Config.RGB_565, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(RequestError error) {
                ImageLoader.this.onErrorResponse(cacheKey, error);
            }
        });
    }

    protected synchronized void onBitmapResponse(String cacheKey, Bitmap response) {
        // The bitmap is cached even when no container is waiting any longer.
        imageCache.put(cacheKey, response);

        BatchedRequest request = inFlightRequests.remove(cacheKey);

        if (request != null) {
            request.bitmap = response;
            batchResponse(cacheKey, request);
        }
    }

    protected synchronized void onErrorResponse(String cacheKey, RequestError error) {
        // Errors are not cached, so a later get for the same key sends a new request.
        BatchedRequest request = inFlightRequests.remove(cacheKey);

        if (request != null) {
            request.setError(error);
            batchResponse(cacheKey, request);
        }
    }

    /**
     * The bitmap is null until delivery sets it.
     */
    public class ImageContainer {

        private Bitmap bitmap;
        private final ImageListener listener;
        private final String cacheKey;

        public ImageContainer(Bitmap bitmap, String requestUrl, String cacheKey,
                              ImageListener listener) {
            this.bitmap = bitmap;
            this.cacheKey = cacheKey;
            this.listener = listener;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public void cancelRequest() {
            checkMainThread();

            if (listener == null) {
                return;
            }

            synchronized (ImageLoader.this) {
                BatchedRequest request = inFlightRequests.get(cacheKey);
                if (request != null) {
                    // When the last container leaves, the network request is cancelled and the
                    // entry dropped; otherwise the request goes on for the others.
                    boolean canceled = request.removeContainer(this);
                    if (canceled) {
                        inFlightRequests.remove(cacheKey);
                    }
                } else {
                    // The response has already arrived. Once the batch has no containers, it is
                    // removed so the flush skips it.
                    request = batchedRequests.get(cacheKey);
                    if (request != null) {
                        request.removeContainer(this);
                        if (request.containers.size() == 0) {
                            batchedRequests.remove(cacheKey);
                        }
                    }
                }
            }
        }
    }

    private void batchResponse(String cacheKey, BatchedRequest request) {
        // Callers hold the loader's lock, which every use of the maps and batchRunnable takes, as
        // a response may arrive on a background thread. On the main thread, flush any pending
        // batch first and deliver right away; otherwise queue the response and deliver it on the
        // main thread.
        if (Thread.currentThread() == handler.getLooper().getThread()) {

            if (batchRunnable != null) {
                batchRunnable.run();
            }

            deliverResponse(request);
            return;
        }

        batchedRequests.put(cacheKey, request);

        if (batchRunnable == null) {
            batchRunnable = new Runnable() {

                public void run() {
                    synchronized (ImageLoader.this) {
                        for (BatchedRequest br : batchedRequests.values()) {
                            deliverResponse(br);
                        }
                        batchedRequests.clear();
                        batchRunnable = null;
                    }
                }
            };

            // A delay of 0 runs the flush on a later turn of the main loop. Responses that arrive
            // before then join the same batch.
            handler.postDelayed(batchRunnable, 0);
        }
    }

    private void deliverResponse(BatchedRequest request) {

        // Each container with a listener gets the bitmap stored on it before its callback; a
        // non-null error sends onErrorResponse instead.
        for (ImageContainer container : request.containers) {

            if (container.listener == null) {
                continue;
            }

            if (request.getError() == null) {
                container.bitmap = request.bitmap;
                container.listener.onResponse(container, false);
            } else {
                container.listener.onErrorResponse(request.getError());
            }
        }
    }

    /**
     * Holds one network request, the containers waiting on it, and its outcome: a bitmap or an
     * error.
     */
    private static class BatchedRequest {

        @SuppressWarnings("rawtypes")
        private final Request request;
        private Bitmap bitmap;
        private RequestError error;
        private final List<ImageContainer> containers =
                new ArrayList<ImageContainer>();

        @SuppressWarnings({"rawtypes"})
        public BatchedRequest(Request request, ImageContainer container) {
            this.request = request;
            containers.add(container);
        }

        /**
         * Returns true, after cancelling the shared request, when this was the last container.
         */
        public boolean removeContainer(ImageContainer container) {
            containers.remove(container);
            if (containers.size() == 0) {
                request.cancel();
                return true;
            }
            return false;
        }

        public void setError(RequestError error) {
            this.error = error;
        }

        public RequestError getError() {
            return error;
        }

        public void addContainer(ImageContainer container) {
            containers.add(container);
        }
    }

    private void checkMainThread() {

        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("ImageLoader must be invoked from the main thread.");
        }
    }

    /**
     * The key is "#W", then width, then "#H", then height, then "#S", then the scale type's
     * ordinal, then the URL. For example, "a.png" at 100 by 50 with CENTER_INSIDE (ordinal 7)
     * gives "#W100#H50#S7a.png". A null url throws on url.length().
     */
    private static String getCacheKey(String url, int maxWidth, int maxHeight, ScaleType scaleType) {

        return new StringBuilder(url.length() + 12).append("#W").append(maxWidth)
                .append("#H").append(maxHeight).append("#S").append(scaleType.ordinal()).append(url)
                .toString();
    }
}
