/*
 * Tests AlarmHelper against an in-memory GreenMail SMTP server on local port 19325, started before
 * and stopped after each test: a full config delivers the alarm text to its recipient, a later {}
 * config stops sending, and malformed JSON is refused.
 */
package com.ralvalor.rcs.sc.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.ralvalor.rcs.sc.core.exception.UnrecoverableException;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class AlarmHelperTest {

    private final GreenMail smtp = new GreenMail(new ServerSetup(19325, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));

    private static void init(String json) throws UnrecoverableException {
        AlarmHelper.init(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
    }

    @Before
    public void start() {
        smtp.start();
    }

    @After
    public void stop() {
        smtp.stop();
    }

    @Test
    public void configuredAlarmArrivesAndEmptyConfigSendsNothing() throws Exception {
        init("{\"host\":\"127.0.0.1\",\"port\":19325,\"from\":\"sc@localhost\",\"to\":[\"ops@localhost\"],\"subject\":\"SC\"}");
        AlarmHelper.sendAlarmEmail("告警内容：队列阻塞");
        assertTrue(smtp.waitForIncomingEmail(5000, 1));
        // Trimmed because the received body may carry a trailing line break.
        assertEquals("告警内容：队列阻塞", smtp.getReceivedMessages()[0].getContent().toString().trim());
        assertEquals("ops@localhost", smtp.getReceivedMessages()[0].getAllRecipients()[0].toString());

        init("{}");
        AlarmHelper.sendAlarmEmail("不应发送");
        // No mail is expected, so the test waits a fixed half second and then checks the count is
        // still one.
        Thread.sleep(500);
        assertEquals(1, smtp.getReceivedMessages().length);
    }

    @Test
    public void badConfigThrows() {
        try {
            init("{host:");
            fail("bad JSON must be refused");
        } catch (UnrecoverableException expected) {
        }
    }
}
