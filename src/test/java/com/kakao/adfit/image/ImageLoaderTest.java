/*
 * Robolectric tests of ImageLoader with a RequestQueue, a 10-entry LruCache and a local
 * StandInServer serving a 200x100 PNG. Listener records every answer's bitmap and whether the
 * answer was immediate. With these, the tests check several things: a get first answers at once
 * with no bitmap and then with the scaled image; a later get is served from the cache; two gets in
 * flight share one request; and a missing file ends in an error.
 */
package com.kakao.adfit.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.kakao.adfit.network.RequestError;
import com.kakao.adfit.network.RequestQueue;
import com.veldalio.lithiumplayer.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Started in setUp and stopped in tearDown, so each test has its own server and request log.
     */
    private StandInServer server;
    private ImageLoader loader;
    private String url;

    private static class Listener implements ImageLoader.ImageListener {
        final List<Bitmap> answers = new ArrayList<>();
        final List<Boolean> immediate = new ArrayList<>();
        /**
         * Stays null unless the request fails.
         */
        RequestError error;

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            answers.add(response.getBitmap());
            immediate.add(isImmediate);
        }

        @Override
        public void onErrorResponse(RequestError error) {
            this.error = error;
        }
    }

    @Before
    public void setUp() throws IOException {
        // A 200x100 source, which makes any change to scaling show up in the width and height
        // checks.
        ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", new File(folder.getRoot(), "ad.png"));
        server = new StandInServer(folder.getRoot(), 0);
        server.start();
        url = server.getUrl() + "/ad.png";
        // LruCache counts entries by default, so this holds up to 10 bitmaps.
        final LruCache<String, Bitmap> cache = new LruCache<>(10);
        loader = new ImageLoader(new RequestQueue(), new ImageLoader.ImageCache() {
            @Override
            public Bitmap get(String key) {
                return cache.get(key);
            }

            @Override
            public void put(String key, Bitmap bitmap) {
                cache.put(key, bitmap);
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void imageIsLoadedScaledWithinTheBounds() {
        Listener listener = new Listener();
        // get() answers at once with an empty container, counted as immediate. The decoded bitmap
        // arrives later.
        loader.get(url, listener, 50, 50);
        assertEquals(1, listener.answers.size());
        assertNull(listener.answers.get(0));
        assertTrue(listener.immediate.get(0));
        Wait.until(() -> listener.answers.size() == 2);
        Bitmap bitmap = listener.answers.get(1);
        // The image is scaled to fit within 50x50 and keep its 2:1 shape, so 200x100 becomes
        // 50x25.
        assertEquals(50, bitmap.getWidth());
        assertEquals(25, bitmap.getHeight());
        assertEquals(false, listener.immediate.get(1));
    }

    @Test
    public void secondGetIsAnsweredFromTheCache() {
        Listener first = new Listener();
        loader.get(url, first, 50, 50);
        Wait.until(() -> first.answers.size() == 2);
        Listener second = new Listener();
        // The cached bitmap is given in the immediate answer, and no second fetch reaches the
        // server.
        loader.get(url, second, 50, 50);
        assertEquals(1, second.answers.size());
        assertNotNull(second.answers.get(0));
        assertTrue(second.immediate.get(0));
        assertEquals(1, server.getRequests().size());
    }

    @Test
    public void getsInFlightShareOneRequestAndCancelStopsDelivery() {
        Listener kept = new Listener();
        Listener canceled = new Listener();
        loader.get(url, kept, 50, 50);
        // The second get for the same URL joins the first request. Cancelling it right after its
        // immediate answer keeps the later bitmap from reaching it.
        loader.get(url, canceled, 50, 50).cancelRequest();
        Wait.until(() -> kept.answers.size() == 2);
        assertEquals(1, canceled.answers.size());
        // Both gets together make only one server request.
        assertEquals(1, server.getRequests().size());
    }

    @Test
    public void missingImageIsAnError() {
        Listener listener = new Listener();
        loader.get(server.getUrl() + "/missing.png", listener, 50, 50);
        Wait.until(() -> listener.error != null);
        // A failed load reaches onErrorResponse, and the only answer given is the immediate empty
        // one.
        assertEquals(1, listener.answers.size());
    }
}
