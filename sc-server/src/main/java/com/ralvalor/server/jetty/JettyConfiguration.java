/*
 * Jetty settings built from one path, which is either a webapp directory or a war file; the file
 * system decides which. Constructors without a context path derive it from the file name.
 * setDefaultServlet and setClassLoader also copy their values into the shared options map, under
 * the keys that JettyServer reads.
 */
package com.ralvalor.server.jetty;

import com.ralvalor.server.AbstractConfiguration;
import com.ralvalor.server.IServerException;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

public class JettyConfiguration extends AbstractConfiguration {

	private String defaultServlet="/";
    private ClassLoader classLoader;

	/**
	 * Jetty服务器配置类
	 * @param webapp 文件工程目录
	 * @param contextPath 监听上下文
	 * @param port 监听端口
	 */
	public JettyConfiguration(String webapp,String contextPath,int port){
		setPort(port);
		setContextPath(contextPath);
		// Anything that is not an existing directory, even a missing path, is treated as a war;
		// this constructor does no existence check.
		if(new File(webapp).isDirectory()){
			setWebapp(webapp);
		}else{
			setWar(webapp);
		}

	}
	public JettyConfiguration(String webapp,int port){
		File f = new File(webapp);
		if(!f.exists()){
			throw IServerException.get("文件\"{0}\"不存在,无法启动Jetty",webapp);
		}

		if(f.isDirectory()){
			setWebapp(webapp);
			setContextPath('/'+f.getName());
		}else{
			setWar(webapp);
			//按照war包命名启动服务器
			int dot = f.getName().lastIndexOf(".");
			// The last extension is dropped, so "/opt/shop.war" gives "/shop", and a name with no
			// dot is used whole.
			setContextPath('/'+(dot >= 0 ? f.getName().substring(0, dot) : f.getName()));
		}
		setPort(port);

	}
	public JettyConfiguration(String webapp){
		this(webapp,DEFAULT_PORT);
	}
	public JettyConfiguration(String webapp,String contextPath){
		this(webapp,contextPath,DEFAULT_PORT);
	}

	public JettyConfiguration setDefaultServlet(String target){
		if(StringUtils.isNotBlank(target)){
			this.defaultServlet = target;
			this.getOptions().put("org.mortbay.jetty.servlet.DefaultServlet",target);
		}
		return this;
	}
	public String getDefaultServlet(){
		return
				this.defaultServlet ;
	}

    public ClassLoader getClassLoader() {
        return classLoader;
    }

    public JettyConfiguration setClassLoader(ClassLoader classLoader) {
        if(classLoader != null){
            this.classLoader = classLoader;
        }else{
            // Passing null falls back to the calling thread's context class loader, so the option
            // is never stored as null.
            this.classLoader = Thread.currentThread().getContextClassLoader();
        }
        this.getOptions().put("classLoader",this.classLoader);
        return this;
    }
}
