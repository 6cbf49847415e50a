/*
 * Client consumer. Construction restarts the remoting server on the configured consumer address
 * and port with a ConsumerRemotingServerCallback, which receives pushed messages. addMsgCallback
 * binds a MessageCallback to each topic, and MessageConsumeThread later finds that callback
 * through getMessageCallback. ScClientConfigProxy must be initialized before construction, because
 * the constructor reads the consumer node.
 */
package com.ralvalor.rcs.sc.client.core.consumer;

import com.ralvalor.platform.cacheableQueue.CacheableQueue;
import com.ralvalor.platform.cacheableQueue.exception.QueueCacheAccessFailureException;
import com.ralvalor.platform.cacheableQueue.exception.UnknownElementClassException;
import com.ralvalor.platform.singleton.thread.SingleThreadFactory;
import com.ralvalor.platform.util.json.JSONException;
import com.ralvalor.rcs.sc.client.core.config.ScClientConfigProxy;
import com.ralvalor.rcs.sc.core.bean.Message;
import com.ralvalor.rcs.sc.core.exception.UnrecoverableException;
import com.ralvalor.rcs.sc.queue.ScMessageQueueFactory;
import com.ralvalor.rcs.sc.remoting.api.RemotingAPI;

import java.net.BindException;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 本类为订阅中心客户端的消费者，当完成消息处理的回调实现且启动消费者后，客户端就可以正常收取订阅中心发送的主题消息。
 *
 */
public class Consumer {

    /**
     * 定义消息处理回调实现表<br>
     * 表的键为订阅中心主题标识、值为对应的消息处理回调实现
     */
    private final ConcurrentHashMap<String, MessageCallback> msgCallbackTable = new ConcurrentHashMap<>(5);

    /**
     * 消费者的构造函数
     *
     * @throws BindException        启动远程通信服务端的运行异常
     * @throws InterruptedException 启动远程通信服务端线程的中断异常
     */
    public Consumer() throws BindException, InterruptedException, UnrecoverableException {
        // 先关闭远程通信服务端，再重新启动
        RemotingAPI.shutdownServer();
        // A bind failure on the configured address surfaces from this constructor as
        // BindException.
        RemotingAPI.startServer(ScClientConfigProxy.getConsumer().getAddr(), ScClientConfigProxy.getConsumer().getPort(),
                new ConsumerRemotingServerCallback());
    }

    /**
     * 添加消息处理回调实现<br>
     * 消息处理回调实现通过实现"com.ralvalor.rcs.sc.client.core.consumer.MessageCallback"接口的实体对象功能来实现。
     *
     * @param msgCallbacks 消息处理回调实现
     */
    public void addMsgCallback(MessageCallback... msgCallbacks) throws UnrecoverableException {
        // A null array does nothing. A callback whose topic is already registered replaces the
        // earlier one in the table.
        if (null != msgCallbacks) {
            for (MessageCallback callback : msgCallbacks) {
                // 获取主题对应的消息队列并进行恢复
                try {
                    // The topic's queue is recovered before its callback is registered. A queue
                    // access or JSON failure therefore throws UnrecoverableException and leaves
                    // that callback and all later ones in the array unregistered, while earlier
                    // ones stay registered and running.
                    CacheableQueue<Message> queue = ScMessageQueueFactory.getQueue(callback.getTopicId(), ScClientConfigProxy.getQueueConfig());
                    queue.recover();
                } catch (UnknownElementClassException e) {
                } catch (QueueCacheAccessFailureException e) {
                    throw UnrecoverableException.create("初始消息回调实现失败：队列缓存访问异常", e);
                } catch (JSONException e) {
                    throw UnrecoverableException.create("初始消息回调实现失败：恢复/创建主题\"" + callback.getTopicId() + "\"的队列出现异常", e);
                }
                // 将消息处理回调实现放入表中
                msgCallbackTable.put(callback.getTopicId(), callback);
                // 启动线程监听对应的主题队列消息
                SingleThreadFactory.run(MessageConsumeThread.class, callback.getTopicId());
            }
        }
    }

    /**
     * 根据订阅中心主题标识获取对应的消息处理回调实现
     *
     * @param topicId 订阅中心主题标识
     * @return 消息处理回调实现
     */
    public MessageCallback getMessageCallback(String topicId) {
        // Returns null for a topic that has no callback. In that case MessageConsumeThread puts
        // the message back and waits a minute before taking again.
        return msgCallbackTable.get(topicId);
    }
}
