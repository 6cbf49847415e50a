/*
 * Base for server settings, with defaults of context path "/", descriptor "/WEB-INF/web.xml", port
 * 888 and webapp "./", and with chained setters that return this. Most setters ignore blank input
 * and keep the current value, while setWar and setServerXml store anything, null included.
 */
package com.ralvalor.server;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractConfiguration implements Configuration{

	public static final int DEFAULT_PORT=888;
	private String contextPath="/";
	private String webXmlPath="/WEB-INF/web.xml";
	private int port=DEFAULT_PORT;
	private String webapp="./";

	private String war;
	private String serverXml;
	/**
	 * getOptions returns this map itself, so subclasses put extra settings here for the server to
	 * read.
	 */
	private Map<String, Object> options=new HashMap<String,Object>();
	
	@Override
	public String getContextPath() {
		return contextPath;
	}

	@Override
	public int getPort() {
		return port;
	}

	@Override
	public String getWebXml() {
		return webXmlPath;
	}
	public AbstractConfiguration setContextPath(String contextPath) {
		if(StringUtils.isNotBlank(contextPath)){
			// A missing leading slash is added, so "shop" becomes "/shop".
			this.contextPath = contextPath.startsWith("/") ?contextPath : "/"+contextPath ;
		}
		return this;
	}

	public AbstractConfiguration setWebXml(String web) {
		if(StringUtils.isNotBlank(web)){
			this.webXmlPath = web;
		}
		return this;
	}

	public  AbstractConfiguration setPort(int port){
		// Only ports 1 to 65534 are taken; 0 or 70000 leave the previous value, 888 by default.
		if(port>0 && port <65535){
			this.port = port;
		}
		return this;
	}

	@Override
	public  Map<String, Object> getOptions(){
		return this.options;
	}

	@Override
	public  String getWebapp(){
		return this.webapp;
	}
	public  AbstractConfiguration setWebapp(String file){
		if(StringUtils.isNotBlank(file)){
			this.webapp = file;
		}
		return this;
	}
	@Override
	public  String getWar(){
		return this.war;
	}
	public  AbstractConfiguration setWar(String war){
		this.war = war;
		return this;
	}

	@Override
	public String getServerXml() {
		return serverXml;
	}

	public AbstractConfiguration setServerXml(String serverXml) {
		this.serverXml = serverXml;
		return this;
	}
}
