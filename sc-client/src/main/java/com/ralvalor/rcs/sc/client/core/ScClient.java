/*
 * Holds the one process-wide client and builds its producer and consumer from a configuration
 * file. The public initClient lets one caller in at a time and skips the work once initialized.
 * The private one loads the config into ScClientConfigProxy, then creates a producer if server
 * entries exist and a consumer if a consumer entry exists. It marks the client initialized only
 * after both steps finish without an exception.
 */
package com.ralvalor.rcs.sc.client.core;

import com.ralvalor.rcs.sc.client.core.config.ScClientConfigProxy;
import com.ralvalor.rcs.sc.client.core.config.node.ScServerNode;
import com.ralvalor.rcs.sc.client.core.consumer.Consumer;
import com.ralvalor.rcs.sc.client.core.producer.Producer;
import com.ralvalor.rcs.sc.core.exception.UnrecoverableException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.BindException;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ScClient将Producer和Consumer统一管理
 */
public class ScClient {

    /**
     * Created once when the class loads, so getInstance needs no lock.
     */
    public static final ScClient instance = new ScClient();

    public static final ScClient getInstance() {
        return instance;
    }

    private static final Logger logger = LoggerFactory.getLogger(ScClient.class);

    /**
     * consumer, producer and initialized are written under the initClient lock; they are volatile,
     * so the getters read the latest values without it.
     */
    private volatile Consumer consumer = null;

    private volatile Producer producer = null;

    private volatile boolean initialized = false;

    private ScClient() {
    }

    /**
     * 初始化订阅中心客户端
     *
     * @param configFile 初始化配置
     * @throws UnrecoverableException 文件不存在或初始化消费者失败时抛出
     */
    public synchronized void initClient(File configFile) throws UnrecoverableException {
        // A call after a failed attempt finds the flag still false and runs the whole setup again,
        // reopening the file.
        if (!initialized) {
            try {
                initClient(new FileInputStream(configFile));
            } catch (FileNotFoundException e) {
                throw UnrecoverableException.create("订阅中心客户端初始化失败：指定的配置文件不存在", e);
            }
        }
    }

    private void initClient(InputStream configFileInputStream) throws UnrecoverableException {
        // Cleared first so the flag stays false if loading the config or creating the consumer
        // throws below.
        initialized = false;

        ScClientConfigProxy.initScClientConfig(configFileInputStream);


        // 初始化生产者
        if (ScClientConfigProxy.getScServers().isEmpty()) {
            logger.warn("从配置文件中未解析出订阅中心服务信息，不能作为生产者角色");
        } else {
            // The producer is built before the consumer, so a consumer failure leaves this
            // producer in place while initialized stays false.
            initProducer(ScClientConfigProxy.getScServers());
        }


        // 初始化消费者
        if (null == ScClientConfigProxy.getConsumer()) {
            logger.warn("从配置文件中未解析出消费者角色信息，不能作为消费者角色");
        } else {
            initConsumer();
        }


        initialized = true;
    }

    private void initConsumer() throws UnrecoverableException {
        // Queue settings are required only for the consumer role; a config with a consumer entry
        // but no queue entry fails the whole initialization.
        if (null == ScClientConfigProxy.getQueueConfig()) {
            throw UnrecoverableException.create("初始化消息队列失败：未找到消息队列配置信息");
        }

        try {
            // Every failure while constructing the consumer, including errors, is wrapped, so
            // callers see only UnrecoverableException with the cause kept.
            consumer = new Consumer();
        } catch (BindException e) {
            throw UnrecoverableException.create("初始化消费者失败：端口被占用", e);
        } catch (InterruptedException e) {
            throw UnrecoverableException.create("初始化消费者失败：线程异常", e);
        } catch (Throwable e) {
            throw UnrecoverableException.create("初始化消费者失败：未知异常", e);
        }
    }

    private void initProducer(Map<String, ScServerNode> scServers) {
        producer = new Producer(scServers);
    }

    public Consumer getConsumer() {
        return consumer;
    }

    public Producer getProducer() {
        return producer;
    }

    public boolean isInitialized() {
        return initialized;
    }
}
