package com.ralvalor.rcs.sc.examples;

import com.ralvalor.rcs.sc.alarm.AlarmHelper;
import com.ralvalor.rcs.sc.server.config.AlarmOperator;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Does the UCM (configuration center) client's part for AlarmOperator: hands it the alarm config
 * read from a file as the new value of the key sc.alarm.config, then sends one alarm so that the
 * reload shows. Needs the SMTP server that the config names.
 * <p>
 * Argument: alarm config file.
 */
public class UcmAlarmHost {

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: UcmAlarmHost <alarm config file>");
            System.exit(2);
        }
        Map<String, Object> change = new HashMap<>();
        // The whole file becomes one UTF-8 string stored under SC_ALARM_KEY.
        change.put(AlarmOperator.SC_ALARM_KEY, new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8));
        new AlarmOperator().onAddOrUpdate(change);
        // Sent after onAddOrUpdate returns, so the email goes out under the config just loaded.
        AlarmHelper.sendAlarmEmail("告警内容：告警配置已重新加载");
    }
}
