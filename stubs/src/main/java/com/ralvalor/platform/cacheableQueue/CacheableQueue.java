/*
 * Stand-in for the maker's platform library (com.ralvalor.platform), which can't be had:
 * a FIFO queue whose content is kept in step in a JSON file, <cacheDir>/<name>.json, so that a
 * queue of the same name and folder gets it back on recover() after a restart.
 */
package com.ralvalor.platform.cacheableQueue;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralvalor.platform.cacheableQueue.exception.QueueCacheAccessFailureException;
import com.ralvalor.platform.cacheableQueue.exception.UninitializedException;
import com.ralvalor.platform.cacheableQueue.exception.UnknownElementClassException;
import com.ralvalor.platform.util.json.JSONException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public class CacheableQueue<T> {

    private static final ObjectMapper mapper = new ObjectMapper();

    private final String name;
    private final File cacheFile;
    private final JavaType listType;
    private final LinkedBlockingDeque<T> elements = new LinkedBlockingDeque<>();
    private volatile boolean initialized = false;

    public CacheableQueue(String name, String cacheDir, Class<T> elementClass)
            throws UnknownElementClassException, QueueCacheAccessFailureException {
        if (null == elementClass) {
            throw new UnknownElementClassException("队列\"" + name + "\"的元素类型未知");
        }
        File dir = new File(cacheDir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new QueueCacheAccessFailureException("无法创建队列缓存目录" + dir.getAbsolutePath());
        }
        this.name = name;
        this.cacheFile = new File(dir, name + ".json");
        this.listType = mapper.getTypeFactory().constructCollectionType(List.class, elementClass);
    }

    /** Reloads what was cached for this queue, once, and marks the queue initialised. */
    public synchronized void recover() throws QueueCacheAccessFailureException, JSONException {
        if (initialized) {
            return;
        }
        if (cacheFile.isFile()) {
            try {
                List<T> cached = mapper.readValue(cacheFile, listType);
                elements.addAll(cached);
            } catch (JsonProcessingException e) {
                throw new JSONException(e);
            } catch (IOException e) {
                throw new QueueCacheAccessFailureException("读取队列缓存" + cacheFile + "失败：" + e.getMessage());
            }
        }
        initialized = true;
    }

    public synchronized void put(T element) throws UninitializedException, QueueCacheAccessFailureException, JSONException {
        checkInitialized();
        elements.addLast(element);
        save();
    }

    /** Puts the element at the head, so it is the next one taken. */
    public synchronized void put4FirstTaking(T element) throws UninitializedException, QueueCacheAccessFailureException, JSONException {
        checkInitialized();
        elements.addFirst(element);
        save();
    }

    /** Waits a short while for an element; null when the queue stays empty. */
    public T take() throws InterruptedException, QueueCacheAccessFailureException, JSONException {
        T element = elements.pollFirst(500, TimeUnit.MILLISECONDS);
        if (null != element) {
            synchronized (this) {
                save();
            }
        }
        return element;
    }

    private void checkInitialized() throws UninitializedException {
        if (!initialized) {
            throw new UninitializedException("队列\"" + name + "\"未初始化");
        }
    }

    private void save() throws QueueCacheAccessFailureException, JSONException {
        File temp = new File(cacheFile.getPath() + ".tmp");
        try {
            mapper.writeValue(temp, new ArrayList<>(elements));
            Files.move(temp.toPath(), cacheFile.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (JsonProcessingException e) {
            throw new JSONException(e);
        } catch (IOException e) {
            throw new QueueCacheAccessFailureException("写入队列缓存" + cacheFile + "失败：" + e.getMessage());
        }
    }
}
