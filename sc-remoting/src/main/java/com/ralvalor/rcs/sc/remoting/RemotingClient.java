package com.ralvalor.rcs.sc.remoting;

import com.ralvalor.rcs.sc.remoting.exception.RemotingConnectException;
import com.ralvalor.rcs.sc.remoting.exception.RemotingSendRequestException;
import com.ralvalor.rcs.sc.remoting.exception.RemotingTimeoutException;
import com.ralvalor.rcs.sc.remoting.protocol.RemotingData;

/**
 * <p>Title: RemotingClient</p>
 * <p>Description: 网络远端代理</p>
 *
 */

public interface RemotingClient {
    /**
     *  发送数据
     *  但是不获取回应结果
     * @param ipAddress 远端远端IP地址
     * @param port 远端端口号
     * @param requestData 请求数据
     * @param sendRequestTime 请求远端的超时时间
     * @throws RemotingSendRequestException 请求远端异常
     * @throws RemotingTimeoutException 请求远端超时
     * @throws InterruptedException 发送过程中被中断
     * @throws RemotingConnectException 连接远端异常
     */
    void syncSend(final String ipAddress, int port, byte[] requestData, final long sendRequestTime)
            throws RemotingSendRequestException, RemotingTimeoutException, InterruptedException, RemotingConnectException;

    /**
     *  发送数据
     *  并且获取回应结果
     * @param ipAddress 远端远端IP地址
     * @param port 远端端口号
     * @param requestData 请求数据
     * @param sendRequestTime 请求远端的超时时间
     * @return 回应数据
     * @throws RemotingSendRequestException 请求远端异常
     * @throws RemotingTimeoutException 请求远端超时
     * @throws InterruptedException 发送过程中被中断
     * @throws RemotingConnectException 连接远端异常
     */
    RemotingData syncSendWithResponse(final String ipAddress, int port, byte[] requestData, final long sendRequestTime)
            throws RemotingSendRequestException, RemotingTimeoutException, InterruptedException, RemotingConnectException;
}
