/*
 * Runs the subscription center's message path end to end inside one JVM: configuration, processor,
 * router and the receiving callback on a remoting server. Consumers are remoting servers on
 * 127.0.0.1. Messages are published with RemotingAPI.sendData, and each consumer records what
 * reaches it in its own queue. The consumers and their queues are static and shared by all tests,
 * so each test reads from a consumer that no other test's accepted messages reach.
 */
package com.ralvalor.rcs.sc.server.receive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ralvalor.platform.cacheableQueue.CacheableQueue;
import com.ralvalor.platform.util.json.JSONUtil;
import com.ralvalor.rcs.sc.core.bean.Message;
import com.ralvalor.rcs.sc.core.bean.MessageResponse;
import com.ralvalor.rcs.sc.remoting.RemotingServerCallback;
import com.ralvalor.rcs.sc.remoting.api.RemotingAPI;
import com.ralvalor.rcs.sc.remoting.protocol.RemotingData;
import com.ralvalor.rcs.sc.server.config.ScServerConfigProxy;
import com.ralvalor.rcs.sc.server.process.MessageProcessor;
import com.ralvalor.rcs.sc.server.route.MessageRouteThread;
import com.ralvalor.rcs.sc.server.route.MessageRouter;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The SC's message path as the server joins it: config, processor, router, and the receiving
 * callback on a remoting server; consumers are remoting servers on 127.0.0.1.
 */
public class MessageRoutingTest {

    private static final String ADDR = "127.0.0.1";
    /**
     * 19510 is the subscription center; the consumers use 19511 to 19516, one port per appId in
     * the configuration.
     */
    private static final int SC_PORT = 19510;

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    /** A consumer application: records what is routed to it and acknowledges it. */
    private static class ConsumerApp implements RemotingServerCallback {
        /**
         * Unbounded and kept for the whole class, so deliveries build up until a test reads them.
         */
        final BlockingQueue<Message> received = new LinkedBlockingQueue<>();

