package com.ralvalor.rcs.sc.client.core.consumer;

import com.ralvalor.rcs.sc.core.bean.Message;

/**
 * 接收消息处理回调接口
 *
 */
public interface MessageCallback {

    /**
     * 获取绑定的中心主题标识
     *
     * @return 绑定的中心主题标识
     */
    public String getTopicId();

    /**
     * 消息处理回调函数。<br>
     * 用户需要实现本方法来完成对消息的对应处理。
     *
     * @param message 消息实体
     * @return true-成功的处理了消息、false-处理消息失败
     */
    public boolean process(Message message);
}
