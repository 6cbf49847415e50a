/*
 * Describes one message topic: its id, a description, the producers and consumers attached to it,
 * each indexed by appId, and an optional array of tags. The list setters fill the maps from
 * configuration under the same rules as ScServerConfig. The collection getters return live value
 * views of the maps rather than read-only wrappers.
 */
package com.ralvalor.rcs.sc.server.config.node;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections.CollectionUtils;

/**
 *  主题配置
 */
public class TopicNode {

    /**
     * 主题ID
     */
    private String topicId;

    /**
     * 主题描述
     */
    private String desc;

    /**
     * 允许生产消息的连接方
     */
    private final Map<String, ProducerNode> producers
            = new ConcurrentHashMap<String, ProducerNode>(5);

    /**
     * 允许订阅消息的连接方
     */
    private final Map<String, ConsumerNode> consumers
            = new ConcurrentHashMap<String, ConsumerNode>(5);

    /**
     * 消息标签列表
     */
    private String[] tags = null;

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Looks up producers attached to this topic only, so a producer defined at server level but
     * not listed here yields null.
     */
    public ProducerNode getProducer(String producerId) {
        return producers.get(producerId);
    }

    public Collection<ProducerNode> getProducers() {
        return producers.values();
    }

    /**
     * Adds entries without clearing the map; a null or empty list is ignored, and a repeated appId
     * keeps the last node.
     */
    public void setProducers(List<ProducerNode> producerList){
        if(CollectionUtils.isNotEmpty(producerList)){
            for(ProducerNode producerNode : producerList){
                producers.put(producerNode.getAppId(),producerNode);
            }
        }
    }

    public ConsumerNode getConsumer(String consumerId) {
        return consumers.get(consumerId);
    }

    public Collection<ConsumerNode> getConsumers() {
        return consumers.values();
    }

    public void setConsumers(List<ConsumerNode> consumerList){
        if(CollectionUtils.isNotEmpty(consumerList)){
            for(ConsumerNode consumerNode : consumerList){
                consumers.put(consumerNode.getAppId(),consumerNode);
            }
        }
    }

    /**
     * Returns the stored array itself, so a caller's changes to it are seen by this node; null
     * when no tags were set.
     */
    public String[] getTags() {
        return tags;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }
}