        @Override
        public RemotingData callWithResponse(RemotingData requestData) {
            try {
                received.add(JSONUtil.toJavaBean(requestData.getContent(), new TypeReference<Message>() {}));
                MessageResponse response = new MessageResponse();
                response.setSuccess(true);
                return RemotingData.createResponse(JSONUtil.toJSONBytes(response));
            } catch (Exception e) {
                // The override declares no checked exceptions, so a failed parse or serialization
                // is rethrown unchecked.
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void callWithoutResponse(RemotingData requestData) {
        }

        /**
         * Returns null when nothing arrives in time; tests use this to show that a message was not
         * routed.
         */
        Message next(long millis) throws InterruptedException {
            return received.poll(millis, TimeUnit.MILLISECONDS);
        }
    }

    private static final ConsumerApp all = new ConsumerApp();
    private static final ConsumerApp tagY = new ConsumerApp();
    private static final ConsumerApp tagZ = new ConsumerApp();
    private static final ConsumerApp late = new ConsumerApp();
    private static final ConsumerApp restarted = new ConsumerApp();
    private static final ConsumerApp once = new ConsumerApp();

    @BeforeClass
    public static void startSc() throws Exception {
        // Backslashes in a Windows path would act as JSON escapes inside the configuration string,
        // so they are replaced with forward slashes.
        String queuePath = folder.getRoot().getPath().replace("\\", "/");
        // a message left in the queue of consumer "restarted" by an earlier run
        CacheableQueue<Message> leftOver = new CacheableQueue<>("restarted", queuePath, Message.class);
        leftOver.recover();
        leftOver.put(message("p1", "t1", "left-over"));

        // Topic t1 allows tags x, y and z. Consumer "all" subscribes without tags, tagY with y and
        // w, and tagZ with z. Producer p2 is registered but publishes no topic, which gives the
        // refusal case for p2.
        String config = "{\"server\":{\"addr\":\"127.0.0.1\",\"port\":" + SC_PORT + "},"
                + "\"queue\":{\"cachePath\":\"" + queuePath + "\"},"
                + "\"producers\":[{\"appId\":\"p1\"},{\"appId\":\"p2\"}],"
                + "\"consumers\":[{\"appId\":\"all\",\"addr\":\"127.0.0.1\",\"port\":19511},"
                + "{\"appId\":\"tagY\",\"addr\":\"127.0.0.1\",\"port\":19512},"
                + "{\"appId\":\"tagZ\",\"addr\":\"127.0.0.1\",\"port\":19513},"
                + "{\"appId\":\"late\",\"addr\":\"127.0.0.1\",\"port\":19514},"
                + "{\"appId\":\"restarted\",\"addr\":\"127.0.0.1\",\"port\":19515},"
                + "{\"appId\":\"once\",\"addr\":\"127.0.0.1\",\"port\":19516}],"
                + "\"topics\":[{\"topicId\":\"t1\",\"tags\":[\"x\",\"y\",\"z\"],\"producers\":[{\"appId\":\"p1\"}],"
                + "\"consumers\":[{\"appId\":\"all\"},{\"appId\":\"tagY\",\"tags\":[\"y\",\"w\"]},{\"appId\":\"tagZ\",\"tags\":[\"z\"]}]},"
                + "{\"topicId\":\"t2\",\"producers\":[{\"appId\":\"p1\"}],\"consumers\":[{\"appId\":\"late\"}]},"
                + "{\"topicId\":\"t3\",\"producers\":[{\"appId\":\"p1\"}],\"consumers\":[{\"appId\":\"once\"}]}]}";
        // No listener is started for "late" on 19514; that test starts it after publishing.
        RemotingAPI.startServer(ADDR, 19511, all);
        RemotingAPI.startServer(ADDR, 19512, tagY);
        RemotingAPI.startServer(ADDR, 19513, tagZ);
        RemotingAPI.startServer(ADDR, 19515, restarted);
        RemotingAPI.startServer(ADDR, 19516, once);

        // Same order as the web context listener: configuration, processor, router, then the
        // listener that accepts producers.
        ScServerConfigProxy.initScServerConfig(new ByteArrayInputStream(config.getBytes(StandardCharsets.UTF_8)));
        MessageProcessor.getInstance().init();
        MessageRouter.getInstance().init();
        RemotingAPI.startServer(ADDR, SC_PORT, new ScServerRemotingServerCallback());
    }

    @AfterClass
    public static void shutdown() {
        // Stops the center and every consumer listener started in this class.
        RemotingAPI.shutdownServer();
    }

    private static Message message(String producer, String topicId, String msgId, String... tags) {
        Message message = new Message();
        message.setProducer(producer);
        message.setTopicId(topicId);
        message.setMsgId(msgId);
        message.setContent("content of " + msgId);
        // No tags means null rather than an empty array.
        message.setTags(tags.length == 0 ? null : tags);
        return message;
    }

    /**
     * sendData returns the center's reply, which carries a JSON MessageResponse.
     */
    private static MessageResponse publish(Message message) throws Exception {
        RemotingData reply = RemotingAPI.sendData(ADDR, SC_PORT, JSONUtil.toJSONBytes(message));
        return JSONUtil.toJavaBean(reply.getContent(), new TypeReference<MessageResponse>() {});
    }

    @Test
    public void messageIsRoutedToEveryConsumerWithItsSharedTags() throws Exception {
        MessageResponse response = publish(message("p1", "t1", "m1", "x", "y"));
        assertTrue(response.isSuccess());
        assertEquals("m1", response.getMsgId());
        assertEquals("t1", response.getTopicId());

        Message toAll = all.next(5000);
        assertEquals("content of m1", toAll.getContent());
        assertArrayEquals(new String[] {"x", "y"}, toAll.getTags());
        // Each consumer gets only the tags it shares with the message: {x,y} against {y,w} leaves
        // {y}; "all" keeps {x,y}; tagZ's {z} shares nothing, so it gets no message.
        assertArrayEquals(new String[] {"y"}, tagY.next(5000).getTags());
        assertNull(tagZ.next(1000));
    }

    @Test
    public void aRepeatedMsgIdIsAcknowledgedAndRoutedOnce() throws Exception {
        assertTrue(publish(message("p1", "t1", "dup")).isSuccess());
        assertTrue(publish(message("p1", "t1", "between")).isSuccess());
        assertTrue(publish(message("p1", "t1", "dup")).isSuccess());
        // Messages with no tags still reach tagZ. The second "dup" is acknowledged as success but
        // not routed again, so after "dup" and "between" nothing more arrives within 1.5 s.
        assertEquals("dup", tagZ.next(5000).getMsgId());
        assertEquals("between", tagZ.next(5000).getMsgId());
        assertNull(tagZ.next(1500));
    }

    @Test
    public void invalidMessagesAreRefusedWithTheVerifiersReason() throws Exception {
        // Each case breaks one rule the verifier checks, paired with the exact reason expected in
        // the reply.
        Object[][] cases = {
            {message("p1", "t1", null), "消息中不包含消息标识"},
            {message("", "t1", "r2"), "消息中不包含生产者标识"},
            {message("p1", " ", "r3"), "消息中不包含主题标识"},
            {message("p9", "t1", "r4"), "消息生产者\"p9\"未在订阅中心服务注册"},
            {message("p1", "t9", "r5"), "主题\"t9\"未在订阅中心发布"},
            {message("p2", "t1", "r6"), "消息生产者\"p2\"未发布主题\"t1\""},
            {message("p1", "t1", "r7", "x", "q"), "消息携带的关键字\"q\"未包含在发布的主题\"t1\"中"},
        };
        // Content is cleared after building the message, because the message helper always sets
        // it.
        Message noContent = message("p1", "t1", "r1");
        noContent.setContent(null);
        assertEquals("消息中不包含具体的业务数据", publish(noContent).getReason());
        for (Object[] c : cases) {
            MessageResponse response = publish((Message) c[0]);
            assertFalse(response.isSuccess());
            assertEquals(c[1], response.getReason());
        }
        // None of the refused messages may reach a consumer.
        assertNull(all.next(1000));
    }

    @Test
    public void consumerThatIsDownGetsTheMessageOnceItListens() throws Exception {
        // The message is accepted while nothing listens on 19514. After the listener starts, the
        // router must deliver the message within 8 s.
        assertTrue(publish(message("p1", "t2", "m-late")).isSuccess());
        Thread.sleep(1000);
        RemotingAPI.startServer(ADDR, 19514, late);
        assertEquals("m-late", late.next(8000).getMsgId());
    }

    @Test
    public void messageLeftInAQueueIsRoutedAfterRecovery() throws Exception {
        // Delivered without any new publish: it comes only from the queue filled before the router
        // started.
        assertEquals("left-over", restarted.next(5000).getMsgId());
    }

    @Test
    public void aRoutedMessageIsNotSentAgainWhenTheNextTakeFails() throws Exception {
        assertTrue(publish(message("p1", "t3", "first")).isSuccess());
        assertEquals("first", once.next(5000).getMsgId());
        // The 200 ms pause lets the route thread for "once" go back to waiting for its next
        // message.
        Thread.sleep(200); // it is now in the take that follows
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Route threads are named after the MessageRouteThread class plus "-" and the consumer
            // appId.
            if (thread.getName().equals(MessageRouteThread.class.getName() + "-once")) {
                thread.interrupt(); // its next take throws
            }
        }
        assertTrue(publish(message("p1", "t3", "second")).isSuccess());
        // The next delivery must be "second". If "first" were sent again after the interrupted
        // wait, it would arrive here first and fail the check.
        assertEquals("second", once.next(8000).getMsgId());
    }
}
