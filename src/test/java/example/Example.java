/*
 * Demonstrates the client. main creates a domain with one restricted field and a second user
 * through an admin client. Then, for the admin and for that user in turn, it lists the visible
 * domains and prints the domain's properties. settings builds each client's configuration from a
 * ConfigurationMap wrapped in an anonymous LocalConfigurationProvider, and the tests reuse it.
 */
package example;

import com.google.gson.JsonObject;

import zalmeno.dsd.core.ConfigurationMap;
import zalmeno.dsd.core.LocalConfigurationProvider;
import zalmeno.dsd.core.PropertyContainer;
import zalmeno.dsd.core.ReadablePropertyContainer;
import zalmeno.dsd.core.http.AdminHTTPClient;
import zalmeno.dsd.core.http.DomainHTTPProvider;

import java.util.List;
import java.util.Set;

/**
 * The README's example, run against a started DSD server stand-in. Arguments: host, port, admin
 * user, admin password.
 */
public class Example {

	/**
	 * The caller's part: its settings in a ConfigurationMap, over plain http.
	 */
	public static LocalConfigurationProvider settings(String host, int port, String user, String pwd) {
		ConfigurationMap map = new ConfigurationMap();
		map.setValue(LocalConfigurationProvider.CONFIG_HOSTNAME, host);
		map.setValue(LocalConfigurationProvider.CONFIG_PORTNO, port);
		map.setValue(LocalConfigurationProvider.CONFIG_IS_SECURED, false);
		map.setValue(LocalConfigurationProvider.CONFIG_USERNAME, user);
		map.setValue(LocalConfigurationProvider.CONFIG_PASSWORD, pwd);
		// The provider returns the same map on every call, so a value set on
		// getProvidedConfiguration() after settings returns is seen by everything that later reads
		// this provider; the tests use this to clear a password or add a proxy.
		return new LocalConfigurationProvider() {
			@Override
			public PropertyContainer getProvidedConfiguration() {
				return map;
			}

			@Override
			public Set<String> getDefaultProvidedKeys() {
				return map.keySet();
			}
		};
	}

	public static void main(String[] args) throws Exception {
		String host = args[0];
		int port = Integer.parseInt(args[1]);
		AdminHTTPClient admin = new AdminHTTPClient(settings(host, port, args[2], args[3]));
		JsonObject fields = new JsonObject();
		fields.addProperty("colour", "blue");
		fields.addProperty("secret", "s3cr3t");
		// The trailing argument names "secret" as a restricted field, so the plain user created
		// next sees only "colour".
		admin.createDomain("example", fields, "secret");
		admin.addUser("reader", List.of("user"), "readerpwd");

		// Each pair is a user and a password: first the admin from the arguments, then the user
		// created above.
		for (String[] user : new String[][] { { args[2], args[3] }, { "reader", "readerpwd" } }) {
			DomainHTTPProvider provider = new DomainHTTPProvider(settings(host, port, user[0], user[1]));
			System.out.println(user[0] + " lists " + provider.availableDomains());
			ReadablePropertyContainer domain = provider.getDomainProperties("example");
			domain.keySet().forEach(key -> System.out.println("  " + key + " = " + domain.getValue(key)));
		}
	}
}
