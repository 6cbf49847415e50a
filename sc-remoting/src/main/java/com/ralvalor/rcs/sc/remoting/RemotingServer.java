package com.ralvalor.rcs.sc.remoting;

/**
 * <p>Title: RemotingServer</p>
 * <p>Description: 网络服务</p>
 *
 *
 */

public interface RemotingServer {
    /**
     * 启动网络监听服务
     * @throws InterruptedException interruption exception
     */
    void start() throws InterruptedException;

    /**
     * 关闭网络监听服务
     * @return 关闭是否成功
     */
    boolean shutdown();

    /**
     * 服务是否在运行
     * @return 是否在运行
     */
    boolean isRunning();
}
