/*
 * Sends byte payloads to remote hosts over Netty, keeping one cached connection per address and
 * port and opening a new one when the cached one is no longer active. Every send goes the same
 * way: getChannel supplies the channel, the bytes are wrapped in a RemotingData request, and write
 * waits a bounded time for the write to finish. When a reply is wanted, the caller first registers
 * a one-slot queue in responseTable under the request's opaque. The inbound handler on the I/O
 * thread places the matching response into that queue, and the caller polls it and then removes
 * the entry.
 */
package com.ralvalor.rcs.sc.remoting.netty;

import com.ralvalor.rcs.sc.remoting.RemotingClient;
import com.ralvalor.rcs.sc.remoting.common.RemotingUtil;
import com.ralvalor.rcs.sc.remoting.exception.RemotingConnectException;
import com.ralvalor.rcs.sc.remoting.exception.RemotingSendRequestException;
import com.ralvalor.rcs.sc.remoting.exception.RemotingTimeoutException;
import com.ralvalor.rcs.sc.remoting.protocol.RemotingData;
import com.ralvalor.rcs.sc.remoting.protocol.RemotingDecoder;
import com.ralvalor.rcs.sc.remoting.protocol.RemotingEncoder;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Title: NettyRemotingClient</p>
 * <p>Description: 网络远端代理，按需连接远端，连接断开后重新连接，按opaque匹配请求与回应</p>
 *
 */
public class NettyRemotingClient implements RemotingClient {

    private static final Logger logger = LoggerFactory.getLogger(NettyRemotingClient.class);

    /**
     * <code>bootstrap</code> netty客户端启动器
     */
    private final Bootstrap bootstrap = new Bootstrap();
    /**
     * <code>channelTable</code> 按"addr:port"保存的连接
     */
    private final Map<String, Channel> channelTable = new ConcurrentHashMap<>();
    /**
     * <code>responseTable</code> 按opaque保存等待回应的请求
     */
    private final Map<Integer, BlockingQueue<RemotingData>> responseTable = new ConcurrentHashMap<>();

    /**
     * Builds the shared bootstrap once. Every connection that getChannel opens later uses this
     * one-thread NIO group and the same pipeline, and the configured connect timeout limits each
     * connect attempt.
     */
    public NettyRemotingClient(NettyClientConfig config) {
        bootstrap.group(new NioEventLoopGroup(1))
                .channel(NioSocketChannel.class)
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, config.getConnectTimeoutMillis())
                .handler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) throws Exception {
                        // Inbound bytes pass through RemotingDecoder and then the response
                        // handler. RemotingData written by the client passes outward through
                        // RemotingEncoder only, because the other two handlers handle inbound
                        // data.
                        ch.pipeline().addLast(new RemotingDecoder(),
                                new RemotingEncoder(),
                                new SimpleChannelInboundHandler<RemotingData>() {
                                    @Override
                                    protected void messageReceived(ChannelHandlerContext ctx, RemotingData response) throws Exception {
                                        // This runs on the I/O thread. A response with no entry
                                        // here means no caller has that opaque registered, for
                                        // example because its caller already timed out and removed
                                        // it.
                                        BlockingQueue<RemotingData> waiting = responseTable.get(response.getOpaque());
                                        if (null != waiting) {
                                            // offer never blocks the I/O thread. The queue holds a
                                            // single element, so a second response with the same
                                            // opaque is dropped while the first one is still
                                            // unread.
                                            waiting.offer(response);
                                        } else {
                                            logger.warn("收到无请求对应的回应，opaque={}", response.getOpaque());
                                        }
                                    }
                                });
                    }
                });
    }

    @Override
    public void syncSend(String ipAddress, int port, byte[] requestData, long sendRequestTime)
            throws RemotingSendRequestException, RemotingTimeoutException, InterruptedException, RemotingConnectException {
        // No queue is registered here, so any response the remote end might still send for this
        // request is only logged as unmatched.
        write(getChannel(ipAddress, port), RemotingData.createRequest(false, requestData), sendRequestTime);
    }

    @Override
    public RemotingData syncSendWithResponse(String ipAddress, int port, byte[] requestData, long sendRequestTime)
            throws RemotingSendRequestException, RemotingTimeoutException, InterruptedException, RemotingConnectException {
        // The channel is obtained before the entry is registered, so a connect failure leaves
        // nothing behind in responseTable.
        Channel channel = getChannel(ipAddress, port);
        RemotingData request = RemotingData.createRequest(true, requestData);
        BlockingQueue<RemotingData> waiting = new LinkedBlockingQueue<>(1);
        // The entry is registered before the write so that a reply arriving very quickly still
        // finds its queue.
        responseTable.put(request.getOpaque(), waiting);
        try {
            write(channel, request, sendRequestTime);
            // This wait starts only after the write has finished, so a call can take up to twice
            // sendRequestTime after connecting; with 5000 that is up to 10 s.
            RemotingData response = waiting.poll(sendRequestTime, TimeUnit.MILLISECONDS);
            if (null == response) {
                throw new RemotingTimeoutException("等待远端" + ipAddress + ":" + port + "回应超时（" + sendRequestTime + "毫秒）");
            }
            return response;
        } finally {
            // This runs on reply, timeout and failure alike, so finished calls leave no entries
            // behind; a reply arriving after this point is only logged.
            responseTable.remove(request.getOpaque());
        }
    }

    /**
     * Waits up to sendRequestTime milliseconds for the write. A timeout leaves the channel open. A
     * failed write closes the channel, so the next getChannel finds it inactive and reconnects.
     */
    private void write(Channel channel, RemotingData request, long sendRequestTime)
            throws RemotingSendRequestException, RemotingTimeoutException, InterruptedException {
        ChannelFuture future = channel.writeAndFlush(request);
        if (!future.await(sendRequestTime)) {
            throw new RemotingTimeoutException("发送数据到远端" + RemotingUtil.parseChannelRemoteAddr(channel) + "超时");
        }
        if (!future.isSuccess()) {
            RemotingUtil.closeChannel(channel);
            throw new RemotingSendRequestException("发送数据到远端" + RemotingUtil.parseChannelRemoteAddr(channel) + "失败", future.cause());
        }
    }

    /**
     * 获取到远端的连接，没有可用连接时重新连接
     */
    private synchronized Channel getChannel(String ipAddress, int port) throws RemotingConnectException, InterruptedException {
        String addrPort = ipAddress + ":" + port;
        Channel channel = channelTable.get(addrPort);
        if (null != channel && channel.isActive()) {
            return channel;
        }
        // await itself has no limit; the CONNECT_TIMEOUT_MILLIS option set in the constructor ends
        // a connect attempt that hangs.
        ChannelFuture future = bootstrap.connect(ipAddress, port).await();
        if (!future.isSuccess()) {
            throw new RemotingConnectException("连接远端" + addrPort + "失败", future.cause());
        }
        // Overwrites any inactive channel stored under the same key.
        channelTable.put(addrPort, future.channel());
        return future.channel();
    }
}
