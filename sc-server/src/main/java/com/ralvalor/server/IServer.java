/*
 * Lifecycle of a server: start brings it up and stop shuts it down.
 */
package com.ralvalor.server;

public interface IServer {
	public void start();
	public void stop();
}
