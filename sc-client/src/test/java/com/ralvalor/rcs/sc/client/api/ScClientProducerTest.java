/*
 * Tests the producer side of the client against a local remoting server playing the SC, which
 * decodes each message, records it and answers success unless the content is refuse. The client
 * config lists four SC servers, one reachable, one with nothing listening and two each missing a
 * field, and no consumer node, so the client is producer only. Tests check the msgId and producer
 * the client stamps on a sent message, how a refusal and an unreachable server surface, and how
 * unknown or incomplete server entries are rejected.
 */
package com.ralvalor.rcs.sc.client.api;

import static com.ralvalor.rcs.sc.client.api.ScClientInitTest.assertUnrecoverable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ralvalor.platform.util.json.JSONUtil;
import com.ralvalor.rcs.sc.core.bean.Message;
import com.ralvalor.rcs.sc.core.bean.MessageResponse;
import com.ralvalor.rcs.sc.remoting.RemotingServerCallback;
import com.ralvalor.rcs.sc.remoting.api.RemotingAPI;
import com.ralvalor.rcs.sc.remoting.exception.RemotingConnectException;
import com.ralvalor.rcs.sc.remoting.exception.RemotingSendRequestException;
import com.ralvalor.rcs.sc.remoting.protocol.RemotingData;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ScClientProducerTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    /** What the SC server stand-in received. */
    private static final BlockingQueue<Message> received = new LinkedBlockingQueue<>();

    /** SC server stand-in: acknowledges every message but one whose content is "refuse". */
    private static final RemotingServerCallback SC_SERVER = new RemotingServerCallback() {
        @Override
        public RemotingData callWithResponse(RemotingData requestData) {
            try {
                // Decodes the request as the client sent it and records it before answering, so
                // tests can compare what arrived with the caller's message.
                Message message = JSONUtil.toJavaBean(requestData.getContent(), new TypeReference<Message>() {});
                received.add(message);
                MessageResponse response = new MessageResponse();
                response.setSuccess(!"refuse".equals(message.getContent()));
                // A reason is set only on refusal; the refusal test expects the client to put it
                // into its exception message after a fixed prefix.
                response.setReason(response.isSuccess() ? null : "主题未发布");
                return RemotingData.createResponse(JSONUtil.toJSONBytes(response));
            } catch (Exception e) {
                // This override declares no throws clause, so a decoding failure is rethrown
                // unchecked.
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void callWithoutResponse(RemotingData requestData) {
        }
    };

    @BeforeClass
    public static void init() throws Exception {
        // Started before initClient so sc1 on port 19411 is reachable in every test; port 19412 is
        // left without a listener for server down.
        RemotingAPI.startServer("127.0.0.1", 19411, SC_SERVER);
        File config = folder.newFile();
        Files.write(config.toPath(), ("{\"scServers\":["
                + "{\"id\":\"sc1\",\"addr\":\"127.0.0.1\",\"port\":19411,\"appId\":\"producerApp\"},"
                + "{\"id\":\"down\",\"addr\":\"127.0.0.1\",\"port\":19412,\"appId\":\"producerApp\"},"
                + "{\"id\":\"noAddr\",\"port\":19411,\"appId\":\"producerApp\"},"
                + "{\"id\":\"noAppId\",\"addr\":\"127.0.0.1\",\"port\":19411}]}").getBytes(StandardCharsets.UTF_8));
        ScClientAPI.initClient(config);
    }

    @AfterClass
    public static void shutdown() {
        RemotingAPI.shutdownServer();
    }

    private static Message message(String content) {
        Message message = new Message();
        message.setTopicId("topic1");
        // A producer value the test expects the client to overwrite with the configured appId.
        message.setProducer("someoneElse");
        message.setContent(content);
        return message;
    }

    @Test
    public void sentMessageArrivesWithMsgIdAndConfiguredProducer() throws Exception {
        Message message = message("hello");
        ScClientAPI.sendMessage("sc1", message);
        Message arrived = received.take();
        assertTrue(arrived.getMsgId().matches("producerApp_[0-9a-f]{32}"));
        // The caller's own message object holds the same msgId afterwards, so the client writes
        // the id into it before sending.
        assertEquals(message.getMsgId(), arrived.getMsgId());
        assertEquals("producerApp", arrived.getProducer());
        assertEquals("hello", arrived.getContent());
    }

    @Test
    public void refusalAndUnreachableServerThrowSendRequestException() throws Exception {
        try {
            ScClientAPI.sendMessage("sc1", message("refuse"));
            fail("a refused message must throw");
        } catch (RemotingSendRequestException e) {
            assertEquals("消息发送失败：主题未发布", e.getMessage());
        }
        try {
            ScClientAPI.sendMessage("down", message("hello"));
            fail("no server listening must throw");
        } catch (RemotingSendRequestException e) {
            // With nothing listening on 19412 the send fails with the connect failure kept as the
            // cause.
            assertTrue(e.getCause() instanceof RemotingConnectException);
        }
    }

    @Test
    public void unknownOrIncompleteServerIsRefused() throws Exception {
        assertUnrecoverable("消息发送失败：未找到\"sc9\"对应的订阅中心服务信息", () -> ScClientAPI.sendMessage("sc9", message("x")));
        // This config has no consumer node, so callback registration is refused.
        assertUnrecoverable("注册消息回调失败：该应用不具有消费者角色", () -> ScClientAPI.registerMsgCallback());
        for (String id : new String[] {"noAddr", "noAppId"}) {
            try {
                ScClientAPI.sendMessage(id, message("x"));
                fail(id + " must be refused");
            } catch (IllegalArgumentException e) {
                // Incomplete entries fail with IllegalArgumentException naming the missing field,
                // not with the UnrecoverableException an unknown id gets.
                assertTrue(e.getMessage().contains(id.equals("noAddr") ? "缺少addr" : "缺少appId"));
            }
        }
    }
}
