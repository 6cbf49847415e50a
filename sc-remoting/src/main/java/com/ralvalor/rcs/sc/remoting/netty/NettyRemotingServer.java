/*
 * Runs a Netty TCP server on a configured address and port. It decodes each incoming frame into
 * RemotingData, hands it to the configured callback, and writes back the callback's reply when the
 * request asks for one. start builds a fresh bootstrap and two event loop groups on every call,
 * and marks the server running only after the bind succeeds. shutdown stops both groups and clears
 * them, and isRunning reports the flag the two maintain. start itself does not look at that flag,
 * so RemotingAPI checks isRunning before calling it.
 */
package com.ralvalor.rcs.sc.remoting.netty;

import com.ralvalor.rcs.sc.remoting.RemotingServer;
import com.ralvalor.rcs.sc.remoting.common.RemotingUtil;
import com.ralvalor.rcs.sc.remoting.protocol.RemotingData;
import com.ralvalor.rcs.sc.remoting.protocol.RemotingDecoder;
import com.ralvalor.rcs.sc.remoting.protocol.RemotingEncoder;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelHandlerAdapter;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;

import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Title: NettyRemotingServer</p>
 * <p>Description: 网络监听服务</p>
 *
 */

public class NettyRemotingServer implements RemotingServer {

    private static final Logger logger = LoggerFactory.getLogger(NettyRemotingServer.class);

    /**
     * <code>config</code> netty的配置
     */
    private final NettyServerConfig config;
    /**
     * <code>serverBootstrap</code> netty启动服务器
     */
    private ServerBootstrap serverBootstrap;
    /**
     * <code>bossGroup</code> netty线程组
     */
    private EventLoopGroup bossGroup;
    /**
     * <code>workerGroup</code> netty连接处理线程组
     */
    private EventLoopGroup workerGroup;

    /**
     * Set only by start after a successful bind, and cleared only by shutdown after both groups
     * terminate.
     */
    private boolean running = false;

    public NettyRemotingServer(NettyServerConfig config) {
        this.config = config;
    }

    /**
     * 启动服务
     * @throws InterruptedException 服务启动被中断
     */
    public void start() throws InterruptedException {
        // Clearing the flag first means a start that fails at bind leaves the server reported as
        // not running.
        running = false;
        serverBootstrap = new ServerBootstrap();
        bossGroup = new NioEventLoopGroup();
        workerGroup = new NioEventLoopGroup();
        serverBootstrap.group(bossGroup, workerGroup)
                .channel(NioServerSocketChannel.class)
                .localAddress(new InetSocketAddress(config.getListenAddr(), config.getListenPort()))
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) throws Exception {
                        // Each accepted channel gets its own decoder, encoder, handler and
                        // exception handler. Inbound frames pass through the decoder and then the
                        // handler, and a reply written to the channel travels back out through the
                        // encoder.
                        ch.pipeline().addLast(new RemotingDecoder(),
                                new RemotingEncoder(),
                                new SimpleChannelInboundHandler<RemotingData>() {
                                    @Override
                                    protected void messageReceived(ChannelHandlerContext ctx, RemotingData request) throws Exception {
                                        // With no callback configured, every message is dropped
                                        // without a reply.
                                        if (null != config.getCallback()) {
                                            if (request.isRequireReply()) {
                                                RemotingData response = config.getCallback().callWithResponse(request);
                                                if (response != null) {
                                                    // The reply carries the request's opaque id so the
                                                    // sender can pair it with its request; a null reply
                                                    // sends nothing back.
                                                    response.setOpaque(request.getOpaque());
                                                    ctx.channel().writeAndFlush(response);
                                                }
                                            } else {
                                                config.getCallback().callWithoutResponse(request);
                                            }
                                        }
                                    }
                                },
                                new ChannelHandlerAdapter() {
                                    // Registered last so that exceptions from every handler before
                                    // it, the callback included, reach it; it closes the channel
                                    // after logging.
                                    @Override
                                    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
                                        String remoteAddress = RemotingUtil.parseChannelRemoteAddr(ctx.channel());
                                        logger.warn("NETTY SERVER PIPELINE: exceptionCaught {}", remoteAddress);
                                        logger.warn("NETTY SERVER PIPELINE: exceptionCaught exception.", cause);
                                        RemotingUtil.closeChannel(ctx.channel());
                                    }
                                });
                    }
                })
                .option(ChannelOption.SO_BACKLOG, 128)
                .childOption(ChannelOption.SO_KEEPALIVE, true);
        //这里绑定地址，即可以监听网卡，如果地址绑定出错，将抛出server异常
        try {
            // Blocks until the bind completes; a failed bind, for example on a port already in
            // use, surfaces here as an exception.
            serverBootstrap.bind().sync();
        } catch (Exception e) {
            // The groups are stopped here, as shutdown skips a server that is not running.
            bossGroup.shutdownGracefully();
            workerGroup.shutdownGracefully();
            throw e;
        }
        running = true;
        logger.info("netty server started");
    }

    /**
     * 关闭服务
     * @return 关闭服务是否成功
     */
    public boolean shutdown() {
        // A server that is not running needs no work and counts as shut down, which restartServer
        // relies on to start a stopped server.
        if (running){
            try {
                // shutdownGracefully only begins the stop; the waits below allow up to 20 seconds
                // per group, so this call can block for about 40 seconds.
                bossGroup.shutdownGracefully();
                workerGroup.shutdownGracefully();
                // A timeout is logged and returns false, with running left true.
                if (bossGroup.awaitTermination(20, TimeUnit.SECONDS) && workerGroup.awaitTermination(20, TimeUnit.SECONDS)) {
                    // start always builds new groups and a new bootstrap, so these references are
                    // no longer needed.
                    serverBootstrap = null;
                    bossGroup = null;
                    workerGroup = null;
                    running = false;
                    logger.info("netty server shutdown");
                } else {
                    logger.warn("netty server shutdown timeout");
                    return false;
                }
            } catch (Exception e) {
                // An exception, such as an interrupt while waiting, is logged and reported as
                // failure, with the fields and flag left as they were.
                logger.error("NettyRemotingServer shutdown exception, ", e);
                return false;
            }
        }
        return true;
    }

    /**
     * 服务是否在运行
     * @return 是否在运行
     */
    public boolean isRunning() {
        return running;
    }
}
