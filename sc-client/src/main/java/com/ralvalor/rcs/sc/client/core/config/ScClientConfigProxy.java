/*
 * Loads the client configuration from a JSON stream into one static ScClientConfig and exposes its
 * parts through static getters. initScClientConfig must run first, because every getter
 * dereferences the static field and would throw NullPointerException before it is set. Calling
 * init again replaces the whole configuration.
 */
package com.ralvalor.rcs.sc.client.core.config;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ralvalor.platform.util.json.JSONException;
import com.ralvalor.platform.util.json.JSONUtil;
import com.ralvalor.rcs.sc.client.core.config.node.ConsumerNode;
import com.ralvalor.rcs.sc.client.core.config.node.ScServerNode;
import com.ralvalor.rcs.sc.core.exception.UnrecoverableException;
import com.ralvalor.rcs.sc.queue.config.QueueNode;

import java.io.InputStream;
import java.util.Map;

/**
 * 这个类是客户端的配置代理类
 */
public final class ScClientConfigProxy {

    // 订阅中心客户端配置的实体类
    private static ScClientConfig clientConfig;

    /**
     * 初始化订阅中心的客户端配置
     *
     * @param configFileInputStream 配置文件的流
     * @throws UnrecoverableException 初始化客户端配置异常
     */
    public static final void initScClientConfig(InputStream configFileInputStream) throws UnrecoverableException {
        try {
            // Parse errors are rethrown as UnrecoverableException, and a stream that yields no
            // object is rejected below, so after a normal return the field is non-null.
            clientConfig = JSONUtil.toJavaBean(configFileInputStream, new TypeReference<ScClientConfig>() {
            });
        } catch (JSONException e) {
            throw UnrecoverableException.create("订阅中心客户端初始化失败：解析配置文件失败", e);
        }
        if (null == clientConfig) {
            throw UnrecoverableException.create("订阅中心客户端初始化失败：从配置文件中未解析出配置信息");
        }
    }

    /**
     * 获取消费者对象配置
     *
     * @return 消费者配置
     */
    public static ConsumerNode getConsumer() {
        return clientConfig.getConsumer();
    }

    /**
     * 获取所有订阅中心服务端节点配置。<br>
     *
     * @return 订阅中心服务端节点配置
     */
    public static Map<String, ScServerNode> getScServers() {
        // Returns the read-only map of ScServerNode keyed by node id.
        return clientConfig.getScServers();
    }

    /**
     * 获取消息队列节点配置。<br>
     *
     * @return 消息队列节点配置
     */
    public static QueueNode getQueueConfig() {
        return clientConfig.getQueue();
    }
}
