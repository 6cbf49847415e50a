/*
 * Static entry point to the server configuration: initScServerConfig parses the configuration
 * stream into one shared ScServerConfig, and every other method delegates to that instance.
 * Initialisation must come first, because each getter dereferences the shared field and throws
 * NullPointerException while it is still null. Initialisation fails with UnrecoverableException
 * when parsing fails, when parsing yields nothing, or when the server node is missing; the topics,
 * producers, consumers and queue may be absent.
 */
package com.ralvalor.rcs.sc.server.config;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ralvalor.platform.util.json.JSONException;
import com.ralvalor.platform.util.json.JSONUtil;
import com.ralvalor.rcs.sc.core.exception.UnrecoverableException;
import com.ralvalor.rcs.sc.queue.config.QueueNode;
import com.ralvalor.rcs.sc.server.config.node.ConsumerNode;
import com.ralvalor.rcs.sc.server.config.node.ProducerNode;
import com.ralvalor.rcs.sc.server.config.node.ScServerNode;
import com.ralvalor.rcs.sc.server.config.node.TopicNode;

import java.io.InputStream;
import java.util.Collection;
import java.util.Map;

/**
 * 订阅中心服务端配置访问入口
 */
public class ScServerConfigProxy {

    /**
     * Shared by all callers with no synchronisation; a second initScServerConfig call replaces it
     * for everyone.
     */
    private static ScServerConfig serverConfig;

    /**
     * 初始化订阅中心服务端配置
     * @param configFileInputStream 配置文件流
     * @throws com.ralvalor.rcs.sc.core.exception.UnrecoverableException
     */
    public final static void initScServerConfig(
            InputStream configFileInputStream) throws UnrecoverableException {
        try {
            // The field is assigned before the checks below, so after a missing-server failure it
            // still holds the parsed configuration.
            serverConfig = JSONUtil.toJavaBean(
                    configFileInputStream,
                    new TypeReference<ScServerConfig>() {
                    });
        } catch (JSONException e) {
            throw UnrecoverableException.create(
                    "订阅中心服务端初始化失败：解析配置文件失败", e);
        }
        if (null == serverConfig) {
            throw UnrecoverableException.create(
                    "订阅中心服务端初始化失败：从配置文件中未解析出配置信息");
        }

        // Only the server node is mandatory; this is the single structural check on the parsed
        // content.
        if (null == serverConfig.getScServer()) {
            throw UnrecoverableException.create(
                    "订阅中心服务端初始化失败：配置文件中缺少网络服务定义节点server");
        }
    }

    /**
     * 获取订阅中心服务端网络定义服务
     * @return
     */
    public final static ScServerNode getScServer() {
        return serverConfig.getScServer();
    }

    /**
     * 获取订阅中心服务器端消息队列配置信息
     * @return
     */
    public final static QueueNode getQueueConfig(){
        return serverConfig.getQueueConfig();
    }

    /**
     * 或者订阅中心服务端定义的主题列表
     * @return
     */
    public final static Map<String,TopicNode> getTopics(){
        // Returns the read-only map view from ScServerConfig, keyed by topicId.
        return serverConfig.getTopics();
    }

    /**
     * 获取消息主题定义
     * @param topicId 主题ID
     * @return
     */
    public final static TopicNode getTopic(String topicId){
        return serverConfig.getTopic(topicId);
    }

    /**
     * 获取公共消息生产应用定义
     * @param producerId
     * @return
     */
    public final static ProducerNode getProducer(String producerId) {
        return serverConfig.getProducer(producerId);
    }

    /**
     * 获取公共消息生产应用定义列表
     * @return
     */
    public final static Collection<ProducerNode> getProducers() {
        return serverConfig.getProducers();
    }

    /**
     * 检查公共消息发布应用配置是否存在
     *
     * @param producerId
     * @return
     */
    public final static boolean checkProducerExists(String producerId) {
        // True only when some producer's appId equals the argument; a null id makes
        // ConcurrentHashMap throw NullPointerException.
        return serverConfig.checkProducerId(producerId);
    }

    /**
     * 获取公共消息订阅应用定义
     * @param consumerId
     * @return
     */
    public final static ConsumerNode getConsumer(String consumerId) {
        return serverConfig.getConsumer(consumerId);
    }

    /**
     * 获取公共消息订阅应用定义列表
     * @return
     */
    public final static Collection<ConsumerNode> getConsumers() {
        return serverConfig.getConsumers();
    }

    /**
     * 检查消息订阅应用配置否存在
     * @param consumerId
     * @return
     */
    public final static boolean checkConsumerExists(String consumerId) {
        return serverConfig.checkConsumerId(consumerId);
    }
}
