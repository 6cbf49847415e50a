/*
 * Holds the directory where cacheable message queues keep their data; the factory keys queues by
 * this path plus the queue name.
 */
package com.ralvalor.rcs.sc.queue.config;

/**
 * 消息队列配置
 */
public class QueueNode {

    /**
     * 队列缓存目录
     */
    private String cachePath;

    public String getCachePath() {
        return cachePath;
    }

    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }
}
