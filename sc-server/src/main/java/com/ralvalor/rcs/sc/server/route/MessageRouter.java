/*
 * Holds one eagerly created MessageRouter whose init prepares routing for the configured
 * consumers. After confirming that a queue cache config exists, init obtains each consumer's
 * cacheable queue, recovers it, and has SingleThreadFactory run MessageRouteThread for the
 * consumer's appId. initedConsumerList remembers which appIds finished these steps, so a later
 * init call only handles consumers not yet recorded.
 */
package com.ralvalor.rcs.sc.server.route;

import com.ralvalor.platform.cacheableQueue.CacheableQueue;
import com.ralvalor.platform.cacheableQueue.exception.QueueCacheAccessFailureException;
import com.ralvalor.platform.cacheableQueue.exception.UnknownElementClassException;
import com.ralvalor.platform.singleton.thread.SingleThreadFactory;
import com.ralvalor.platform.util.json.JSONException;
import com.ralvalor.rcs.sc.core.bean.Message;
import com.ralvalor.rcs.sc.core.exception.UnrecoverableException;
import com.ralvalor.rcs.sc.queue.ScMessageQueueFactory;
import com.ralvalor.rcs.sc.queue.config.QueueNode;
import com.ralvalor.rcs.sc.server.config.ScServerConfigProxy;
import com.ralvalor.rcs.sc.server.config.node.ConsumerNode;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 消息路由模块<br>
 * 路由模块负责把每一个消息路由到每一个订阅该消息的应用
 */
public class MessageRouter {

	private final Logger logger = LoggerFactory.getLogger(getClass());
	
	private static final MessageRouter instance = new MessageRouter();
	
	public static final MessageRouter getInstance(){
		return instance;
	}
	
	/**
	 * 存放已初始化了队列并启动了对应路由线程的消费者标识
	 */
	private final List<String> initedConsumerList = new ArrayList<String>();
	
	/**
	 * 初始化消息路由模块
	 */
	public void init() throws UnrecoverableException{
		QueueNode cacheConfig = ScServerConfigProxy.getQueueConfig();
		//如果找不到相应的配置信息，抛出异常
		if(null == cacheConfig){
			// Without a queue config no consumer queue can be built, so init stops before touching
			// any consumer.
			throw UnrecoverableException.create("消息路由器初始化失败：未找到消息队列缓存配置信息");
		}
		for(ConsumerNode consumer : ScServerConfigProxy.getConsumers()){
			//如果该队列未被初始化，则进行队列初始化
			if(!initedConsumerList.contains(consumer.getAppId())){
				try {
					// Failures here abort the whole init with UnrecoverableException. Consumers
					// handled earlier in the loop stay recorded and are not redone on the next
					// call.
					CacheableQueue<Message> queue = ScMessageQueueFactory.getQueue(consumer.getAppId(), cacheConfig);
					//恢复队列
					queue.recover();
				} catch (UnknownElementClassException e) {
					//never
				} catch (QueueCacheAccessFailureException e) {
					throw UnrecoverableException.create("消息路由器初始化失败：队列缓存访问异常", e);
				} catch (JSONException e) {
					throw UnrecoverableException.create("消息路由器初始化失败：恢复/创建消费者\"" + consumer.getAppId() + "\"的队列出现异常", e);
				}
				//启动一个路由线程
				SingleThreadFactory.run(MessageRouteThread.class, consumer.getAppId());
				logger.info("初始化消费者{}的队列并启动对应的消息路由线程成功", consumer.getAppId());
				// Added only after the thread is started, so a consumer whose setup threw is tried
				// again by the next init.
				initedConsumerList.add(consumer.getAppId());
			}
		}
		for(String consumer : initedConsumerList){
			if(!ScServerConfigProxy.checkConsumerExists(consumer)){
			}
		}
	}
	
}
