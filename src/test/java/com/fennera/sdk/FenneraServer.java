/*
 * A JUnit rule that, before each test, starts a StandInServer over a temporary folder and points
 * the system property "fennera.server" at it. It then writes a 320x50 PNG under img/ and creates
 * the SDK with media id media-1. ads() puts a unit's response JSON under fennera/, and a unit with
 * no file has none. After each test the server is stopped, the property is cleared and the folder
 * is removed.
 */
package com.fennera.sdk;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import standin.StandInServer;

/** The Fennera ad server stand-in for one test, with an image and the SDK created. */
public class FenneraServer extends ExternalResource {
    public final TemporaryFolder folder = new TemporaryFolder();
    public StandInServer server;

    @Override
    protected void before() throws Throwable {
        folder.create();
        server = new StandInServer(folder.getRoot(), 0);
        server.start();
        System.setProperty("fennera.server", server.getUrl().substring("http://".length()));
        new File(folder.getRoot(), "img").mkdirs();
        new File(folder.getRoot(), "fennera").mkdirs();
        ImageIO.write(new BufferedImage(320, 50, BufferedImage.TYPE_INT_RGB), "png", new File(folder.getRoot(), "img/ad.png"));
        // The SDK is created only after the server is running and the property is set.
        new FenneraSDK(RuntimeEnvironment.getApplication(), "media-1");
    }

    @Override
    protected void after() {
        server.stop();
        // Clearing the property keeps one test's server address from reaching the next test.
        System.clearProperty("fennera.server");
        folder.delete();
    }

    /**
     * The URL of the PNG written in before(), for use in ad JSON.
     */
    public String image() {
        return server.getUrl() + "/img/ad.png";
    }

    public void ads(String unit, String json) throws IOException {
        // Overwrites any earlier JSON for the same unit. Tests call this to replace or add ads
        // after setup.
        Files.write(new File(folder.getRoot(), "fennera/" + unit + ".json").toPath(), json.getBytes("UTF-8"));
    }
}
