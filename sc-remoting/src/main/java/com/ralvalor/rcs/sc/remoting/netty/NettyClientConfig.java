/*
 * Holds settings for connecting to a remote end; the connect timeout is 3000 milliseconds.
 */
package com.ralvalor.rcs.sc.remoting.netty;

/**
 * <p>Title: NettyClientConfig</p>
 * <p>Description: 网络远端代理的配置</p>
 */
public class NettyClientConfig {
    /**
     * <code>connectTimeoutMillis</code> 连接远端的超时时间（毫秒）
     */
    private int connectTimeoutMillis = 3000;

    public int getConnectTimeoutMillis() {
        return connectTimeoutMillis;
    }
}
