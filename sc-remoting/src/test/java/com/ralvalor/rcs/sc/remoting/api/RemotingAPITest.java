package com.ralvalor.rcs.sc.remoting.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.ralvalor.rcs.sc.remoting.RemotingServerCallback;
import com.ralvalor.rcs.sc.remoting.exception.RemotingConnectException;
import com.ralvalor.rcs.sc.remoting.exception.RemotingTimeoutException;
import com.ralvalor.rcs.sc.remoting.protocol.RemotingData;

import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.After;
import org.junit.Test;

public class RemotingAPITest {

    private static final String ADDR = "127.0.0.1";

    /** Answers "re:" + the request text; answers nothing to "silent". */
    private static final RemotingServerCallback ECHO = new RemotingServerCallback() {
        @Override
        public RemotingData callWithResponse(RemotingData requestData) {
            String text = new String(requestData.getContent(), StandardCharsets.UTF_8);
            // Returning null is how the timeout test gets a request that is never answered.
            return "silent".equals(text) ? null : RemotingData.createResponse(("re:" + text).getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public void callWithoutResponse(RemotingData requestData) {
        }
    };

    /**
     * Sends UTF-8 text and decodes the reply content the same way. A missing reply surfaces as an
     * exception from sendData, not as a null return.
     */
    private static String send(int port, String text) throws Exception {
        RemotingData response = RemotingAPI.sendData(ADDR, port, text.getBytes(StandardCharsets.UTF_8));
        return new String(response.getContent(), StandardCharsets.UTF_8);
    }

    /**
     * Only RemotingConnectException counts as success here; a timeout or any other exception
     * escapes and fails the calling test.
     */
    private static void assertCannotConnect(int port) throws Exception {
        try {
            send(port, "x");
            fail("nothing should listen on " + port);
        } catch (RemotingConnectException expected) {
        }
    }

    @After
    public void shutdown() {
        RemotingAPI.shutdownServer();
    }

    @Test
    public void repliesMatchTheirRequestsInTurnAndFromTwoThreads() throws Exception {
        RemotingAPI.startServer(ADDR, 19301, ECHO);
        // Three requests in a row check that each reply matches its own request before the
        // concurrent part starts.
        for (int i = 0; i < 3; i++) {
            assertEquals("re:seq" + i, send(19301, "seq" + i));
        }
        // Twenty requests share two threads. Each future must get back its own text, which holds
        // only if replies are matched to requests by opaque and not by arrival order.
        ExecutorService pool = Executors.newFixedThreadPool(2);
        List<Future<String>> replies = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            final String text = "par" + i;
            replies.add(pool.submit(new Callable<String>() {
                @Override
                public String call() throws Exception {
                    return send(19301, text);
                }
            }));
        }
        // get blocks until that reply arrives, so the futures are checked in the order they were
        // submitted.
        for (int i = 0; i < 20; i++) {
            assertEquals("re:par" + i, replies.get(i).get());
        }
        pool.shutdown();
    }

    @Test
    public void noReplyEndsInTimeoutAfterFiveSeconds() throws Exception {
        RemotingAPI.startServer(ADDR, 19302, ECHO);
        long start = System.currentTimeMillis();
        try {
            send(19302, "silent");
            fail("a request without reply must time out");
        } catch (RemotingTimeoutException expected) {
            long waited = System.currentTimeMillis() - start;
            // The window expects sendData to wait about 5 s for a reply. The 4900 ms lower bound
            // allows for clock granularity, and 8000 ms allows for a slow machine.
            if (waited < 4900 || waited > 8000) {
                fail("waited " + waited + " ms instead of about 5 s");
            }
        }
    }

    @Test
    public void nothingListeningEndsInConnectException() throws Exception {
        assertCannotConnect(19303);
    }

    @Test
    public void restartAndShutdownStartAndStopTheListeners() throws Exception {
        RemotingAPI.restartServer(ADDR, 19304, ECHO);
        assertEquals("re:a", send(19304, "a"));
        // Restarting on a port that is already listening must replace the listener and keep
        // answering on that port.
        RemotingAPI.restartServer(ADDR, 19304, ECHO);
        assertEquals("re:b", send(19304, "b"));
        RemotingAPI.startServer(ADDR, 19305, ECHO);
        assertEquals("re:c", send(19305, "c"));

        // Stopping one address and port must leave the listener on 19305 running.
        RemotingAPI.shutdownServer(ADDR, 19304);
        // The 200 ms pause allows for a close that completes after shutdownServer returns.
        Thread.sleep(200);
        assertCannotConnect(19304);
        assertEquals("re:d", send(19305, "d"));

        RemotingAPI.shutdownServer();
        Thread.sleep(200);
        assertCannotConnect(19305);

        // After a full shutdown, the same port can be bound again.
        RemotingAPI.startServer(ADDR, 19304, ECHO);
        assertEquals("re:e", send(19304, "e"));
    }

    @Test
    public void aServerThatCannotBindLeavesNoThreadsRunning() throws Exception {
        // Holding 19306 with a plain ServerSocket makes the bind fail, and startServer must report
        // it as BindException.
        try (ServerSocket taken = new ServerSocket(19306, 1, InetAddress.getByName(ADDR))) {
            Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
            try {
                RemotingAPI.startServer(ADDR, 19306, ECHO);
                fail("the port is taken");
            } catch (BindException expected) {
            }
            // Any thread created by the failed start must end within 10 s; the diff of thread
            // snapshots finds those threads.
            Set<Thread> started = new HashSet<>(Thread.getAllStackTraces().keySet());
            started.removeAll(before);
            for (Thread thread : started) {
                thread.join(10000);
                assertFalse(thread.getName() + " still runs", thread.isAlive());
            }
        }
    }
}
