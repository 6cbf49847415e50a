/*
 * Bean for one producer entry in the configuration, carrying only its application id.
 */
package com.ralvalor.rcs.sc.server.config.node;

/**
 * 发布消息的连接方
 */
public class ProducerNode {

    /**
     * 应用标识
     */
    private String appId;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
