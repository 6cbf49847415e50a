/*
 * Tests client initialisation: each malformed input is refused with its own UnrecoverableException
 * message and leaves the client uninitialised, so later API calls report that state; the first
 * valid config then sets up producer and consumer, and a second valid config does not replace it.
 */
package com.ralvalor.rcs.sc.client.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralvalor.rcs.sc.client.core.ScClient;
import com.ralvalor.rcs.sc.core.exception.UnrecoverableException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ScClientInitTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    interface Call {
        void run() throws Exception;
    }

    /**
     * Passes only if the call throws UnrecoverableException with exactly this message; a normal
     * return fails the test, and any other exception propagates and fails it too.
     */
    static void assertUnrecoverable(String message, Call call) throws Exception {
        try {
            call.run();
            fail("expected: " + message);
        } catch (UnrecoverableException e) {
            assertEquals(message, e.getMessage());
        }
    }

    private File config(String json) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Builds a config with one SC server sc1 carrying the given appId, a consumer listener and a
     * queue cache directory, giving the client both roles.
     */
    private String fullConfig(String appId) {
        return "{\"scServers\":[{\"id\":\"sc1\",\"addr\":\"127.0.0.1\",\"port\":19410,\"appId\":\"" + appId + "\"}],"
                + "\"consumer\":{\"addr\":\"127.0.0.1\",\"port\":19401},"
                + "\"queue\":{\"cachePath\":\"" + folder.getRoot().getPath().replace("\\", "/") + "/queue\"}}";
    }

    @Test
    public void badInputIsRefusedThenTheFirstValidConfigStays() throws Exception {
        assertUnrecoverable("订阅中心客户端初始化失败：参数configFilePath为空", () -> ScClientAPI.initClient(" "));
        assertUnrecoverable("订阅中心客户端初始化失败：参数configFile为空", () -> ScClientAPI.initClient((File) null));
        assertUnrecoverable("订阅中心客户端初始化失败：指定的配置文件不存在",
                () -> ScClientAPI.initClient(new File(folder.getRoot(), "missing.json").getPath()));
        assertUnrecoverable("订阅中心客户端初始化失败：解析配置文件失败", () -> ScClientAPI.initClient(config("{scServers:")));
        assertUnrecoverable("订阅中心客户端初始化失败：从配置文件中未解析出配置信息", () -> ScClientAPI.initClient(config("")));
        // The five refused inits left no config in place, so API calls still see the client as
        // uninitialised.
        assertUnrecoverable("获取消息标识失败：订阅中心客户端未初始化", () -> ScClientAPI.reqMsgId("sc1"));
        assertUnrecoverable("注册消息回调失败：订阅中心客户端未初始化", () -> ScClientAPI.registerMsgCallback());

        ScClientAPI.initClient(config(fullConfig("firstApp")).getPath());
        assertTrue(ScClient.getInstance().isInitialized());
        assertNotNull(ScClient.getInstance().getProducer());
        assertNotNull(ScClient.getInstance().getConsumer());

        ScClientAPI.initClient(config(fullConfig("secondApp")));
        // Still firstApp: the second initClient returned without error but kept the first config;
        // the id is the appId, an underscore and 32 hex digits.
        assertTrue(ScClientAPI.reqMsgId("sc1").matches("firstApp_[0-9a-f]{32}"));
        assertUnrecoverable("获取消息标识失败：传入的参数订阅中心服务标识为空", () -> ScClientAPI.reqMsgId(""));
        assertUnrecoverable("获取消息标识失败：订阅中心服务标识\"sc9\"对应的信息不存在", () -> ScClientAPI.reqMsgId("sc9"));
    }
}
