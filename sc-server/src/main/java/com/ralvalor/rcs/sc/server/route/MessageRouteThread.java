/*
 * Runs one endless delivery loop for a consumer. setTag binds the consumer id and its cacheable
 * queue. run then takes one message at a time, sends it as JSON bytes to the consumer's configured
 * address and port, and reads back a MessageResponse. A failed response or an unexpected exception
 * sends the message to retry, which puts it back at the head of the queue, sleeps, and raises an
 * alarm after repeated failures; retryTimes counts these failures and is cleared on success.
 */
package com.ralvalor.rcs.sc.server.route;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ralvalor.platform.cacheableQueue.CacheableQueue;
import com.ralvalor.platform.cacheableQueue.exception.QueueCacheAccessFailureException;
import com.ralvalor.platform.cacheableQueue.exception.UnknownElementClassException;
import com.ralvalor.platform.util.json.JSONException;
import com.ralvalor.platform.util.json.JSONUtil;
import com.ralvalor.rcs.sc.alarm.AlarmHelper;
import com.ralvalor.rcs.sc.core.bean.Message;
import com.ralvalor.rcs.sc.core.bean.MessageResponse;
import com.ralvalor.rcs.sc.queue.ScMessageQueueFactory;
import com.ralvalor.rcs.sc.remoting.api.RemotingAPI;
import com.ralvalor.rcs.sc.remoting.protocol.RemotingData;
import com.ralvalor.rcs.sc.server.config.ScServerConfigProxy;
import com.ralvalor.rcs.sc.server.config.node.ConsumerNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 消息路由消费线程<br>
 * 该线程负责消费从消息接收模块接收到的数据。收到数据后，把数据发送给消息消费者对应的应用
 */
public final class MessageRouteThread implements Runnable{

	private Logger logger = LoggerFactory.getLogger(getClass());
	
	/**
	 * 发送消息时，如果发送失败重新发送之间的时间间隔，单位为毫秒
	 */
	private final int retryInterval = 5 * 1000;
	
	/**
	 * 发送消息失败时，重试次数，如果重试次数超过该值，则发送告警邮件，以后每重试该次数，再发送一次告警邮件
	 */
	private final int retryCount = 24;
	
	/**
	 * 重试消息的次数
	 */
	protected int retryTimes = 0;
	
	private CacheableQueue<Message> queue;
	
	/**
	 * 该消息消费者的标识，对应消息消费者对应的应用的标识
	 */
	private String tag = null;
	
	/**
	 * 设置消息消费者标识
	 */
	public void setTag(String tag){
		// run reads both tag and queue, so this must be called before the loop starts. If getQueue
		// throws, the exception is swallowed and queue keeps its previous value.
		this.tag = tag;
		try {
			queue = ScMessageQueueFactory.getQueue(tag, ScServerConfigProxy.getQueueConfig());
		} catch (UnknownElementClassException e) {
			//never
		} catch (QueueCacheAccessFailureException e) {
		}
	}
	
	@Override
	public void run() {
		Message message = null;
		while(true){
			try {
				// Cleared first, so a take that throws does not send the last message again.
				message = null;
				message = queue.take();
				if(null != message){
					ConsumerNode cNode = ScServerConfigProxy.getConsumer(tag);
					RemotingData response = RemotingAPI.sendData(cNode.getAddr(), cNode.getPort(), JSONUtil.toJSONBytes(message));
					if(null != response){
						MessageResponse msgResp = JSONUtil.toJavaBean(response.getContent(), new TypeReference<MessageResponse>() {});
						if(!msgResp.isSuccess()){
							logger.error("发送消息到消费者\"" + tag + "\"失败，返回的结果为：" + msgResp.getReason());
							retry(message);
						} else {
							retryTimes = 0;
						}
					}
				} else {
					retryTimes = 0;
				}
			} catch (JSONException e) {
				logger.error("发送消息到消费者\"" + tag + "\"失败", e);
			} catch (Throwable t) {
				//不管是take时出现了异常，还是发送时出现了异常，都直接重新放回队列
				if(null != message){
					logger.error("发送消息到消费者\"" + tag + "\"失败：尝试重新发送", t);
					retry(message);
				}
			}
		}
	}
	
	private void retry(Message message){
		//如果消息发送失败，直接重试
		try {
			//采用put4FirstTaking方法把消息放回队列的头部，而不是直接put回队列
			queue.put4FirstTaking(message);
			// Post-increment: while retryTimes is 0 through 23 the test fails, and at 24 it holds,
			// so the alarm goes out on the 25th failure, about 125 seconds of 5-second sleeps.
			// Counting then restarts from 0.
			if(retryTimes++ >= retryCount){
				AlarmHelper.sendAlarmEmail("告警内容：订阅中心发送消息到消费者\"" + tag + "\"失败");
				retryTimes = 0;
			}
		} catch (Throwable e) {
			logger.error("主题为\"" + message.getTopicId() + "\"的消息\"" + message.getMsgId() + "\"重新放回路由队列失败", e);
		}
		try {
			// Sleeps even when the message could not be put back, so attempts against a failing
			// consumer or cache are spaced out.
			Thread.sleep(retryInterval);
		} catch (Throwable e) {
			logger.warn("路由消息重试时线程休眠失败");
		}
	}
	
}
