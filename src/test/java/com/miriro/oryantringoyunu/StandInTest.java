/*
 * Gives server-backed tests a GameServer that is built before each test and stopped after it. The
 * server uses stubs/odalar.txt and the key store named by the javax.net.ssl.trustStore properties.
 * waitFor lets tests poll for the results of the app's background requests.
 */
package com.miriro.oryantringoyunu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import gameserver.GameServer;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;

/** Starts the game server's stand-in (stubs/) with its data file around each test. */
public abstract class StandInTest {

    protected GameServer server;

    @Before
    public void startStandIn() throws Exception {
        // The same file and password serve as both the server's key store and the test JVM's trust
        // store; if either property is unset, getProperty gives null and setup fails.
        server = new GameServer(Paths.get("stubs/odalar.txt"), Paths.get(System.getProperty("javax.net.ssl.trustStore")),
                System.getProperty("javax.net.ssl.trustStorePassword").toCharArray());
    }

    @After
    public void stopStandIn() {
        server.stop();
    }

    /** Runs the main looper until the app's background requests have brought {@code done} about. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        // A 5 s budget; each round sleeps 20 ms so that background threads can make progress, then
        // idles the looper to run whatever they posted.
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
