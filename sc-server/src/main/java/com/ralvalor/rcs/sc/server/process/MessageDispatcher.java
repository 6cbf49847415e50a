package com.ralvalor.rcs.sc.server.process;

import com.ralvalor.rcs.sc.core.bean.Message;
import com.ralvalor.rcs.sc.server.exception.MessageProcessException;

/**
 * 消息处理分发器
 */
public interface MessageDispatcher {

    /**
     * 消息处理分发
     * @param message
     * @throws MessageProcessException
     */
    public void dispatch(Message message) throws MessageProcessException;

    /**
     * 消息处理分发链执行顺序
     * @return
     */
    public int getOrder();
}
