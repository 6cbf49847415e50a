/*
 * Starts the server through ScServerStarter.main on port 18080, waits until its web app answers
 * with 200, then sends a message as JSON to port 9100 and expects the SC to refuse it because
 * producer "nobody" is not registered. awaitWebApp is shared with the context listener test.
 */
package com.ralvalor.sc.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ralvalor.platform.util.json.JSONUtil;
import com.ralvalor.rcs.sc.core.bean.Message;
import com.ralvalor.rcs.sc.core.bean.MessageResponse;
import com.ralvalor.rcs.sc.remoting.api.RemotingAPI;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;

public class ScServerStarterTest {

    /** Waits up to 30 s for the web app at the URL to answer; returns its HTTP status. */
    public static int awaitWebApp(String url) throws Exception {
        // Each failed attempt sleeps 100 ms and the exception is rethrown on the 301st failure (i
        // == 300), so the wait ends after about 300 × 100 ms = 30 s; any HTTP status, not only
        // 200, ends the loop.
        for (int i = 0; ; i++) {
            try {
                return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
            } catch (java.io.IOException notYet) {
                if (i == 300) {
                    throw notYet;
                }
                Thread.sleep(100);
            }
        }
    }

    @Test
    public void startServesTheWebAppAndTheScListens() throws Exception {
        // A daemon thread, so a main that does not return cannot keep the test JVM alive.
        Thread start = new Thread(() -> ScServerStarter.main(new String[] {"src/main/webapp", "18080"}));
        start.setDaemon(true);
        start.start();
        assertEquals(200, awaitWebApp("http://127.0.0.1:18080/webapp/"));

        Message message = new Message();
        message.setMsgId("m1");
        message.setProducer("nobody");
        message.setTopicId("demoTopic");
        message.setContent("hello");
        MessageResponse response = JSONUtil.toJavaBean(RemotingAPI.sendData("127.0.0.1", 9100,
                JSONUtil.toJSONBytes(message)).getContent(), new TypeReference<MessageResponse>() {});
        assertFalse(response.isSuccess());
        assertEquals("消息生产者\"nobody\"未在订阅中心服务注册", response.getReason());
    }
}
