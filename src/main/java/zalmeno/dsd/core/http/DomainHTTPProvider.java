/*
 * Supplies domain names and domain properties by calling the server through a RESTClient that is
 * built on first use. Each public call first runs checkTokenAuthentication, which logs in with the
 * configured username and password only while the cached token is invalid. The same Token object
 * is passed to every request, and RESTClient clears it on a 401 answer, so the next call logs in
 * again. Property lookups turn the returned JSON object into a Domain.
 */
package zalmeno.dsd.core.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import zalmeno.dsd.core.Domain;
import zalmeno.dsd.core.DomainProvider;
import zalmeno.dsd.core.LocalConfigurationProvider;
import zalmeno.dsd.core.Log;
import zalmeno.dsd.core.PropertyContainer;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class DomainHTTPProvider implements DomainProvider
{
	private LocalConfigurationProvider configurator;
        /**
         * Starts invalid so that the first request logs in. RESTClient.sendRequest may clear it
         * through invalidate on a 401.
         */
        private Token token = Token.invalidToken();
        
	private RESTClient restClient = null;

	public DomainHTTPProvider(LocalConfigurationProvider configProvider)
	{
		configurator = configProvider;
	}

	/**
	 * The client is built once, from the configuration as it is at the first call, so
	 * configuration changes made later are not picked up.
	 */
	private RESTClient rest()
	{
		if (restClient == null)
		{
			restClient = RESTClient.getInstance(configurator.getProvidedConfiguration());
		}
		return restClient;
	}


	@Override
	public Set<String> availableDomains() throws Exception
	{
		Log.logger().debug("Get available domains: ");
		// A TreeSet returns the names sorted and collapses duplicates, for example ["b","a","b"]
		// gives [a, b].
		Set<String> result = new TreeSet<>(); 
		checkTokenAuthentication();
		try 
		{
			JsonElement list = rest().getDomainList(token);
			// A body that is not an array leaves the set empty.
			if (list.isJsonArray()) 
			{
				list.getAsJsonArray().forEach(e -> { 
                    result.add(e.getAsString());
                    Log.logger().debug("\t\t".concat(e.getAsString())); } );
			}
		} 
		catch (RESTClient.UnhautorizedException ex) 
		{
			// An unauthorized answer is not rethrown, so callers get an empty set rather than an
			// error.
			Log.logger().warn("Domain list not returned " + ex.getMessage()); 
		}
		return result;
	} 
	
	/**
	 * Username and password are read only when a login is needed. A missing value throws
	 * IllegalArgumentException before any request is sent, and the token is left as it was.
	 */
	private void checkTokenAuthentication() throws Exception
	{
		if (!token.isValid())
		{
			PropertyContainer properties = configurator.getProvidedConfiguration();
			String username = properties.getValue(LocalConfigurationProvider.CONFIG_USERNAME, String.class).orElseThrow(() -> new IllegalArgumentException("Username missed"));
			String pwd = properties.getValue(LocalConfigurationProvider.CONFIG_PASSWORD, String.class).orElseThrow(() -> new IllegalArgumentException("Password missed"));
			try 
			{
				token = rest().getToken(username, pwd, true); 
			} 
			catch (Exception e) 
			{
				// Resetting before rethrowing makes the next call try to log in again.
				token = Token.invalidToken();
				Log.logger().error("Error on check authentication. ", e);
				e.printStackTrace();
				throw e;
			}
		}
	}

	@Override
	public PropertyContainer getDomainProperties(String domainName) throws Exception
	{
		Log.logger().debug("Get properties of domain [".concat(domainName).concat("] ") );
		checkTokenAuthentication();
		JsonElement domainPub = rest().getDomain(token, domainName);
		try {
		// Restricted entries are copied into the public object, and JsonObject.add replaces any
		// public key with the same name. If this request is unauthorized, only the public
		// properties are returned.
		JsonElement domainRes = rest().getDomainRestricted(token, domainName);			
		for (Map.Entry<String, JsonElement> entry : domainRes.getAsJsonObject().entrySet())
			{
				domainPub.getAsJsonObject().add(entry.getKey(), entry.getValue());
			} 
		} 
		catch (RESTClient.UnhautorizedException ex) 
		{
			Log.logger().warn("Unautorize exception getting private key for domain ".concat(domainName));			
		}
		PropertyContainer result = new Domain(domainName, domainPub.getAsJsonObject()); 
		// The pretty-printed JSON only feeds the debug log and does not change the result.
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		Log.logger().debug(gson.toJson(domainPub));
		return result;
	}

	public PropertyContainer getDomainPublicProperties(String domainName) throws Exception
	{
		Log.logger().debug("Get properties of domain [".concat(domainName).concat("] ") );
		checkTokenAuthentication();
		JsonElement domain = rest().getDomain(token, domainName);
		PropertyContainer result = new Domain(domainName, domain.getAsJsonObject()); 
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		Log.logger().debug(gson.toJson(domain));
		return result;
	}

	public PropertyContainer getDomainRestrictedProperties(String domainName) throws Exception
	{
		Log.logger().debug("Get properties of domain [".concat(domainName).concat("] ") );
		checkTokenAuthentication();
		JsonElement domain = rest().getDomainRestricted(token, domainName);
		PropertyContainer result = new Domain(domainName, domain.getAsJsonObject()); 
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		Log.logger().debug(gson.toJson(domain));
		return result;
	}

	
}
