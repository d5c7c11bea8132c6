/*
 * Names the configuration keys a caller can supply: data sources, service host, port and path,
 * security flag, credentials, timeouts, cache update expression and proxy settings. It also
 * declares where the supplied values and the default key names come from.
 */
package zalmeno.dsd.core;

import java.util.Set;

/**
 * Configuration for web service authentication and domain properties.
 *
 */
public interface LocalConfigurationProvider {

	/**
	 * authentication values
	 */
	
	
	public final static String CONFIG_DSN1 = "dsn1";
	public final static String CONFIG_DSN2 = "dsn2";
	
	public final static String CONFIG_HOSTNAME = "host";
	public final static String CONFIG_PORTNO = "port";
	public final static String CONFIG_SERVICE_PATH = "service";
	public final static String CONFIG_IS_SECURED = "secured";
	/**
	 * AdminHTTPClient.checkAuthentication reads this key and CONFIG_USERNAME as Strings. If either
	 * is missing, the token stays invalid.
	 */
	public final static String CONFIG_PASSWORD = "pwd";
	public final static String CONFIG_USERNAME = "user";


	public final static String CONFIG_TIMEOUT_CONNECTION = "connectionTimeout";
	public final static String CONFIG_TIMEOUT_READ = "readTimeout";
	public final static String CONFIG_TIMEOUT_WRITE = "writeTimeout";
	
	public final static String CONFIG_CACHE_UPDATE_CRONTAB = "cache.updateExpression";

	public final static String CONFIG_PROXY_ADDR = "proxy.addr";
	public final static String CONFIG_PROXY_PORT = "proxy.port";
	public final static String CONFIG_PROXY_USER = "proxy.user";
	public final static String CONFIG_PROXY_PWD = "proxy.pwd";



	/**
	 * 
	 * @return the configuration provided by extern
	 */
	public PropertyContainer getProvidedConfiguration();

	/**
	 * 
	 * @return list of configuration key names 
	 * @see zalmeno.dsd.core.LocalConfigurationProvider CONFIG_*
	 * 
	 */
	public Set<String> getDefaultProvidedKeys();
}
