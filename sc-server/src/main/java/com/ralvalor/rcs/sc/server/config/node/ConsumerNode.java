/*
 * Bean for one consumer entry in the server configuration: its application id, the address and
 * port that messages for it are sent to, and its subscribed tags. The getter returns the stored
 * tags array itself.
 */
package com.ralvalor.rcs.sc.server.config.node;

/**
 * 接收订阅消息的连接方
 */
public class ConsumerNode {

    /**
     * 应用标识
     */
    private String appId;

    /**
     * 接收消息的地址
     */
    private String addr;

    /**
     * 接收消息的端口
     */
    private int port;

    /**
     * 订阅的消息标签列表
     */
    private String[] tags;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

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

    public String[] getTags() {
        return tags;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }
}
