package com.ralvalor.rcs.sc.remoting;

import com.ralvalor.rcs.sc.remoting.protocol.RemotingData;

/**
 * <p>Title: RemotingServerCallback</p>
 */
public interface RemotingServerCallback {
    /**
     *  调用远端执行并获取回应
     * @param requestData 请求数据
     * @return 回应数据
     */
    RemotingData callWithResponse(RemotingData requestData);

    /**
     *  调用远端执行
     *  不需要回应
     * @param requestData 请求数据
     */
    void callWithoutResponse(RemotingData requestData);
}
