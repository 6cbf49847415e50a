/*
 * Read-only view of the settings a server is built from: the context path, the webapp directory or
 * war, the port, the descriptors and free-form options.
 */
package com.ralvalor.server;

import java.util.Map;

public interface Configuration {
	
	public  String getContextPath();

	/**
	 * 获取webapp工程路径
	 */
	public  String getWebapp();
	
	/**
	 * 监听端口
	 */
	public  int getPort();	
	public  String getWebXml();

	/**
	 * 获取部署的war文件路径,war为空时使用webapp目录
	 */
	public String getWar();

	public String getServerXml();

	public Map<String, Object> getOptions();
}
