/*
 * Checks that encuesta_webview.getHash returns an empty string, instead of blocking, when a server
 * accepts the connection but never sends a reply.
 */
package com.sylefen.pwjar.cards;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EncuestaWebviewTest {

    /** A server that takes the connection and never answers: getHash gives up with "". */
    @Test
    public void getHashGivesUpOnAServerThatNeverAnswers() throws Exception {
        // Port 0 lets the system pick a free port, and no accept() is ever called, so the
        // connection waits in the backlog of 1 and no byte comes back.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            String url = "http://127.0.0.1:" + server.getLocalPort() + "/getHashByDevice";
            encuesta_webview card = new encuesta_webview();
            // getHash runs on another thread with a 10-second get, so a getHash that blocked would
            // fail the test with a TimeoutException instead of hanging the run.
            assertEquals("", CompletableFuture.supplyAsync(() -> card.getHash(url)).get(10, TimeUnit.SECONDS));
        }
    }
}
