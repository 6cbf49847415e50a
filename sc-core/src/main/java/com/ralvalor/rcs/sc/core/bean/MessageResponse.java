/*
 * Carries the outcome of handling one message with the topic and message ids it refers to; the
 * tests read it as the JSON reply to a routed or sent message.
 */
package com.ralvalor.rcs.sc.core.bean;

/**
 * 消息处理结果
 */
public class MessageResponse {

    /**
     * 是否处理成功
     */
    private boolean success = false;
    /**
     * 处理失败的原因
     */
    private String reason;
    /**
     * 订阅中心主题标识
     */
    private String topicId;
    /**
     * 消息唯一标识
     */
    private String msgId;

    /**
     * False unless set, so a reply that never sets success reads as failure.
     */
    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }
}
