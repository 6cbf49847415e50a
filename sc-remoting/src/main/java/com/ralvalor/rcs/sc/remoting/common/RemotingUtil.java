package com.ralvalor.rcs.sc.remoting.common;

import io.netty.channel.Channel;

import java.net.SocketAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Title: RemotingUtil</p>
 * <p>Description: 网络通道工具</p>
 */
public final class RemotingUtil {

    private static final Logger logger = LoggerFactory.getLogger(RemotingUtil.class);

    private RemotingUtil() {
    }

    /**
     * 获取通道远端地址
     * @param channel 通道
     * @return 远端地址，如"127.0.0.1:9100"；无远端地址时为空字符串
     */
    public static String parseChannelRemoteAddr(Channel channel) {
        // A null channel or one with no remote address gives an empty string.
        SocketAddress remote = null == channel ? null : channel.remoteAddress();
        if (null == remote) {
            return "";
        }
        String addr = remote.toString();
        // InetSocketAddress prints as "host/ip:port"; only "ip:port" is kept.
        return addr.substring(addr.lastIndexOf('/') + 1);
    }

    /**
     * 关闭通道
     * @param channel 通道
     */
    public static void closeChannel(Channel channel) {
        // The channel must not be null. The address is read before closing so the log shows where
        // the channel was connected.
        final String remoteAddr = parseChannelRemoteAddr(channel);
        // close() is asynchronous; the log line does not mean closing has finished.
        channel.close();
        logger.info("closeChannel: close the connection to remote address[{}]", remoteAddr);
    }
}
