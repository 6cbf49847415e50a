/*
 * Runs a local GreenMail SMTP server on 19625, the host and port named in CONFIG, and checks how
 * AlarmOperator's add, update and delete callbacks change whether AlarmHelper sends mail.
 */
package com.ralvalor.rcs.sc.server.config;

import static org.junit.Assert.assertEquals;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.ralvalor.rcs.sc.alarm.AlarmHelper;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class AlarmOperatorTest {

    private static final String CONFIG =
            "{\"host\":\"127.0.0.1\",\"port\":19625,\"from\":\"sc@localhost\",\"to\":[\"ops@localhost\"],\"subject\":\"SC\"}";

    private final GreenMail smtp = new GreenMail(new ServerSetup(19625, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));

    @Before
    public void start() {
        smtp.start();
    }

    @After
    public void stop() {
        smtp.stop();
    }

    /**
     * Sends one alarm and waits up to 1 s for the count to grow by one. The wait's result is
     * ignored, so when no mail is sent the unchanged count is returned after that second.
     */
    private int alarmsAfterSendingOne() throws InterruptedException {
        AlarmHelper.sendAlarmEmail("alarm");
        smtp.waitForIncomingEmail(1000, smtp.getReceivedMessages().length + 1);
        return smtp.getReceivedMessages().length;
    }

    @Test
    public void updateReloadsDeleteResetsAndBlankValuesChangeNothing() throws Exception {
        AlarmOperator operator = new AlarmOperator();
        operator.onAddOrUpdate(Collections.<String, Object>singletonMap(AlarmOperator.SC_ALARM_KEY, CONFIG));
        assertEquals(1, alarmsAfterSendingOne());

        // A blank update and an empty delete must both leave the settings alone, so the next alarm
        // still arrives and the count goes from 1 to 2.
        operator.onAddOrUpdate(Collections.<String, Object>singletonMap(AlarmOperator.SC_ALARM_KEY, " "));
        operator.onDelete(Collections.<String, Object>singletonMap(AlarmOperator.SC_ALARM_KEY, ""));
        assertEquals(2, alarmsAfterSendingOne());

        // A delete carrying the key must reset the settings, so no mail is sent and the count
        // stays at 2.
        operator.onDelete(Collections.<String, Object>singletonMap(AlarmOperator.SC_ALARM_KEY, CONFIG));
        assertEquals(2, alarmsAfterSendingOne());
    }
}
