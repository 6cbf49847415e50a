/*
 * Holds the client settings that ScClientConfigProxy fills by binding configuration JSON through
 * these setters: server nodes keyed by id, the message queue node and the consumer node. The class
 * is package-private, so other code reaches these values only through the proxy's static getters.
 */
package com.ralvalor.rcs.sc.client.core.config;

import com.ralvalor.rcs.sc.client.core.config.node.ConsumerNode;
import com.ralvalor.rcs.sc.client.core.config.node.ScServerNode;
import com.ralvalor.rcs.sc.queue.config.QueueNode;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections.CollectionUtils;

/**
 * 客户端配置代理类的配置类
 *
 */
class ScClientConfig {

    /**
     * 订阅中心服务端节点信息集合
     */
    private final Map<String, ScServerNode> scServers = new ConcurrentHashMap<>(1);
    /**
     * 消息队列节点信息
     */
    private QueueNode queue = null;
    /**
     * 消费者节点信息
     */
    private ConsumerNode consumer = null;

    /**
     * 获取消费者的配置
     *
     * @return 消费者配置
     */
    public ConsumerNode getConsumer() {
        return consumer;
    }

    /**
     * 设置消费者的配置
     *
     * @param consumer 消费者配置
     */
    public void setConsumer(ConsumerNode consumer) {
        this.consumer = consumer;
    }

    /**
     * 获取订阅中心服务端节点信息集合
     *
     * @return 订阅中心服务端节点信息集合
     */
    public Map<String, ScServerNode> getScServers() {
        // The view is read-only but live, so callers also see entries that setScServers adds
        // later.
        return Collections.unmodifiableMap(scServers);
    }

    /**
     * 设置订阅中心服务端节点信息
     *
     * @param scServerList 订阅中心服务端节点信息列表
     */
    public void setScServers(List<ScServerNode> scServerList) {
        // A null or empty list leaves the map unchanged, and existing entries are never removed
        // here.
        if (CollectionUtils.isNotEmpty(scServerList)) {
            for (ScServerNode scServerNode : scServerList) {
                // Nodes that share an id overwrite one another, so the last one wins: two nodes
                // with id "a" leave only the second.
                scServers.put(scServerNode.getId(), scServerNode);
            }
        }
    }

    /**
     * 获取消息队列节点信息
     *
     * @return 消息队列节点信息
     */
    public QueueNode getQueue() {
        return queue;
    }

    /**
     * 设置消息队列节点信息
     *
     * @param queue 消息队列节点信息
     */
    public void setQueue(QueueNode queue) {
        this.queue = queue;
    }
}
