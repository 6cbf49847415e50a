/*
 * Mutable holder for the address, port and command callback of a listening remoting server, filled
 * through setters. Nothing here checks the values: until they are set, the port stays 0 and the
 * address and callback stay null.
 */
package com.ralvalor.rcs.sc.remoting.netty;

import com.ralvalor.rcs.sc.remoting.RemotingServerCallback;

/**
 * <p>Title: NettyServerConfig</p>
 * <p>Description: 网络监听服务的配置</p>
 */
public class NettyServerConfig {
    /**
     * <code>listenAddr</code> 监听地址
     */
    private String listenAddr;
    /**
     * <code>listenPort</code> 监听端口
     */
    private int listenPort;
    /**
     * <code>callback</code> 命令回调
     */
    private RemotingServerCallback callback;

    public String getListenAddr() {
        return listenAddr;
    }

    public void setListenAddr(String listenAddr) {
        this.listenAddr = listenAddr;
    }

    public int getListenPort() {
        return listenPort;
    }

    public void setListenPort(int listenPort) {
        this.listenPort = listenPort;
    }

    public RemotingServerCallback getCallback() {
        return callback;
    }

    public void setCallback(RemotingServerCallback callback) {
        this.callback = callback;
    }
}
