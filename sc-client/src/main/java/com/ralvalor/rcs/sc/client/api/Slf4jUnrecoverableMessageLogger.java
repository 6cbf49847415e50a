/*
 * Formats a report on an unrecoverable message and logs it at info level through SLF4J. The report
 * names the target server, the message as JSON when one is given, and the reason. Every log
 * overload delegates to a build helper. The Throwable helper turns the stack trace into text and
 * passes it to the String helper, so all reports share one framed layout.
 */
package com.ralvalor.rcs.sc.client.api;

import com.ralvalor.platform.util.json.JSONException;
import com.ralvalor.platform.util.json.JsonMapper;
import com.ralvalor.rcs.sc.client.core.config.node.ScServerNode;
import com.ralvalor.rcs.sc.core.bean.Message;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 无法恢复消息日志的slf4j记录类
 */
public class Slf4jUnrecoverableMessageLogger implements UnrecoverableMessageLogger {

    private static final Logger logger = LoggerFactory.getLogger(Slf4jUnrecoverableMessageLogger.class);

    @Override
    public void log(ScServerNode server, String reason) {
        logger.info(build(server, null, reason));
    }

    @Override
    public void log(ScServerNode server, Message msg, String reason) {
        logger.info(build(server, msg, reason));
    }

    @Override
    public void log(ScServerNode server, Throwable reason) {
        logger.info(build(server, null, reason));
    }

    @Override
    public void log(ScServerNode server, Message msg, Throwable reason) {
        logger.info(build(server, msg, reason));
    }

    private String build(ScServerNode server, Message msg, String reason) {
        StringBuffer content = new StringBuffer();

        content.append("\n");
        content.append("==============================================").append("\n");
        content.append("\n");
        content.append(String.format("目的sever：id=%s，addr=%s，port=%s\n", server.getId(), server.getAddr(), server.getPort()));
        // The message line appears only when msg is non-null. If JSON conversion throws
        // JSONException, that line is left out and the rest of the report is still built.
        if (null != msg) {
            try {
                content.append(String.format("丢弃的消息内容：%s\n", JsonMapper.alwaysMapper().toJson(msg)));
            } catch (JSONException e) {
            }
        }
        content.append(String.format("不可恢复原因：%s\n", reason));
        content.append("==============================================");
        return content.toString();
    }

    private String build(ScServerNode server, Message msg, Throwable reason) {
        StringWriter stringWriter = new StringWriter();
        // The full stack trace is written into the StringWriter to become the reason text. A null
        // reason throws NullPointerException here.
        reason.printStackTrace(new PrintWriter(stringWriter));
        return build(server, msg, stringWriter.getBuffer().toString());
    }

}
