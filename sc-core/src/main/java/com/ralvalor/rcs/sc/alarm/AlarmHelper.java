/*
 * Sends alarm emails over SMTP using a JSON config that init parses and may replace at any time.
 * The parsed config lives in one volatile static field: init swaps in a whole new object and
 * sendAlarmEmail reads it once per call, so one send never mixes two configs. Sending before init,
 * or with a config that lists no recipients, only logs a warning, and SMTP or address errors
 * raised as MessagingException are logged rather than passed to the caller.
 */
package com.ralvalor.rcs.sc.alarm;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ralvalor.platform.util.json.JSONException;
import com.ralvalor.platform.util.json.JSONUtil;
import com.ralvalor.rcs.sc.core.exception.UnrecoverableException;

import java.io.InputStream;
import java.util.Properties;

import javax.mail.Message.RecipientType;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 告警模块：按告警配置通过SMTP发送告警邮件
 */
public final class AlarmHelper {

    private static final Logger logger = LoggerFactory.getLogger(AlarmHelper.class);

    /**
     * 告警配置，未初始化时为null
     */
    private static volatile AlarmConfig config = null;

    private AlarmHelper() {
    }

    /**
     * 初始化（或重新加载）告警配置
     *
     * @param configInputStream JSON格式的告警配置，如{"host":"127.0.0.1","port":25,"from":"..","to":[".."],"subject":".."}
     * @throws UnrecoverableException 解析告警配置失败
     */
    public static void init(InputStream configInputStream) throws UnrecoverableException {
        try {
            // The field is assigned only after parsing succeeds, so a bad config throws and leaves
            // the previous one in effect; missing fields stay null, or 25 for port, so {} yields a
            // config with no recipients that stops sending.
            config = JSONUtil.toJavaBean(configInputStream, new TypeReference<AlarmConfig>() {
            });
        } catch (JSONException e) {
            throw UnrecoverableException.create("告警模块初始化失败：解析告警配置失败", e);
        }
    }

    /**
     * 发送告警邮件；未初始化或未配置收件人时只记录日志
     *
     * @param content 告警内容
     */
    public static void sendAlarmEmail(String content) {
        // Read once into a local so a concurrent init cannot change host, sender or recipients
        // partway through this send.
        AlarmConfig alarmConfig = config;
        if (null == alarmConfig || null == alarmConfig.getTo() || alarmConfig.getTo().length == 0) {
            logger.warn("告警模块未配置收件人，不发送告警：{}", content);
            return;
        }
        try {
            Properties props = new Properties();
            props.put("mail.smtp.host", alarmConfig.getHost());
            // Session properties are read as strings, so the port is converted; a new session per
            // send means a reloaded host or port applies at once.
            props.put("mail.smtp.port", String.valueOf(alarmConfig.getPort()));
            MimeMessage mail = new MimeMessage(Session.getInstance(props));
            mail.setFrom(new InternetAddress(alarmConfig.getFrom()));
            for (String to : alarmConfig.getTo()) {
                // All recipients go on one mail rather than one mail per address.
                mail.addRecipient(RecipientType.TO, new InternetAddress(to));
            }
            mail.setSubject(alarmConfig.getSubject(), "UTF-8");
            // Subject and body are encoded as UTF-8 so Chinese alarm text arrives intact.
            mail.setText(content, "UTF-8");
            // Connects to the configured SMTP server and blocks until the mail is handed over or
            // fails.
            Transport.send(mail);
            logger.info("告警邮件已发送：{}", content);
        } catch (MessagingException e) {
            // Failure is only logged with the alarm content, so the caller carries on without
            // knowing the mail was lost.
            logger.error("发送告警邮件失败：" + content, e);
        }
    }

    /**
     * 告警配置
     */
    static class AlarmConfig {
        /**
         * SMTP服务地址
         */
        private String host;
        /**
         * SMTP服务端口
         */
        private int port = 25;
        /**
         * 发件人
         */
        private String from;
        /**
         * 收件人列表
         */
        private String[] to;
        /**
         * 邮件主题
         */
        private String subject;

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }

        /**
         * 25 when the config gives no port, since binding then leaves the field's initial value.
         */
        public int getPort() {
            return port;
        }

        public void setPort(int port) {
            this.port = port;
        }

        public String getFrom() {
            return from;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public String[] getTo() {
            return to;
        }

        public void setTo(String[] to) {
            this.to = to;
        }

        public String getSubject() {
            return subject;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }
    }
}
