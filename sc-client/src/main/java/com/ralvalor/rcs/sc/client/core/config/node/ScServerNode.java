/*
 * Holds one entry of the client config's scServers list: the id that sendMessage and reqMsgId look
 * up, where to connect, and the appId this application produces under.
 */
package com.ralvalor.rcs.sc.client.core.config.node;

/**
 * 订阅中心服务端节点配置
 */
public class ScServerNode {

    /**
     * 订阅中心服务标识
     */
    private String id;
    /**
     * 订阅中心服务地址
     */
    private String addr;
    /**
     * 订阅中心服务端口
     */
    private int port;
    /**
     * 本应用在该订阅中心的生产者标识
     */
    private String appId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    /**
     * The tests expect message ids made from this value, an underscore and 32 hex digits, and this
     * value as a sent message's producer.
     */
    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
