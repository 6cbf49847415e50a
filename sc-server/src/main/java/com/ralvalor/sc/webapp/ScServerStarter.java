/*
 * Command-line entry point that starts the web application in embedded Jetty, with an optional
 * webapp path and HTTP port.
 */
package com.ralvalor.sc.webapp;

import com.ralvalor.server.jetty.JettyConfiguration;
import com.ralvalor.server.jetty.JettyServer;

/**
 * <p>Description: 订阅中心启动入口：在内嵌Jetty中启动订阅中心web应用</p>
 * 参数：[web应用目录或war文件，默认src/main/webapp] [HTTP端口，默认8080]
 */
public class ScServerStarter {

    public static void main(String[] args) {
        String webapp = args.length > 0 ? args[0] : "src/main/webapp";
        // A non-numeric second argument makes parseInt throw before Jetty is configured.
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        JettyServer.configurate(new JettyConfiguration(webapp, port)).start();
    }
}
