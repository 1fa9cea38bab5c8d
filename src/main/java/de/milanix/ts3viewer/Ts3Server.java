/*
 * Holds one saved server's alias, host, query port and server port, all fixed at construction, for
 * MainActivity to read.
 */
package de.milanix.ts3viewer;

public class Ts3Server {
	private String alias;
	private String host;
	private int queryPort;
	private int serverPort;
	
	/**
	 * An empty alias is replaced by the host; alias must not be null, since isEmpty is called on
	 * it.
	 */
	public Ts3Server(String alias, String host, int queryPort, int serverPort) {
		this.alias = (alias.isEmpty()) ? host : alias;
		this.host = host;
		this.queryPort = queryPort;
		this.serverPort = serverPort;
	}
	
	public String getAlias() {
		return this.alias;
	}
	
	public String getHost() {
		return this.host;
	}
	
	public int getQueryPort() {
		return this.queryPort;
	}
	
	public int getServerPort() {
		return this.serverPort;
	}
}
