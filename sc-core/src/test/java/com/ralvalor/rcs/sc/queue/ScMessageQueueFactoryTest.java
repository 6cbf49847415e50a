/*
 * Tests that the factory returns one queue per name and directory, and that a new queue instance
 * over the same directory restores the pending messages, in order, from the on-disk cache.
 */
package com.ralvalor.rcs.sc.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.ralvalor.platform.cacheableQueue.CacheableQueue;
import com.ralvalor.rcs.sc.core.bean.Message;
import com.ralvalor.rcs.sc.queue.config.QueueNode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ScMessageQueueFactoryTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static Message message(String msgId) {
        Message message = new Message();
        message.setMsgId(msgId);
        message.setTopicId("topic");
        message.setContent("content of " + msgId);
        return message;
    }

    @Test
    public void queuedMessagesComeBackInOrderAfterARestart() throws Exception {
        QueueNode node = new QueueNode();
        node.setCachePath(folder.getRoot().getPath());
        CacheableQueue<Message> queue = ScMessageQueueFactory.getQueue("consumerA", node);
        assertSame(queue, ScMessageQueueFactory.getQueue("consumerA", node));
        queue.recover();
        queue.put(message("m1"));
        queue.put(message("m2"));
        queue.put(message("m3"));
        assertEquals("m1", queue.take().getMsgId());
        // Places m0 ahead of m2 and m3, so it is the first taken after the restart, while the
        // already taken m1 does not come back.
        queue.put4FirstTaking(message("m0"));

        // Built directly rather than through the factory, which would return the cached instance,
        // so the messages must come from the files in the cache directory.
        CacheableQueue<Message> restarted = new CacheableQueue<>("consumerA", node.getCachePath(), Message.class);
        restarted.recover();
        assertEquals("m0", restarted.take().getMsgId());
        Message m2 = restarted.take();
        assertEquals("m2", m2.getMsgId());
        assertEquals("content of m2", m2.getContent());
        assertEquals("m3", restarted.take().getMsgId());
        // With the queue drained, take returns null here instead of blocking.
        assertNull(restarted.take());
    }
}
