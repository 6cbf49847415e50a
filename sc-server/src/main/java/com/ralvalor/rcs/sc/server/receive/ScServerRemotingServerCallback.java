/*
 * Connects the remoting server to the message processor. Each request's content is parsed from
 * JSON into a Message and processed, and the outcome is returned as a MessageResponse serialized
 * to JSON. On success the response carries the flag plus the topic and message ids. On a parse or
 * processing failure it carries only a reason, which the producer sees as the refusal text.
 */
package com.ralvalor.rcs.sc.server.receive;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ralvalor.platform.util.json.JSONException;
import com.ralvalor.platform.util.json.JSONUtil;
import com.ralvalor.rcs.sc.core.bean.Message;
import com.ralvalor.rcs.sc.core.bean.MessageResponse;
import com.ralvalor.rcs.sc.core.exception.UnrecoverableException;
import com.ralvalor.rcs.sc.remoting.RemotingServerCallback;
import com.ralvalor.rcs.sc.remoting.protocol.RemotingData;
import com.ralvalor.rcs.sc.server.exception.MessageProcessException;
import com.ralvalor.rcs.sc.server.process.MessageProcessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 订阅中心消息接收回调。<br>
 * 远程通信服务端收到生产者发送的消息后回调本类，由消息处理器校验、去重并分发消息，再将处理结果回应给生产者。
 */
public class ScServerRemotingServerCallback implements RemotingServerCallback {

    /**
     * 日志对象
     */
    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * 消息接收处理回调方法。<br>
     * 将消息反序列化为Message并交给消息处理器处理，处理结果作为响应报文返回给生产者。
     *
     * @param request 远程通信协议携带过来的消息
     * @return 远程通信服务端回应远程通信客户端的响应报文
     */
    @Override
    public RemotingData callWithResponse(RemotingData request) {
        // Created before the try, so the success path and every caught failure reply with the same
        // object.
        MessageResponse response = new MessageResponse();
        try {
            Message message = JSONUtil.toJavaBean(request.getContent(), new TypeReference<Message>() {
            });
            // If processing throws, the lines after it do not run, so a refused message's reply
            // has no success flag and no ids.
            MessageProcessor.getInstance().process(message);
            response.setSuccess(true);
            response.setTopicId(message.getTopicId());
            response.setMsgId(message.getMsgId());
        } catch (JSONException e) {
            logger.error("消息从byte[]转换为Message失败", e);
            response.setReason("消息从byte[]转换为Message失败");
        } catch (MessageProcessException | UnrecoverableException e) {
            logger.warn("处理生产者发送的消息失败：{}", e.getMessage());
            response.setReason(e.getMessage());
        }
        try {
            return RemotingData.createResponse(JSONUtil.toJSONBytes(response));
        } catch (JSONException e) {
            logger.error("响应数据从MessageResponse转换为byte[]失败", e);
        }
        // Returning null sends no reply, as the ECHO callback in RemotingAPITest shows, so the
        // producer waits until its timeout.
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
