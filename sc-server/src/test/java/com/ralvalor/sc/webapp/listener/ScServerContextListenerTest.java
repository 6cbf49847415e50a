/*
 * Deploys a copy of the real web.xml with an sc-server.json lacking its queue section into a
 * temporary app folder, starts Jetty on it, and checks that the web app still answers 200 while
 * nothing accepts connections on the configured SC port 19620. The server is stopped in finally
 * whatever the outcome.
 */
package com.ralvalor.sc.webapp.listener;

import static com.ralvalor.sc.webapp.ScServerStarterTest.awaitWebApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ralvalor.rcs.sc.remoting.api.RemotingAPI;
import com.ralvalor.rcs.sc.remoting.exception.RemotingConnectException;
import com.ralvalor.server.jetty.JettyConfiguration;
import com.ralvalor.server.jetty.JettyServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ScServerContextListenerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void badConfigLeavesTheScSilentButTheWebAppUp() throws Exception {
        File webInf = folder.newFolder("badapp", "WEB-INF");
        Files.copy(Paths.get("src/main/webapp/WEB-INF/web.xml"), webInf.toPath().resolve("web.xml"));
        // no queue section: the router refuses to start
        Files.write(webInf.toPath().resolve("sc-server.json"),
                "{\"server\":{\"addr\":\"127.0.0.1\",\"port\":19620}}".getBytes(StandardCharsets.UTF_8));
        // The parent of WEB-INF is the badapp folder, which gives the /badapp context path polled
        // below.
        JettyConfiguration configuration = new JettyConfiguration(webInf.getParent(), 18081);
        final JettyServer server = JettyServer.configurate(configuration);
        Thread start = new Thread(server::start);
        start.setDaemon(true);
        start.start();
        try {
            assertEquals(200, awaitWebApp("http://127.0.0.1:18081/badapp/"));
            RemotingAPI.sendData("127.0.0.1", 19620, new byte[] {1});
            // fail throws an AssertionError, which the catch below does not take, so a listening
            // SC fails the test; only a RemotingConnectException lets it pass.
            fail("the SC must not listen after a failed start");
        } catch (RemotingConnectException expected) {
        } finally {
            server.stop();
        }
    }
}
