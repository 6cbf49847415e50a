/*
 * Holds the parsed server configuration: the network server definition, the queue settings, and
 * producers, consumers and topics, each indexed by id in concurrent maps. ScServerConfigProxy
 * builds one instance from the JSON configuration stream and afterwards only reads it. The list
 * setters turn the configuration arrays into lookup maps, and the getters serve id lookups and
 * read-only views.
 */
package com.ralvalor.rcs.sc.server.config;

import com.ralvalor.rcs.sc.queue.config.QueueNode;
import com.ralvalor.rcs.sc.server.config.node.ConsumerNode;
import com.ralvalor.rcs.sc.server.config.node.ProducerNode;
import com.ralvalor.rcs.sc.server.config.node.ScServerNode;
import com.ralvalor.rcs.sc.server.config.node.TopicNode;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections.CollectionUtils;

/**
 *
 * 订阅中心配置类
 */
class ScServerConfig {

    /**
     * 订阅中心服务地址定义
     */
    private ScServerNode server;

    /**
     * 消息队列配置
     */
    private QueueNode queue;

    /**
     * 发布消息的连接方列表
     */
    private final Map<String, ProducerNode> producers = new ConcurrentHashMap<String, ProducerNode>(5);

    /**
     * 接收订阅消息的连接方列表
     */
    private final Map<String, ConsumerNode> consumers = new ConcurrentHashMap<String, ConsumerNode>(5);

    /**
     * 消息主题定义列表
     */
    private final Map<String,TopicNode> topics = new ConcurrentHashMap<String, TopicNode>(10);

    /**
     * Exposes the server field under a different name; ScServerConfigProxy uses this getter to
     * reject a configuration that has no server node.
     */
    public ScServerNode getScServer() {
        return server;
    }

    public QueueNode getQueueConfig() {
        return queue;
    }

    public void setQueue(QueueNode queue) {
        this.queue = queue;
    }

    /**
     * Read-only view backed by the live map, so it reflects later puts but callers cannot modify
     * it.
     */
    public Map<String, TopicNode> getTopics() {
        return Collections.unmodifiableMap(topics);
    }

    public TopicNode getTopic(String topicId) {
        return topics.get(topicId);
    }

    public ProducerNode getProducer(String producerId) {
        return producers.get(producerId);
    }

    public Collection<ProducerNode> getProducers() {
        return Collections.unmodifiableCollection(producers.values());
    }

    public boolean checkProducerId(String producerId) {
        return producers.containsKey(producerId);
    }

    public ConsumerNode getConsumer(String consumerId) {
        return consumers.get(consumerId);
    }

    public Collection<ConsumerNode> getConsumers() {
        return Collections.unmodifiableCollection(consumers.values());
    }

    public boolean checkConsumerId(String consumerId) {
        return consumers.containsKey(consumerId);
    }

    public void setServer(ScServerNode scServer) {
        this.server = scServer;
    }

    /**
     * Adds entries keyed by topicId without clearing earlier ones. A null or empty list changes
     * nothing, a later node with the same id replaces an earlier one, and a null topicId throws
     * NullPointerException from ConcurrentHashMap.
     */
    public void setTopics(List<TopicNode> topicList){
        if(CollectionUtils.isNotEmpty(topicList)){
            for(TopicNode topicNode : topicList){
                topics.put(topicNode.getTopicId(),topicNode);
            }
        }
    }

    /**
     * Keyed by appId under the same rules as setTopics, so checkProducerId tests whether an appId
     * is configured.
     */
    public void setProducers(List<ProducerNode> producerList) {
        if (CollectionUtils.isNotEmpty(producerList)) {
            for (ProducerNode producerNode : producerList) {
                producers.put(producerNode.getAppId(), producerNode);
            }
        }
    }

    public void setConsumers(List<ConsumerNode> consumerList) {
        if (CollectionUtils.isNotEmpty(consumerList)) {
            for (ConsumerNode consumerNode : consumerList) {
                consumers.put(consumerNode.getAppId(), consumerNode);
            }
        }
    }
}
