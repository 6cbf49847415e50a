/*
 * Per-topic consume loop. setTag binds the thread to a topic and its queue, and run then takes
 * messages one at a time and passes each to the MessageCallback that the client's Consumer
 * registered for that topic. If processing fails, or the topic has no callback yet, the message
 * goes back to the queue and the loop sleeps before taking again. retryTimes counts consecutive
 * retries and triggers an alarm email once it reaches retryCount.
 */
package com.ralvalor.rcs.sc.client.core.consumer;

import com.ralvalor.platform.cacheableQueue.CacheableQueue;
import com.ralvalor.platform.cacheableQueue.exception.QueueCacheAccessFailureException;
import com.ralvalor.platform.cacheableQueue.exception.UnknownElementClassException;
import com.ralvalor.rcs.sc.alarm.AlarmHelper;
import com.ralvalor.rcs.sc.client.core.ScClient;
import com.ralvalor.rcs.sc.client.core.config.ScClientConfigProxy;
import com.ralvalor.rcs.sc.core.bean.Message;
import com.ralvalor.rcs.sc.queue.ScMessageQueueFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 消息消费处理线程<br>
 * 本类属于消息消费主题处理的大框架的线程回调实现，也就是说本类完成消息消费处理的中间处理实现，具体的处理回调逻辑由客户端实现的接口"MessageCallback"来实现。
 *
 */
public final class MessageConsumeThread implements Runnable {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * 消息消费重试周期(5秒)
     */
    private final int retryInterval = 5000;
    /**
     * 连续重试达到该次数后发送告警
     */
    private final int retryCount = 24;
    /**
     * 重试次数
     */
    protected int retryTimes = 0;
    /**
     * 消费消息队列
     */
    private CacheableQueue<Message> queue;
    /**
     * 订阅中心主题标识
     */
    private String tag = null;

    /**
     * 设置订阅中心主题标识并获取对应的消费队列
     *
     * @param topicId 订阅中心主题标识
     */
    public void setTag(String topicId) {
        // setTag must be called before run, because run uses queue and tag directly.
        tag = topicId;
        try {
            queue = ScMessageQueueFactory.getQueue(topicId, ScClientConfigProxy.getQueueConfig());
        } catch (UnknownElementClassException e) {
        } catch (QueueCacheAccessFailureException e) {
            // ignore
        }
    }

    @Override
    public void run() {
        // message is declared outside the loop and cleared before each take, so a failed take does
        // not hand the previous message again.
        Message message = null;
        MessageCallback msgCallback = null;
        while (true) {
            try {
                // 1、从队列中取出消息体
                message = null;
                message = queue.take();
                if (null != message) {
                    // 2、获取消息接收回调接口对象
                    msgCallback = ScClient.getInstance().getConsumer().getMessageCallback(tag);
                    // The callback is looked up again for every message, so a callback added after
                    // this thread started is picked up on the next attempt.
                    if (null != msgCallback) {
                        // 3、消息处理回调接口对象进行消息消费处理
                        if (!msgCallback.process(message)) {
                            // 消费异常，重返队列重新消费
                            retry(message, retryInterval);
                        } else {
                            // A success clears retryTimes, so only consecutive failures move
                            // toward the alarm.
                            retryTimes = 0;
                        }
                    } else {  // 在不正常情况下可能发生，极端情况为由于消费者回调实现未先于订阅中心消息推送的时间先完成，因此这里进行重试
                        // pause 1 minute
                        retry(message, 60000);
                    }
                } else {
                    // An empty take also clears the consecutive retry count.
                    retryTimes = 0;
                }
            } catch (Throwable t) {
                // unknown exception, pause 5 seconds and retry
                if (null != message) {
                    // If the failure happened before take returned, message is still null, and the
                    // loop goes straight to the next take without pausing.
                    retry(message, retryInterval);
                }
            }
        }
    }

    /**
     * 消息重试机制实现
     *
     * @param message       消息实体
     * @param retryInterval 等待时间（毫秒）
     */
    private void retry(Message message, int retryInterval) {
        // The check uses the value before the increment. Retries 1 to 24 raise retryTimes to 24;
        // the 25th retry sees 24 >= 24, sends the alarm and resets the count to 0. A failed
        // re-queue is only logged, and the sleep happens either way.
        try {
            // 1、重返队列
            queue.put4FirstTaking(message);
            // 连续失败次数过多时发送告警
            if (retryTimes++ >= retryCount) {
                // 告警
                AlarmHelper.sendAlarmEmail("告警内容：订阅中心客户端回调主题标识为\"" + tag + "\"的业务处理实现失败");
                retryTimes = 0;
            }
        } catch (Throwable t) {
            logger.error("主题为\"" + message.getTopicId() + "\"的消息\"" + message.getMsgId() + "\"重新放回消费队列失败", t);
        }
        // 2、等待指定时间
        try {
            Thread.sleep(retryInterval);
        } catch (InterruptedException e) {
        }
    }

}
