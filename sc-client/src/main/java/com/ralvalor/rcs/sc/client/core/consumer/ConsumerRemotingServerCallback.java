/*
 * Receives messages pushed to the client's remoting server. Each request body is parsed as a
 * Message and checked against the last accepted order for its topic. It is then appended to that
 * topic's cacheable queue, and SingleThreadFactory is asked to run MessageConsumeThread for the
 * topic. The reply is a JSON MessageResponse that carries success, topic and message id, or only a
 * reason on failure. msgOrderCache, keyed by topic id, is the only state shared between calls.
 */
package com.ralvalor.rcs.sc.client.core.consumer;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ralvalor.platform.cacheableQueue.CacheableQueue;
import com.ralvalor.platform.cacheableQueue.exception.QueueCacheAccessFailureException;
import com.ralvalor.platform.cacheableQueue.exception.UninitializedException;
import com.ralvalor.platform.cacheableQueue.exception.UnknownElementClassException;
import com.ralvalor.platform.singleton.thread.SingleThreadFactory;
import com.ralvalor.platform.util.json.JSONException;
import com.ralvalor.platform.util.json.JSONUtil;
import com.ralvalor.rcs.sc.client.core.config.ScClientConfigProxy;
import com.ralvalor.rcs.sc.core.bean.Message;
import com.ralvalor.rcs.sc.core.bean.MessageResponse;
import com.ralvalor.rcs.sc.queue.ScMessageQueueFactory;
import com.ralvalor.rcs.sc.remoting.RemotingServerCallback;
import com.ralvalor.rcs.sc.remoting.protocol.RemotingData;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 远程通信服务端的消息接收回调通知。<br>
 * 本类被远程通信服务端在接收到消息后进行回调通知消息接收结果，从而达到接收处理消息的目的。
 *
 */
public class ConsumerRemotingServerCallback implements RemotingServerCallback {

    /**
     * 日志对象
     */
    private final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * 消息的最新处理记录
     */
    private final Map<String, Long> msgOrderCache = new ConcurrentHashMap<>();

    /**
     * 消息接收处理回调方法。<br>
     * 这是通过远程通信协议发送过来的消息，在对消息分析处理后，将消息结果通知给订阅中心服务端代理。
     * 通讯将消息反序列化为Message并放入内存队列中，然后由单独线程来处理回调
     *
     * @param request 远程通信协议携带过来的消息
     * @return 远程通信服务端回应远程通信客户端的响应报文
     */
    @Override
    public RemotingData callWithResponse(RemotingData request) {
        // Only the non-blank-topic branch calls setSuccess(true); every other path sets just a
        // reason.
        MessageResponse response = new MessageResponse();
        try {
            Message message = JSONUtil.toJavaBean(request.getContent(), new TypeReference<Message>() {
            });
            // A blank topic id gets a reason only, with no topic or message id in the reply.
            if (StringUtils.isBlank(message.getTopicId())) {
                response.setReason("发送的消息中不包含主题标识");
            } else {
                // 判断消息的发送顺序，防止重复投递消息
                if (msgOrderCache.containsKey(message.getTopicId()) && message.getOrder() <= msgOrderCache.get(message.getTopicId())) {
                    logger.debug("消息{}已经被接收并处理过", message.getMsgId());
                } else {
                    // 根据主题标识找到对应的缓存队列
                    CacheableQueue<Message> queue = ScMessageQueueFactory.getQueue(message.getTopicId(), ScClientConfigProxy.getQueueConfig());
                    try {
                        // 将消息加入队列
                        queue.put(message);
                    } catch (UninitializedException e) {
                        // 对应主题的消息队列未初始化，恢复队列后重新加入
                        logger.warn("主题{}对应的消费队列未初始化，重新进行初始化", message.getTopicId());
                        // An uninitialized queue is recovered and the put is tried once more. A
                        // second UninitializedException falls through to the outer catch.
                        queue.recover();
                        // 将消息加入队列
                        queue.put(message);
                    }
                    // 由单独的线程进行消息的处理回调
                    SingleThreadFactory.run(MessageConsumeThread.class, message.getTopicId());
                    // The order is recorded only after the put succeeds, so a message that failed
                    // to enqueue is accepted again when it is redelivered.
                    msgOrderCache.put(message.getTopicId(), message.getOrder());
                    logger.debug("收到订阅中心路由的主题为\"{}\"的消息\"{}\",并加入对应的消费队列成功", message.getTopicId(), message.getMsgId());
                }
                response.setSuccess(true);
                response.setTopicId(message.getTopicId());
                response.setMsgId(message.getMsgId());
            }
        } catch (UnknownElementClassException e) {
        } catch (JSONException e) {
            logger.error("消息从byte[]转换为Message失败", e);
            response.setReason("消息从byte[]转换为Message失败");
        } catch (UninitializedException e) {
            logger.error("消费队列模块未初始化", e);
            response.setReason("消费队列模块未初始化");
        } catch (QueueCacheAccessFailureException e) {
            logger.error("消费队列缓存访问异常", e);
            response.setReason("消费队列缓存访问异常");
        }
        try {
            return RemotingData.createResponse(JSONUtil.toJSONBytes(response));
        } catch (JSONException e) {
            logger.error("响应数据从MessageResponse转换为byte[]失败", e);
        }
        // If the response cannot be serialized, the caller gets null instead of a reply.
        return null;
    }

    /**
     * 消息接收处理回调方法。<br>
     * 不进行任何处理。
     *
     * @param request 远程通信协议携带过来的消息
     */
    @Override
    public void callWithoutResponse(RemotingData request) {
    }
}
