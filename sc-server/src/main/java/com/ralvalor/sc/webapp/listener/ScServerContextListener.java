/*
 * Starts the subscription center when the web application starts and stops its listeners when the
 * application stops. The order matters: the configuration must be loaded before the processor and
 * router initialise, because the router reads its queue settings from it. The listener is started
 * last, so no message is accepted before both are ready.
 */
package com.ralvalor.sc.webapp.listener;

import com.ralvalor.rcs.sc.remoting.api.RemotingAPI;
import com.ralvalor.rcs.sc.server.config.ScServerConfigProxy;
import com.ralvalor.rcs.sc.server.config.node.ScServerNode;
import com.ralvalor.rcs.sc.server.process.MessageProcessor;
import com.ralvalor.rcs.sc.server.receive.ScServerRemotingServerCallback;
import com.ralvalor.rcs.sc.server.route.MessageRouter;

import java.io.InputStream;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Description: 订阅中心服务启动监听器</p>
 * 随web应用启动订阅中心：读取配置文件WEB-INF/sc-server.json，初始化消息处理器和消息路由器，并开始监听生产者的消息；
 * 随web应用停止关闭监听。
 */
public class ScServerContextListener implements ServletContextListener {

    private static final String CONFIG_FILE = "/WEB-INF/sc-server.json";

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Override
    public void contextInitialized(ServletContextEvent event) {
        // try-with-resources closes the configuration stream once loading is done.
        try (InputStream config = event.getServletContext().getResourceAsStream(CONFIG_FILE)) {
            ScServerConfigProxy.initScServerConfig(config);
            MessageProcessor.getInstance().init();
            MessageRouter.getInstance().init();
            ScServerNode server = ScServerConfigProxy.getScServer();
            RemotingAPI.startServer(server.getAddr(), server.getPort(), new ScServerRemotingServerCallback());
            logger.info("订阅中心服务启动成功，监听{}:{}", server.getAddr(), server.getPort());
        } catch (Exception e) {
            logger.error("订阅中心服务启动失败：" + e.getMessage(), e);
        }
    }

    @Override
    public void contextDestroyed(ServletContextEvent event) {
        // Stops every listener started through RemotingAPI in this JVM.
        RemotingAPI.shutdownServer();
    }
}
