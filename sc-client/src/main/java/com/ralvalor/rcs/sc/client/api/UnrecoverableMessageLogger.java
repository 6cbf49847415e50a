package com.ralvalor.rcs.sc.client.api;

import com.ralvalor.rcs.sc.client.core.config.node.ScServerNode;
import com.ralvalor.rcs.sc.core.bean.Message;

/**
 * 客户端记录无法恢复消息的日志接口
 */
public interface UnrecoverableMessageLogger {

    /**
     * 记录无法恢复的消息日志
     *
     * @param server 目的真实订阅中心服务器
     * @param reason 不可恢复的原因
     */
    void log(ScServerNode server, String reason);

    /**
     * 记录无法恢复的消息日志
     *
     * @param server 目的真实订阅中心服务器
     * @param msg    消息
     * @param reason 不可恢复的原因
     */
    void log(ScServerNode server, Message msg, String reason);

    /**
     * 记录无法恢复的消息日志
     *
     * @param server 目的真实订阅中心服务器
     * @param reason 不可恢复的原因
     */
    void log(ScServerNode server, Throwable reason);

    /**
     * 记录无法恢复的消息日志
     *
     * @param server 目的真实订阅中心服务器
     * @param msg    消息
     * @param reason 不可恢复的原因
     */
    void log(ScServerNode server, Message msg, Throwable reason);

}
