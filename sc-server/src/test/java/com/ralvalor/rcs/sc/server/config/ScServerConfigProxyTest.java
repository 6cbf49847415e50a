/*
 * Checks that ScServerConfigProxy loads every section of a JSON configuration and refuses broken
 * input with exact messages. The proxy is read through static methods, so each load replaces what
 * later getters and MessageRouter.init see.
 */
package com.ralvalor.rcs.sc.server.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralvalor.rcs.sc.core.exception.UnrecoverableException;
import com.ralvalor.rcs.sc.server.route.MessageRouter;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class ScServerConfigProxyTest {

    private static void load(String json) throws UnrecoverableException {
        ScServerConfigProxy.initScServerConfig(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Passes only when loading throws UnrecoverableException with exactly the given message;
     * loading that succeeds fails the test.
     */
    private static void assertRefused(String json, String message) {
        try {
            load(json);
            fail("expected: " + message);
        } catch (UnrecoverableException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void fullConfigLoadsEverySection() throws Exception {
        // One producer, one consumer and one topic that references both by appId. The checks at
        // the end read each section back through the proxy.
        load("{\"server\":{\"addr\":\"127.0.0.1\",\"port\":19500},\"queue\":{\"cachePath\":\"target/q\"},"
                + "\"producers\":[{\"appId\":\"p1\"}],\"consumers\":[{\"appId\":\"c1\",\"addr\":\"127.0.0.1\",\"port\":19501}],"
                + "\"topics\":[{\"topicId\":\"t1\",\"desc\":\"d\",\"tags\":[\"x\"],\"producers\":[{\"appId\":\"p1\"}],"
                + "\"consumers\":[{\"appId\":\"c1\",\"tags\":[\"x\"]}]}]}");
        assertEquals("127.0.0.1", ScServerConfigProxy.getScServer().getAddr());
        assertEquals(19500, ScServerConfigProxy.getScServer().getPort());
        assertEquals("target/q", ScServerConfigProxy.getQueueConfig().getCachePath());
        assertTrue(ScServerConfigProxy.checkProducerExists("p1"));
        assertEquals(19501, ScServerConfigProxy.getConsumer("c1").getPort());
        assertNotNull(ScServerConfigProxy.getTopic("t1").getProducer("p1"));
        assertArrayEquals(new String[] {"x"}, ScServerConfigProxy.getTopic("t1").getConsumer("c1").getTags());
    }

    @Test
    public void badConfigsAreRefusedAndRouterNeedsAQueue() throws Exception {
        // Three refusals: input without a server section, empty input, and truncated JSON each
        // give a different message.
        assertRefused("{\"queue\":{\"cachePath\":\"target/q\"}}", "订阅中心服务端初始化失败：配置文件中缺少网络服务定义节点server");
        assertRefused("", "订阅中心服务端初始化失败：从配置文件中未解析出配置信息");
        assertRefused("{\"server\":", "订阅中心服务端初始化失败：解析配置文件失败");

        // A configuration with only a server section loads, but the router must then refuse to
        // start because the queue cache path is missing.
        load("{\"server\":{\"addr\":\"127.0.0.1\",\"port\":19500}}");
        try {
            MessageRouter.getInstance().init();
            fail("a router without queue config must not start");
        } catch (UnrecoverableException e) {
            assertEquals("消息路由器初始化失败：未找到消息队列缓存配置信息", e.getMessage());
        }
    }
}
