/*
 * Static entry points that check arguments and client state, then hand each call to the single
 * shared ScClient instance. initClient must succeed before the other methods, which otherwise
 * throw UnrecoverableException. reqMsgId and sendMessage also need a producer, which exists only
 * when the config lists servers. registerMsgCallback needs a consumer, which exists only when the
 * config has a consumer entry.
 */
package com.ralvalor.rcs.sc.client.api;

import com.ralvalor.rcs.sc.client.core.ScClient;
import com.ralvalor.rcs.sc.client.core.consumer.MessageCallback;
import com.ralvalor.rcs.sc.core.bean.Message;
import com.ralvalor.rcs.sc.core.exception.UnrecoverableException;
import com.ralvalor.rcs.sc.remoting.exception.RemotingSendRequestException;

import java.io.File;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no state of its own; every call reads or changes the instance returned by
 * ScClient.getInstance().
 */
public final class ScClientAPI {
    private static final Logger logger = LoggerFactory.getLogger(ScClientAPI.class);

    /**
     * 根据初始化配置文件路径初始化客户端，可调用多次，仅第一次有效
     *
     * @param configFilePath 配置文件路径
     * @throws UnrecoverableException 入参异常或文件不存在时抛出
     */
    public static void initClient(String configFilePath) throws UnrecoverableException {
        // Blank means null, empty or whitespace only, so "  " is rejected here instead of becoming
        // a File with a blank path.
        if (StringUtils.isBlank(configFilePath)) {
            throw UnrecoverableException.create("订阅中心客户端初始化失败：参数configFilePath为空");
        }

        initClient(new File(configFilePath));
    }

    /**
     * 根据初始化配置文件初始化客户端，可调用多次，仅第一次有效
     *
     * @param configFile 配置文件
     * @throws UnrecoverableException 入参异常或文件不存在时抛出
     */
    public static void initClient(File configFile) throws UnrecoverableException {
        if (null == configFile) {
            throw UnrecoverableException.create("订阅中心客户端初始化失败：参数configFile为空");
        }

        // After a successful initialization, later calls return without reading the file, because
        // ScClient checks its initialized flag while holding a lock.
        ScClient.getInstance().initClient(configFile);
    }

    /**
     * 根据订阅中心服务标识动态生成消息唯一标识，用于消息发送
     *
     * @param scServerId 订阅中心服务标识，对应配置文件中指定的id
     * @return 消息唯一标识
     * @throws UnrecoverableException 未初始化、该应用不作为生产者角色及订阅中心服务标识对应的信息不存在时抛出
     */
    public static String reqMsgId(String scServerId) throws UnrecoverableException {
        if (StringUtils.isBlank(scServerId)) {
            throw UnrecoverableException.create("获取消息标识失败：传入的参数订阅中心服务标识为空");
        }

        // The initialized check comes first because a failed initialization can leave a producer
        // set while the client still counts as not initialized.
        if (!ScClient.getInstance().isInitialized()) {
            throw UnrecoverableException.create("获取消息标识失败：订阅中心客户端未初始化");
        }

        if (null == ScClient.getInstance().getProducer()) {
            throw UnrecoverableException.create("获取消息标识失败：该应用不具有生产者角色");
        }

        // An id that has no server entry is rejected inside the producer, not here.
        return ScClient.getInstance().getProducer().calculateMsgId(scServerId);
    }

    /**
     * 注册消息回调
     *
     * @param msgCallbacks 消息回调
     * @throws UnrecoverableException 客户端未初始化或该应用不作为消费者角色时抛出
     */
    public static void registerMsgCallback(MessageCallback... msgCallbacks) throws UnrecoverableException {
        if (!ScClient.getInstance().isInitialized()) {
            throw UnrecoverableException.create("注册消息回调失败：订阅中心客户端未初始化");
        }

        if (null == ScClient.getInstance().getConsumer()) {
            throw UnrecoverableException.create("注册消息回调失败：该应用不具有消费者角色");
        }

        // All given callbacks are passed on in one call; if none are given, an empty array is
        // passed.
        ScClient.getInstance().getConsumer().addMsgCallback(msgCallbacks);
    }

    /**
     * 根据订阅中心服务标识发送消息
     *
     * @param scServerId 订阅中心服务标识，对应配置文件中指定的id
     * @param message    消息（msgId可通过reqMsgId方法获取，未设置时自动生成）
     * @throws UnrecoverableException            未初始化、该应用不作为生产者角色及订阅中心服务标识对应的信息不存在时抛出
     * @throws RemotingSendRequestException      发送消息时出现异常时抛出
     * @throws IllegalArgumentException          订阅中心信息内部字段缺失时抛出
     */
    public static void sendMessage(String scServerId, Message message)
            throws UnrecoverableException, RemotingSendRequestException, IllegalArgumentException {
        if (!ScClient.getInstance().isInitialized()) {
            throw UnrecoverableException.create("发送消息失败：订阅中心客户端未初始化");
        }

        if (null == ScClient.getInstance().getProducer()) {
            throw UnrecoverableException.create("发送消息失败：该应用不具有生产者角色");
        }

        // Unlike reqMsgId, scServerId is not checked here; a missing or unknown id is reported by
        // Producer.sendMessage. The logged msgId may still be blank, since the producer fills it
        // in only afterwards.
        logger.debug("应用（生产者）向订阅中心发送消息{}", message.getMsgId());
        ScClient.getInstance().getProducer().sendMessage(scServerId, message);
    }
}
