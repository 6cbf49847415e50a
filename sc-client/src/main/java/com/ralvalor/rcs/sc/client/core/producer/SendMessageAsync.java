/*
 * Takes messages from a cacheable queue forever and sends each one, as JSON bytes, to a single SC
 * server node, then acts on the parsed response. Recoverable failures and unexpected exceptions go
 * through retry, which puts the message back at the head of the queue and pauses the sending
 * thread for the retry interval. The retryTimes counter is carried across messages and only reset
 * by a success, an unrecoverable failure or a sent alarm, so it tracks consecutive retries.
 */
package com.ralvalor.rcs.sc.client.core.producer;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ralvalor.platform.cacheableQueue.CacheableQueue;
import com.ralvalor.platform.util.json.JSONException;
import com.ralvalor.platform.util.json.JSONUtil;
import com.ralvalor.rcs.sc.alarm.AlarmHelper;
import com.ralvalor.rcs.sc.client.api.ScClientAPI;
import com.ralvalor.rcs.sc.client.core.config.node.ScServerNode;
import com.ralvalor.rcs.sc.core.bean.Message;
import com.ralvalor.rcs.sc.core.bean.MessageResponse;
import com.ralvalor.rcs.sc.remoting.api.RemotingAPI;
import com.ralvalor.rcs.sc.remoting.protocol.RemotingData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SendMessageAsync implements Runnable {
	private Logger logger = LoggerFactory.getLogger(getClass());

	private CacheableQueue<Message> queue;
	// 重试间隔5秒
	private final int retryInterval = 5000;
	// 重试次数阈值,超过24次发送告警邮件
	private final int retryCount = 24;
	// 记录已经重试次数
	protected int retryTimes = 0;

	private ScServerNode server;

	public SendMessageAsync(CacheableQueue<Message> queue, ScServerNode scServer) {
		this.queue = queue;
		this.server = scServer;
	}

	@Override
	public void run() {
		String scServerId = server.getId();
		Message message = null;

		// Every exception is caught inside the loop, so the loop never ends by itself; if take
		// fails, message is still null and nothing is requeued.
		while (true) {
            try {
                // Cleared first, so a take that throws does not send the last message again.
                message = null;
                message = queue.take();
                if (null != message) {
                    RemotingData response = RemotingAPI.sendData(server.getAddr(), server.getPort(),
                            JSONUtil.toJSONBytes(message));

                    // A null response is neither a success nor a failure here: retryTimes is left
                    // unchanged and the message is not requeued.
                    if (null != response) {
                        MessageResponse msgResp =
                                JSONUtil.toJavaBean(response.getContent(), new TypeReference<MessageResponse>() {});
                        if (msgResp.isSuccess()) {
                            // Resetting here means the alarm threshold counts only retries in a
                            // row.
                            retryTimes = 0;
                        } else {
                            if (msgResp.isRecoverable()) {
                                logger.error("发送消息到SC\"{}\"失败，但可以重新发送，返回的结果为：{}", scServerId, msgResp.getReason());
                                retry(message);
                            }
                            else {
                                ScClientAPI.logUnrecoverableMsg(this.server, message, msgResp.getReason());
                                logger.error("发送消息到SC\"{}\"失败且不可重新发送，返回的结果为：{}", scServerId, msgResp.getReason());
                                retryTimes = 0;
                            }
                        }
                    }

                    logger.debug("主题为{}的消息{}发送成功", message.getTopicId(), message.getMsgId());
                }
            } catch (JSONException e) {
                ScClientAPI.logUnrecoverableMsg(this.server, message, e);
                logger.error("发送消息到SC\"" + scServerId + "\"失败且不可重新发送", e);
            }catch (Throwable t) {
                if (null != message) {
                    logger.error("发送消息到SC\"" + scServerId + "\"失败，尝试重新发送", t);
                    retry(message);
                }
            }
        }
	}

	private void retry(Message message) {
		try {
			// 重新放到队列头部
			queue.put4FirstTaking(message);
			// 若重试次数超过阀值，发送告警邮件
			if (retryTimes++ >= retryCount) {
				AlarmHelper.sendAlarmEmail("告警内容：生产者发送消息到SC\"" + server.getId() + "\"失败");
				retryTimes = 0;
			}
		} catch (Throwable e) {
			// If requeueing fails, the message is recorded as unrecoverable, but the pause below
			// still runs.
			String msg = String.format("主题为\"%s\"的消息\"%s\"重新放回路由队列失败", message.getTopicId(), message.getMsgId());
			ScClientAPI.logUnrecoverableMsg(this.server, message, new Exception(msg, e));
			logger.error(msg, e);
		}
		// 暂停后继续重试
		try {
			// Blocks this sending thread, so the message just put back at the head is not taken
			// again for five seconds.
			Thread.sleep(retryInterval);
		} catch (Throwable e) {
			logger.warn("消息重试时线程休眠失败");
		}
	}
}
