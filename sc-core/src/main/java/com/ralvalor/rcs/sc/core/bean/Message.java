/*
 * Carries one SC message between producer, SC server and consumer; the tests serialise it to JSON
 * through its getters and setters on each hop.
 */
package com.ralvalor.rcs.sc.core.bean;

/**
 * 订阅中心消息
 */
public class Message implements Cloneable {

    /**
     * 消息唯一标识
     */
    private String msgId;
    /**
     * 订阅中心主题标识
     */
    private String topicId;
    /**
     * 生产者标识
     */
    private String producer;
    /**
     * 业务数据
     */
    private String content;
    /**
     * 消息标签列表
     */
    private String[] tags;
    /**
     * 消息的投递顺序
     */
    private long order;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getProducer() {
        return producer;
    }

    public void setProducer(String producer) {
        this.producer = producer;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String[] getTags() {
        return tags;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }

    /**
     * The consumer tests route messages with rising order values and expect a repeated order not
     * to reach the callback again.
     */
    public long getOrder() {
        return order;
    }

    public void setOrder(long order) {
        this.order = order;
    }

    /**
     * Object.clone copies fields one by one, so the clone shares the tags array with the original
     * and an element changed in one shows in the other.
     */
    @Override
    public Message clone() {
        try {
            return (Message) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, since the class implements Cloneable.
            throw new AssertionError(e);
        }
    }
}
