/*
 * Runs one web application on an embedded Jetty server that the constructor builds entirely from a
 * Configuration. One connector listens on the configured port, and a single WebAppContext serves
 * the context path. That context takes its defaults descriptor, an optional default servlet
 * mapping and an optional class loader from the configuration and its options map. The application
 * comes from the war when one is set, otherwise from the webapp directory plus its web.xml. start
 * blocks the caller until the server stops, and stop both stops and destroys it; failures in
 * either surface as IServerException.
 */
package com.ralvalor.server.jetty;

import com.ralvalor.server.Configuration;
import com.ralvalor.server.IServer;
import com.ralvalor.server.IServerException;

import java.io.File;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ContextHandler;
import org.eclipse.jetty.server.nio.SelectChannelConnector;
import org.eclipse.jetty.servlet.ServletHandler;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.WebAppContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JettyServer implements IServer {
	Logger logger = LoggerFactory.getLogger(getClass());

	private final Server server;
	private final Configuration configuration;

	public JettyServer(Configuration configuration) {
		this.configuration =configuration;
		Connector connector = new SelectChannelConnector();
		connector.setPort(configuration.getPort());

		// The configuration field must already be set here, because buildContextHandler reads it.
		ContextHandler webContext  =buildContextHandler();

		server = new Server();
		server.setConnectors(new Connector[] {connector});
		server.setHandler(webContext);
		// With this set, Jetty also stops the server from a JVM shutdown hook.
		server.setStopAtShutdown(true);		
	}

	private ContextHandler buildContextHandler(){
		WebAppContext context = new WebAppContext();
		context.setContextPath(configuration.getContextPath());
		if(StringUtils.isNotBlank(configuration.getServerXml())) {
			context.setDefaultsDescriptor(configuration.getServerXml());
		}
		logger.debug("Jetty配置文件:{}",context.getDefaultsDescriptor());
		// This option is present only after JettyConfiguration.setDefaultServlet was called with a
		// non-blank value.
		String defaultServlet =(String) configuration.getOptions().get("org.mortbay.jetty.servlet.DefaultServlet");
		if(defaultServlet!= null){
			ServletHandler servletHandler = new ServletHandler();
			servletHandler.addServletWithMapping("org.eclipse.jetty.servlet.DefaultServlet", defaultServlet);
			context.setHandler(servletHandler);
			logger.debug("设置org.mortbay.jetty.servlet.DefaultServlet:{}",defaultServlet);
		}

        ClassLoader classLoader = (ClassLoader)configuration.getOptions().get("classLoader");
        if(classLoader != null){
            context.setClassLoader(classLoader);
            logger.debug("设置ClassLoader:{}",classLoader);
        }
		
		if(StringUtils.isBlank(configuration.getWar())){
			logger.debug("设置普通文件工程:{}", configuration.getWebapp());
			Resource resource = new ResourceCollection(configuration.getWebapp());
			context.setBaseResource(resource);
			// The default "/WEB-INF/web.xml" is absolute on Unix-like systems too, so a path that
			// names a file inside the webapp is taken from there.
			if(new File(configuration.getWebXml()).isAbsolute() && !new File(configuration.getWebapp(), configuration.getWebXml()).isFile()){
				context.setDescriptor(configuration.getWebXml());
			}else{
				// When the descriptor is found inside the webapp, the path is joined by plain
				// concatenation, so with the defaults it becomes ".//WEB-INF/web.xml".
				context.setDescriptor(configuration.getWebapp()+configuration.getWebXml());
			}
		} else {
			logger.debug("部署War工程:{}", configuration.getWar());
			context.setWar(configuration.getWar());
		}
		return context;
	}
	
	public static JettyServer configurate(Configuration configuration){
		if(configuration == null){
			throw IServerException.get("configuration不能为null");
		}
		return new JettyServer(configuration);
	}
	
	@Override
	public void start(){
		try {
			server.start();
			logger.info("成功启动Jetty服务器:{}",server);
			// join waits until the server has stopped, so start does not return while the server
			// is running.
			server.join();
			
		} catch (Exception e){
			// The cause's message takes the place of {0}, and the cause itself is kept on the new
			// exception.
			throw IServerException.get("启动Jetty服务器错误{0}", e,e.getMessage());
		}		
	}

	@Override
	public void stop() {
		try {
			server.stop();
			server.destroy();
		} catch (Exception e) {
			throw IServerException.get("停止Jetty服务器错误{0}", e,e.getMessage());
		}
		
	}

}
