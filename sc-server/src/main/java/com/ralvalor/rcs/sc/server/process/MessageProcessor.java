/*
 * Runs each incoming message through a verification chain, a duplicate check on its message id,
 * and a dispatch chain. init must be called on the single instance first: it finds verifier and
 * dispatcher classes in its own package, instantiates them and sorts each list by getOrder.
 * process then calls each verifier, drops a message whose id is already in msgIdCache, records the
 * id otherwise, and passes the message to each dispatcher in order.
 */
package com.ralvalor.rcs.sc.server.process;

import com.ralvalor.platform.scan.ClassScanUtil;
import com.ralvalor.rcs.sc.core.bean.Message;
import com.ralvalor.rcs.sc.core.exception.UnrecoverableException;
import com.ralvalor.rcs.sc.server.exception.MessageProcessException;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 订阅消息处理器
 */
public class MessageProcessor {

    /**
     * 单例
     */
    private final static MessageProcessor instance = new MessageProcessor();

    public final static MessageProcessor getInstance(){
        return instance;
    }

    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    private MessageProcessor(){

    }

    private List<MessageVerifier> verifiers = new LinkedList<MessageVerifier>();
    private List<MessageDispatcher> dispatchers = new LinkedList<MessageDispatcher>();

    /**
     * Created when the class loads, from ehcache.xml at the classpath root, which must define the
     * msgIdCache cache used for duplicate detection.
     */
    private final CacheManager cacheManager = CacheManager.create(MessageProcessor.class.getResourceAsStream("/ehcache.xml"));
    private final Ehcache msgIdCache = cacheManager.getEhcache("msgIdCache");

    /**
     * 初始化：扫描本包下的消息校验器和消息分发器并按顺序排序
     * @throws com.ralvalor.rcs.sc.core.exception.UnrecoverableException
     */
    public  void init() throws UnrecoverableException{
        String packageName = MessageProcessor.class.getPackage().getName();

        try {
            // getInterfaces lists only interfaces a class declares directly, so a class that gets
            // an interface through its superclass is not picked up. Each match needs an accessible
            // no-argument constructor, any failure aborts init, and each call appends to the lists
            // without clearing them.
            for(Class<?> clazz : ClassScanUtil.getClasses(packageName)){
                if(ArrayUtils.contains(clazz.getInterfaces(), MessageVerifier.class)){
                    verifiers.add((MessageVerifier) clazz.newInstance());
                }
                if(ArrayUtils.contains(clazz.getInterfaces(), MessageDispatcher.class)){
                    dispatchers.add((MessageDispatcher) clazz.newInstance());
                }
            }
        } catch (Exception e) {
            throw UnrecoverableException.create("消息处理器初始化失败",e);
        }

        // Verifiers are optional, but at least one dispatcher is required.
        if(CollectionUtils.isEmpty(dispatchers)){
            throw UnrecoverableException.create("消息处理器初始化失败：未找到实现了MessageDispatcher接口的消息分发器");
        }
        // Sorts ascending by getOrder. Collections.sort is stable, so equal orders keep scan
        // order; for example, orders 2, 1, 2 run as 1 and then the two 2s in the order they were
        // found.
        Collections.sort(verifiers, new Comparator<MessageVerifier>() {
            @Override
            public int compare(MessageVerifier o1, MessageVerifier o2) {
                if(o1.getOrder() < o2.getOrder()){
                    return -1;
                }else if(o1.getOrder() > o2.getOrder()){
                    return 1;
                }else{
                    return 0;
                }
            }
        });
        Collections.sort(dispatchers, new Comparator<MessageDispatcher>() {
            @Override
            public int compare(MessageDispatcher o1, MessageDispatcher o2) {
                if(o1.getOrder() < o2.getOrder()){
                    return -1;
                }else if(o1.getOrder() > o2.getOrder()){
                    return 1;
                }else{
                    return 0;
                }
            }
        });
    }

    /**
     * 处理订阅消息
     * @param message
     * @throws com.ralvalor.rcs.sc.core.exception.UnrecoverableException
     */
    public void process(Message message) throws UnrecoverableException, MessageProcessException{

        //消息校验
        for(MessageVerifier verifier : verifiers){
            // A verifier exception ends processing before the duplicate check, so the id of a
            // rejected message is not recorded.
            verifier.verify(message);
        }
        //消息重复处理
        Element element = msgIdCache.getQuiet(message.getMsgId());
        if(null != element){
            msgIdCache.flush();
            logger.debug("主题为{}的消息{}已经被接收并处理过",message.getTopicId(),message.getMsgId());
            return;
        }else{
            msgIdCache.flush();
           // The id is recorded before dispatching. If a dispatcher throws, the remaining
           // dispatchers are skipped, and a later message with the same id returns at the
           // duplicate check.
           msgIdCache.put(new Element(message.getMsgId(), message.getMsgId()));
        }

        //消息分发
        for(MessageDispatcher dispatcher : dispatchers){
            dispatcher.dispatch(message);
        }
    }
}
