/*
 * Holds the address and port this application listens on for messages the SC routes to it, filled
 * from the client config's consumer node.
 */
package com.ralvalor.rcs.sc.client.core.config.node;

/**
 * 消费者节点配置：本应用接收订阅中心消息的监听地址
 */
public class ConsumerNode {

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
