/*
 * Bean for the server section of the configuration: the address and port that the context listener
 * passes to RemotingAPI.startServer.
 */
package com.ralvalor.rcs.sc.server.config.node;

/**
 * 订阅中心服务网络定义
 */
public class ScServerNode {

    /**
     * 监听地址
     */
    private String addr;

    /**
     * 监听端口
     */
    private int port;

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
