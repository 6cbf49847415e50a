/*
 * Rejects a message by throwing MessageProcessException at the first failed check. A message fails
 * when it is null, has a blank id, producer or topic id, has null content, or names a producer
 * that ScServerConfigProxy does not report as registered.
 */
package com.ralvalor.rcs.sc.server.process.verifier;

import com.ralvalor.rcs.sc.core.bean.Message;
import com.ralvalor.rcs.sc.server.config.ScServerConfigProxy;
import com.ralvalor.rcs.sc.server.exception.MessageProcessException;
import com.ralvalor.rcs.sc.server.process.MessageVerifier;

import org.apache.commons.lang3.StringUtils;

/**
 * 消息参数校验器，主要负责校验消息中是否包含了所有必须的参数
 */
public class MessageParamVerifier implements MessageVerifier {

	@Override
	public void verify(Message msg) throws MessageProcessException {
		//判断消息是不是为空
		if(null == msg){
			throw new MessageProcessException("消息为空");
		}
		//判断消息标识是否为空，如果为空则抛出异常
		if(StringUtils.isBlank(msg.getMsgId())){
			throw new MessageProcessException("消息中不包含消息标识");
		}
		//判断消息的主体内容是否为空，如果为空则抛出异常
		if(null == msg.getContent()){
			// Content is only checked for null, while the string fields must also be non-blank.
			throw new MessageProcessException("消息中不包含具体的业务数据");
		}
		//判断消息的生产者信息是否为空，如果为空则抛出异常
		if(StringUtils.isBlank(msg.getProducer())){
			throw new MessageProcessException("消息中不包含生产者标识");
		}
		//判断消息的主题标识是否为空，如果为空则抛出异常
		if(StringUtils.isBlank(msg.getTopicId())){
			throw new MessageProcessException("消息中不包含主题标识");
		}
		//验证消息生产者是否在订阅中心注册过
		if(!ScServerConfigProxy.checkProducerExists(msg.getProducer())){
			throw new MessageProcessException("消息生产者\"" + msg.getProducer() + "\"未在订阅中心服务注册");
		}
	}

	/**
	 * 校验器优先级
	 */
	@Override
	public int getOrder() {
		// Returns 0, below the 1 returned by MessageTopicPublishVerifier.
		return 0;
	}

}
