/*
 * Throws MessageProcessException at the first failed check: the topic is not configured, the
 * producer does not publish it, or the message carries a tag missing from the topic's tag list.
 */
package com.ralvalor.rcs.sc.server.process.verifier;

import com.ralvalor.rcs.sc.core.bean.Message;
import com.ralvalor.rcs.sc.server.config.ScServerConfigProxy;
import com.ralvalor.rcs.sc.server.config.node.TopicNode;
import com.ralvalor.rcs.sc.server.exception.MessageProcessException;
import com.ralvalor.rcs.sc.server.process.MessageVerifier;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 消息发布校验器，主要负责验证生产者是否发布了指定的主题以及消息携带的关键字是否包含在该主题中
 */
public class MessageTopicPublishVerifier implements MessageVerifier {

	@Override
	public void verify(Message msg) throws MessageProcessException {
		TopicNode topic = ScServerConfigProxy.getTopic(msg.getTopicId());
		if(null == topic){
			throw new MessageProcessException("主题\"" + msg.getTopicId() + "\"未在订阅中心发布");
		}
		if(null == topic.getProducer(msg.getProducer())){
			throw new MessageProcessException("消息生产者\"" + msg.getProducer() + "\"未发布主题\"" + msg.getTopicId() + "\"");
		}
		// The tag check is skipped when either array is null, and an empty message tag array
		// passes. With topic tags {x,y}, message tags {x,z} fail on z.
		if(null != msg.getTags() && null != topic.getTags()){
			for(String tag : msg.getTags()){
				if(!ArrayUtils.contains(topic.getTags(), tag)){
					throw new MessageProcessException("消息携带的关键字\"" + tag + "\"未包含在发布的主题\"" + topic.getTopicId() + "\"中");
				}
			}
		}
	}

	/**
	 * 校验器优先级
	 */
	@Override
	public int getOrder() {
		return 1;
	}

}
