package com.ralvalor.rcs.sc.server.process;

import com.ralvalor.rcs.sc.core.bean.Message;
import com.ralvalor.rcs.sc.server.exception.MessageProcessException;

/**
 * 订阅消息校验器接口
 */
public interface MessageVerifier {

    /**
     * 校验订阅消息
     * @throws com.ralvalor.rcs.sc.server.exception.MessageProcessException 当消息校验失败时抛出该异常
     */
    public void verify(Message message) throws MessageProcessException;

    /**
     * 获取消息校验顺序
     * @return
     */
    public int getOrder();
}
