/*
 * Fans one incoming message out to the consumers of its topic. For each consumer, it narrows the
 * message tags to those the consumer also lists. It skips the consumer when no tags are left.
 * Otherwise it puts a timestamped copy into that consumer's cacheable queue and has
 * SingleThreadFactory run MessageRouteThread for the consumer's appId, which takes from that
 * queue.
 */
package com.ralvalor.rcs.sc.server.process.dispatcher;

import com.ralvalor.platform.cacheableQueue.CacheableQueue;
import com.ralvalor.platform.cacheableQueue.exception.QueueCacheAccessFailureException;
import com.ralvalor.platform.cacheableQueue.exception.UninitializedException;
import com.ralvalor.platform.cacheableQueue.exception.UnknownElementClassException;
import com.ralvalor.platform.singleton.thread.SingleThreadFactory;
import com.ralvalor.platform.util.json.JSONException;
import com.ralvalor.rcs.sc.core.bean.Message;
import com.ralvalor.rcs.sc.queue.ScMessageQueueFactory;
import com.ralvalor.rcs.sc.server.config.ScServerConfigProxy;
import com.ralvalor.rcs.sc.server.config.node.ConsumerNode;
import com.ralvalor.rcs.sc.server.config.node.TopicNode;
import com.ralvalor.rcs.sc.server.exception.MessageProcessException;
import com.ralvalor.rcs.sc.server.process.MessageDispatcher;
import com.ralvalor.rcs.sc.server.route.MessageRouteThread;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageDispatcherImpl implements MessageDispatcher {

	private Logger logger = LoggerFactory.getLogger(getClass());

	@Override
	public void dispatch(Message message) throws MessageProcessException {
		// The topic is used without a null check; MessageTopicPublishVerifier rejects a message
		// whose topic lookup returns null.
		TopicNode topic = ScServerConfigProxy.getTopic(message.getTopicId());
		String[] tags = null;
		for (ConsumerNode consumer : topic.getConsumers()) {
			if(ArrayUtils.isNotEmpty(consumer.getTags()) && ArrayUtils.isNotEmpty(message.getTags())){
				// Intersection by double removal: message tags {a,b,c} and consumer tags {b,d}
				// give an inner result of {a,c}, and removing that from the message tags leaves
				// {b}. When either side is empty, tags stays null and the clone keeps all message
				// tags.
				tags = ArrayUtils.removeElements(message.getTags(),ArrayUtils.removeElements(message.getTags(), consumer.getTags()));
			}
			// An empty intersection means the consumer wants none of these tags, so it gets no
			// copy, and tags is reset before moving on.
			if(null != tags && tags.length <= 0){
				tags = null;
				continue;
			}
			// Each consumer's tags and order are set on a clone rather than on the message that
			// later iterations start from.
			Message msgClone = message.clone();
			if(null != tags){
				msgClone.setTags(tags);
			}
			msgClone.setOrder(System.currentTimeMillis());
			try {
				CacheableQueue<Message> queue = ScMessageQueueFactory.getQueue(consumer.getAppId(), ScServerConfigProxy.getQueueConfig());
				queue.put(msgClone);
			} catch (UnknownElementClassException e) {
				// never
			} catch (UninitializedException e) {
				throw new MessageProcessException("消费者\"" + consumer.getAppId() + "\"的消息队列模块未初始化", e);
			} catch (JSONException e) {
				throw new MessageProcessException("把消息转换为json字符串失败", e);
			} catch (QueueCacheAccessFailureException e) {
				// Only a cache access failure is marked recoverable. Any throw here ends the loop,
				// while consumers already handled keep their queued copy.
				throw new MessageProcessException("访问队列缓存出现异常", e).setRecoverable(true);
			}
			//启动消息路由线程
			SingleThreadFactory.run(MessageRouteThread.class, consumer.getAppId());
			// Reset so a consumer without tags does not inherit the previous consumer's
			// intersection.
			tags = null;
		}
		logger.debug("收到生产者应用\"{}\"发送的主题为\"{}\"的消息\"{}\",并加入对应的路由队列成功",message.getProducer(),message.getTopicId(),message.getMsgId());
	}
	
	@Override
	public int getOrder() {
		return 0;
	}

}
