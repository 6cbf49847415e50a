/*
 * Stand-in for the maker's platform library (com.ralvalor.platform), which can't be had:
 * it keeps at most one live thread per (Runnable class, tag).
 */
package com.ralvalor.platform.singleton.thread;

import java.util.HashMap;
import java.util.Map;

public final class SingleThreadFactory {

    private static final Map<String, Thread> threads = new HashMap<>();

    private SingleThreadFactory() {
    }

    /**
     * Makes an instance of the class, calls its setTag(tag) and starts it in a thread of its own;
     * does nothing while the thread started for that class and tag is alive.
     */
    public static synchronized void run(Class<? extends Runnable> clazz, String tag) {
        String name = clazz.getName() + "-" + tag;
        Thread thread = threads.get(name);
        if (null != thread && thread.isAlive()) {
            return;
        }
        try {
            Runnable runnable = clazz.newInstance();
            clazz.getMethod("setTag", String.class).invoke(runnable, tag);
            thread = new Thread(runnable, name);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot start " + name, e);
        }
        thread.setDaemon(true);
        thread.start();
        threads.put(name, thread);
    }
}
