/*
 * Hands out one cached message queue per cache directory and queue name, creating it on first
 * request and returning the same instance afterwards.
 */
package com.ralvalor.rcs.sc.queue;

import com.ralvalor.platform.cacheableQueue.CacheableQueue;
import com.ralvalor.platform.cacheableQueue.exception.QueueCacheAccessFailureException;
import com.ralvalor.platform.cacheableQueue.exception.UnknownElementClassException;
import com.ralvalor.rcs.sc.core.bean.Message;
import com.ralvalor.rcs.sc.queue.config.QueueNode;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 订阅中心消息队列工厂，每个缓存目录下的每个队列名只有一个队列实例
 */
public final class ScMessageQueueFactory {

    /**
     * Keyed by the absolute path of cachePath joined with the name, e.g. /data/q and consumerA
     * give /data/q/consumerA, so relative and absolute forms of one directory share a queue.
     */
    private static final Map<String, CacheableQueue<Message>> queueTable = new ConcurrentHashMap<>();

    private ScMessageQueueFactory() {
    }

    /**
     * 获取队列，不存在时创建
     *
     * @param name      队列名
     * @param queueNode 消息队列配置
     * @return 队列
     * @throws UnknownElementClassException     队列元素类型未知
     * @throws QueueCacheAccessFailureException 队列缓存访问异常
     */
    public static synchronized CacheableQueue<Message> getQueue(String name, QueueNode queueNode)
            throws UnknownElementClassException, QueueCacheAccessFailureException {
        String key = new File(queueNode.getCachePath(), name).getAbsolutePath();
        CacheableQueue<Message> queue = queueTable.get(key);
        // The method is synchronized, so two first calls for one key cannot both build a queue; if
        // the constructor throws, nothing is stored and the next call tries again.
        if (null == queue) {
            // Returned without recover; the test calls recover itself before use.
            queue = new CacheableQueue<>(name, queueNode.getCachePath(), Message.class);
            queueTable.put(key, queue);
        }
        return queue;
    }
}
