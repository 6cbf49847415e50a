/*
 * Tests the consumer side of the client, configured with only a consumer listener and a queue
 * cache directory: each test sends JSON messages to the listener port as the SC would and watches
 * what the registered callbacks receive. Three callbacks, one per topic, share one initialised
 * client for the whole class, so each test uses its own topic to stay independent of run order.
 * The tests cover once-only delivery by order, refusal of a message without a topic, redelivery
 * after a callback returns false, and no redelivery of a processed message when the consumer
 * thread is interrupted.
 */
package com.ralvalor.rcs.sc.client.api;

import static com.ralvalor.rcs.sc.client.api.ScClientInitTest.assertUnrecoverable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ralvalor.platform.util.json.JSONUtil;
import com.ralvalor.rcs.sc.client.core.consumer.MessageCallback;
import com.ralvalor.rcs.sc.client.core.consumer.MessageConsumeThread;
import com.ralvalor.rcs.sc.core.bean.Message;
import com.ralvalor.rcs.sc.core.bean.MessageResponse;
import com.ralvalor.rcs.sc.remoting.api.RemotingAPI;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ScClientConsumerTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    /** Records what it is handed; refuses each message of topic "failing" the first time. */
    private static class Recorder implements MessageCallback {
        /**
         * Filled on the client's consumer thread and drained by the test thread, hence a
         * thread-safe blocking queue whose poll can wait with a timeout.
         */
        final BlockingQueue<Message> delivered = new LinkedBlockingQueue<>();
        private final String topicId;

        Recorder(String topicId) {
            this.topicId = topicId;
        }

        @Override
        public String getTopicId() {
            return topicId;
        }

        @Override
        public boolean process(Message message) {
            delivered.add(message);
            // Counts every delivery, so for topic failing the first call sees size 1 and returns
            // false, and the next call, the same message handed again, sees size 2 and returns
            // true; other topics always accept.
            return !"failing".equals(topicId) || delivered.size() > 1;
        }
    }

    private static final Recorder topic1 = new Recorder("topic1");
    private static final Recorder failing = new Recorder("failing");
    private static final Recorder topic2 = new Recorder("topic2");

    @BeforeClass
    public static void init() throws Exception {
        File config = folder.newFile();
        // No scServers entry, so the client has no producer role; backslashes in the temp path
        // become slashes so a Windows path does not form JSON escape sequences.
        Files.write(config.toPath(), ("{\"consumer\":{\"addr\":\"127.0.0.1\",\"port\":19421},"
                + "\"queue\":{\"cachePath\":\"" + folder.getRoot().getPath().replace("\\", "/") + "/queue\"}}")
                .getBytes(StandardCharsets.UTF_8));
        ScClientAPI.initClient(config);
        // One call registers all three callbacks, each bound to the topic its getTopicId returns.
        ScClientAPI.registerMsgCallback(topic1, failing, topic2);
    }

    @AfterClass
    public static void shutdown() {
        RemotingAPI.shutdownServer();
    }

    /** Sends a message to the consumer as the SC server routes it. */
    private static MessageResponse route(String topicId, String msgId, long order) throws Exception {
        Message message = new Message();
        message.setTopicId(topicId);
        message.setMsgId(msgId);
        message.setContent("content of " + msgId);
        message.setOrder(order);
        // Sends the message as JSON to the consumer listener and decodes the synchronous reply; a
        // successful reply does not by itself mean the callback ran, as the m1again case shows.
        byte[] reply = RemotingAPI.sendData("127.0.0.1", 19421, JSONUtil.toJSONBytes(message)).getContent();
        return JSONUtil.toJavaBean(reply, new TypeReference<MessageResponse>() {});
    }

    @Test
    public void routedMessageReachesItsTopicsCallbackOnceByOrder() throws Exception {
        assertTrue(route("topic1", "m1", 100).isSuccess());
        assertEquals("content of m1", topic1.delivered.poll(5, TimeUnit.SECONDS).getContent());

        // Same order 100 as m1 under a new msgId: the consumer acknowledges it, yet the test
        // expects nothing handed on within 1.5 seconds, while order 101 next is delivered.
        assertTrue(route("topic1", "m1again", 100).isSuccess());
        assertNull(topic1.delivered.poll(1500, TimeUnit.MILLISECONDS));

        assertTrue(route("topic1", "m2", 101).isSuccess());
        assertEquals("m2", topic1.delivered.poll(5, TimeUnit.SECONDS).getMsgId());
    }

    @Test
    public void messageWithoutTopicIsRefused() throws Exception {
        MessageResponse response = route(null, "m3", 102);
        assertFalse(response.isSuccess());
        assertEquals("发送的消息中不包含主题标识", response.getReason());
        // With no scServers configured this client has no producer role, so asking for a message
        // id is refused.
        assertUnrecoverable("获取消息标识失败：该应用不具有生产者角色", () -> ScClientAPI.reqMsgId("sc1"));
    }

    @Test
    public void refusedMessageIsHandedAgain() throws Exception {
        assertTrue(route("failing", "m4", 100).isSuccess());
        assertEquals("m4", failing.delivered.poll(5, TimeUnit.SECONDS).getMsgId());
        // Allows up to 8 seconds for the refused m4 to be handed to the callback a second time.
        assertEquals("m4", failing.delivered.poll(8, TimeUnit.SECONDS).getMsgId());
    }

    @Test
    public void aProcessedMessageIsNotHandedAgainWhenTheNextTakeFails() throws Exception {
        assertTrue(route("topic2", "first", 100).isSuccess());
        assertEquals("first", topic2.delivered.poll(5, TimeUnit.SECONDS).getMsgId());
        // The pause lets the consumer thread return from the callback and block in its next queue
        // take; the thread is found by its name, the consumer thread class name plus the topic.
        Thread.sleep(200); // it is now in the take that follows
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals(MessageConsumeThread.class.getName() + "-topic2")) {
                thread.interrupt(); // its next take throws
            }
        }
        assertTrue(route("topic2", "second", 101).isSuccess());
        // Only second may arrive here: had first been handed again after the interrupted take, it
        // would be polled instead.
        assertEquals("second", topic2.delivered.poll(8, TimeUnit.SECONDS).getMsgId());
    }
}
