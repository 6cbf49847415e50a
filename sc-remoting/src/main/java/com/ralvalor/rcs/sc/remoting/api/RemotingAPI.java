/*
 * Keeps one Netty server per listen address and port, and one Netty client per target address and
 * port, in static maps keyed as "addr:port". Server calls are serialized on the class monitor.
 * startServer and restartServer go through getAndCreateServer, which builds and registers a server
 * the first time a key is seen. The shutdown methods drop a key only after that server stops
 * successfully. sendData uses a separate lock, so creating a client never waits behind a server
 * start or shutdown.
 */
package com.ralvalor.rcs.sc.remoting.api;

import com.ralvalor.rcs.sc.remoting.RemotingClient;
import com.ralvalor.rcs.sc.remoting.RemotingServer;
import com.ralvalor.rcs.sc.remoting.RemotingServerCallback;
import com.ralvalor.rcs.sc.remoting.exception.RemotingConnectException;
import com.ralvalor.rcs.sc.remoting.exception.RemotingSendRequestException;
import com.ralvalor.rcs.sc.remoting.exception.RemotingTimeoutException;
import com.ralvalor.rcs.sc.remoting.netty.NettyClientConfig;
import com.ralvalor.rcs.sc.remoting.netty.NettyRemotingClient;
import com.ralvalor.rcs.sc.remoting.netty.NettyRemotingServer;
import com.ralvalor.rcs.sc.remoting.netty.NettyServerConfig;
import com.ralvalor.rcs.sc.remoting.protocol.RemotingData;

import java.net.BindException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>Title: RemotingAPI</p>
 *
 *
 */

public final class RemotingAPI {
    /**
     * Clients are only ever added here, never removed, so one stays cached for every target ever
     * used.
     */
    private static final Map<String, RemotingClient> clientTable = new ConcurrentHashMap<>(10);
    private static final Map<String, RemotingServer> serverTable = new ConcurrentHashMap<>(1);

    /**
     *  启动监听服务
     * @param listenAddr 局域网地址
     * @param listenPort 网络端口号
     * @param callback 命令回调
     * @throws InterruptedException 启动服务中被中断
     * @throws BindException 服务中绑定网卡失败，是因为地址端口被占用
     */
    public synchronized static void startServer(String listenAddr, final int listenPort, RemotingServerCallback callback) throws InterruptedException, BindException {
        // A server already in the table keeps the callback it was built with; the callback passed
        // now is used only when the key is new. If start throws, the server stays registered with
        // running false, so a later call retries the bind on the same object.
        RemotingServer server = getAndCreateServer(listenAddr, listenPort, callback);
        if (!server.isRunning()) {
            server.start();
        }
    }

    /**
     * 重启服务
     * @param listenAddr 局域网地址
     * @param listenPort 网络端口号
     * @param callback 命令回调
     * @throws InterruptedException 启动服务中被中断
     * @throws BindException 服务中绑定网卡失败，是因为地址端口被占用
     */
    public synchronized static void restartServer(String listenAddr, final int listenPort, RemotingServerCallback callback) throws InterruptedException, BindException {
        RemotingServer server = getAndCreateServer(listenAddr, listenPort, callback);
        // shutdown returns true for a server that is not running, so restarting a stopped server
        // simply starts it; a failed or timed-out shutdown skips the start.
        if (server.shutdown()) {
            server.start();
        }
    }

    /**
     *  关闭指定服务
     * @param listenAddr 局域网地址
     * @param listenPort 网络端口号
     */
    public synchronized static void shutdownServer(String listenAddr, final int listenPort) {
        RemotingServer server = serverTable.get(listenAddr + ":" + listenPort);
        if (null != server) {
            // A server whose shutdown fails stays in the table so a later call can try again.
            if (server.shutdown()) {
                serverTable.remove(listenAddr + ":" + listenPort);
            }
        }
    }

    /**
     * 关闭所有监听服务
     */
    public synchronized static void shutdownServer() {
        RemotingServer server = null;
        // Removing entries while iterating the key set is allowed because the map is a
        // ConcurrentHashMap.
        for (String addrPort : serverTable.keySet()) {
            server = serverTable.get(addrPort);
            if (null != server) {
                if (server.shutdown()) {
                    serverTable.remove(addrPort);
                }
            }
        }
    }

    private static RemotingServer getAndCreateServer(String listenAddr, final int listenPort, RemotingServerCallback callback) throws InterruptedException, BindException {
        RemotingServer server = serverTable.get(listenAddr + ":" + listenPort);
        if (null == server) {
            NettyServerConfig config = new NettyServerConfig();
            config.setListenAddr(listenAddr);
            config.setListenPort(listenPort);
            config.setCallback(callback);
            server = new NettyRemotingServer(config);
            serverTable.put(listenAddr + ":" + listenPort, server);
        }
        return server;
    }

    private static Object clientLock = new Object();

    /**
     *  发送数据
     *  以等待回复的形式，发送数据
     * @param targetAddr 目标地址
     * @param targetPort 目标端口号
     * @param data 数据
     * @return 远端回应的数据
     * @throws RemotingSendRequestException 发送数据异常
     * @throws RemotingTimeoutException 发送数据超时
     * @throws RemotingConnectException 连接远端失败
     * @throws InterruptedException 异常中断
     */
    public static RemotingData sendData(String targetAddr, final int targetPort, byte[] data) throws RemotingSendRequestException, RemotingTimeoutException, RemotingConnectException, InterruptedException {
        RemotingClient client = clientTable.get(targetAddr + ":" + targetPort);
        if (null == client) {
            // The first lookup keeps the lock off the common path. The second lookup, under the
            // lock, stops two threads racing on the same new key from each creating a client.
            synchronized (clientLock) {
                client = clientTable.get(targetAddr + ":" + targetPort);
                if (null == client) {
                    NettyClientConfig config = new NettyClientConfig();
                    client = new NettyRemotingClient(config);
                    clientTable.put(targetAddr + ":" + targetPort, client);
                }
            }
        }
        // Every call waits for a reply with a fixed timeout value of 5000, and new clients are
        // built from a default NettyClientConfig.
        return client.syncSendWithResponse(targetAddr, targetPort, data, 5 * 1000);
    }
}
