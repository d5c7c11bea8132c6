/*
 * Holds the proxy address, port, user and password that RESTClient.getInstance reads from
 * configuration.
 */
package zalmeno.dsd.core.http;

public class ProxyConfiguration
{
	private String addr;
	private Integer portno;
	private String user;
	private String pwd;

	public ProxyConfiguration(String addr, Integer portNo, String user, String pwd)
	{
		this.addr = addr;
		this.portno = portNo;
		this.user = user;
		this.pwd = pwd;
	}

	public String getUser()
	{
		return user;
	}

	public String getPwd()
	{
		return pwd;
	}

	public String getAddr()
	{
		return addr;
	}

	/**
	 * Unboxing means a null port throws NullPointerException here.
	 */
	public int getPort()
	{
		return portno;
	}
}
