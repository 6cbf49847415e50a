/*
 * Sends messages to configured servers, chosen by server id, and builds message ids. sendMessage
 * looks up the server and checks its addr and appId. It fills in a blank msgId, sets the producer
 * to the server's appId, sends the JSON bytes through RemotingAPI and reads the reply as a
 * MessageResponse. JSON, interrupt, connect and timeout failures are rethrown as
 * RemotingSendRequestException. The server map is stored as passed in and is only read here.
 */
package com.ralvalor.rcs.sc.client.core.producer;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ralvalor.platform.util.json.JSONException;
import com.ralvalor.platform.util.json.JSONUtil;
import com.ralvalor.rcs.sc.client.core.config.node.ScServerNode;
import com.ralvalor.rcs.sc.core.bean.Message;
import com.ralvalor.rcs.sc.core.bean.MessageResponse;
import com.ralvalor.rcs.sc.core.exception.UnrecoverableException;
import com.ralvalor.rcs.sc.remoting.api.RemotingAPI;
import com.ralvalor.rcs.sc.remoting.exception.RemotingConnectException;
import com.ralvalor.rcs.sc.remoting.exception.RemotingSendRequestException;
import com.ralvalor.rcs.sc.remoting.exception.RemotingTimeoutException;
import com.ralvalor.rcs.sc.remoting.protocol.RemotingData;

import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Producer {
    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Keyed by the server id from the configuration; a missing key is how an unknown id is
     * detected.
     */
    private final Map<String, ScServerNode> scServers;

    public Producer(Map<String, ScServerNode> scServers) {
        this.scServers = scServers;
    }

    public String calculateMsgId(String serverId) throws UnrecoverableException {
        if (!scServers.containsKey(serverId)) {
            throw UnrecoverableException.create("获取消息标识失败：订阅中心服务标识\"" + serverId + "\"对应的信息不存在");
        }

        // The id is the appId, an underscore, then the random UUID's 32 hex digits with its four
        // hyphens removed; for appId "app1" that is "app1_" plus 32 characters, 37 in all.
        return scServers.get(serverId).getAppId() + "_" + UUID.randomUUID().toString().replaceAll("-", "");
    }

    /**
     * 发送消息
     *
     * @param scServerId 订阅中心服务标识，在生产者配置文件中指定
     * @param message    要发送的消息
     * @throws UnrecoverableException       订阅中心服务标识对应的信息不存在
     * @throws IllegalArgumentException     订阅中心信息内部字段缺失
     * @throws RemotingSendRequestException 发送过程中的网络异常及json处理异常时
     */
    public void sendMessage(String scServerId, Message message)
            throws UnrecoverableException, RemotingSendRequestException, IllegalArgumentException {
        ScServerNode server = scServers.get(scServerId);

        if (server == null) {
            throw UnrecoverableException.create("消息发送失败：未找到\"" + scServerId + "\"对应的订阅中心服务信息");
        }

        // addr is checked before appId, so a server missing both reports only the missing addr.
        if (StringUtils.isBlank(server.getAddr())) {
            throw new IllegalArgumentException("消息发送失败：\"" + scServerId + "\"对应的订阅中心服务信息中缺少addr");
        } else if (StringUtils.isBlank(server.getAppId())) {
            throw new IllegalArgumentException("消息发送失败：\"" + scServerId + "\"对应的订阅中心服务信息中缺少appId(生产者标识)");
        }

        // 未设置消息标识则自动计算
        if (StringUtils.isBlank(message.getMsgId())) {
            message.setMsgId(calculateMsgId(scServerId));
        }

        try {
            // Overwrites any producer value the caller set with this server's appId.
            message.setProducer(server.getAppId());

            RemotingData response =
                    RemotingAPI.sendData(server.getAddr(), server.getPort(), JSONUtil.toJSONBytes(message));

            MessageResponse msgResp = JSONUtil
                    .toJavaBean(response.getContent(), new TypeReference<MessageResponse>() {});

            // A reply that parses but reports failure becomes an exception carrying the server's
            // reason.
            if (!msgResp.isSuccess()) {
                throw new RemotingSendRequestException("消息发送失败：" + msgResp.getReason());
            }

            logger.debug("主题为{}的消息{}发送成功", message.getTopicId(), message.getMsgId());
        } catch (JSONException e) {
            throw new RemotingSendRequestException("消息发送失败：json处理失败", e);
        } catch (InterruptedException e) {
            throw new RemotingSendRequestException("消息发送失败：线程中断异常", e);
        } catch (RemotingConnectException e) {
            throw new RemotingSendRequestException("消息发送失败：连接服务端失败", e);
        } catch (RemotingTimeoutException e) {
            throw new RemotingSendRequestException("消息发送失败：等待服务端返回响应数据超时", e);
        }
    }
}
