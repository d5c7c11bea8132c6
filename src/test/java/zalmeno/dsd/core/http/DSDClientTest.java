/*
 * Runs the HTTP clients against an in-memory DSDServer that is started on a free port before each
 * test and stopped after it, with settings built by Example.settings. The tests cover sign-in and
 * token renewal, listing, reading public and restricted properties, and creating, copying, editing
 * and deleting domains. They also cover user management, https and proxy connections.
 * AdminHTTPClient makes the changes, DomainHTTPProvider reads, and RESTClient is also called
 * directly with an explicit token.
 */
package zalmeno.dsd.core.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import dsd.standin.DSDServer;
import example.Example;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import zalmeno.dsd.core.LocalConfigurationProvider;
import zalmeno.dsd.core.PropertyContainer;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Jobs J1 to J6 against the DSD server stand-in, with settings as the README's example makes them.
 */
public class DSDClientTest {

	private DSDServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the server pick a free port, which is read back through server.port(); null
		// keystore arguments serve plain http.
		server = DSDServer.start(0, "admin", "adminpwd", null, null);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private LocalConfigurationProvider settings(String user, String pwd) {
		return Example.settings("localhost", server.port(), user, pwd);
	}

	private AdminHTTPClient admin() {
		return new AdminHTTPClient(settings("admin", "adminpwd"));
	}

	/**
	 * Builds a JSON object from alternating keys and values, so fields("a", "1") gives {"a":"1"};
	 * an odd count throws ArrayIndexOutOfBoundsException.
	 */
	private static JsonObject fields(String... pairs) {
		JsonObject json = new JsonObject();
		for (int i = 0; i < pairs.length; i += 2) {
			json.addProperty(pairs[i], pairs[i + 1]);
		}
		return json;
	}

	@Test
	public void signIn() throws Exception {
		LocalConfigurationProvider settings = settings("admin", "adminpwd");
		// Three sign-ins with the right password: a raw token, checkAuthentication, and a first
		// read that returns an empty set because no domain exists yet.
		assertTrue(RESTClient.getInstance(settings.getProvidedConfiguration()).getToken("admin", "adminpwd", true).isValid());
		assertTrue(new AdminHTTPClient(settings).checkAuthentication());
		assertEquals(Set.of(), new DomainHTTPProvider(settings).availableDomains());

		// A wrong password makes checkAuthentication return false, whereas a read throws
		// UnhautorizedException.
		assertFalse(new AdminHTTPClient(settings("admin", "wrong")).checkAuthentication());
		assertThrows(RESTClient.UnhautorizedException.class, () -> new DomainHTTPProvider(settings("admin", "wrong")).availableDomains());
		LocalConfigurationProvider noPwd = settings("admin", null);
		// The password is set to null on the provider's own map, and a read then fails with
		// IllegalArgumentException, not UnhautorizedException.
		noPwd.getProvidedConfiguration().setValue(LocalConfigurationProvider.CONFIG_PASSWORD, null);
		assertThrows(IllegalArgumentException.class, () -> new DomainHTTPProvider(noPwd).availableDomains());
	}

	@Test
	public void a401ClearsTheTokenAndTheNextCallSignsInAgain() throws Exception {
		DomainHTTPProvider provider = new DomainHTTPProvider(settings("admin", "adminpwd"));
		assertEquals(Set.of(), provider.availableDomains());
		int port = server.port();
		// Restarting on the same port starts with no tokens, so the token the provider holds is no
		// longer accepted.
		server.stop();
		server = DSDServer.start(port, "admin", "adminpwd", null, null);
		// admin() builds a new client, which signs in afresh against the restarted server.
		assertTrue(admin().createDomain("d", fields()));

		// The first read after the restart is refused and returns an empty set rather than
		// throwing; it clears the token, so the second read signs in again and sees "d".
		assertEquals(Set.of(), provider.availableDomains());
		assertEquals(Set.of("d"), provider.availableDomains());
	}

	@Test
	public void listDomains() throws Exception {
		AdminHTTPClient admin = admin();
		assertTrue(admin.createDomain("a", fields()));
		assertTrue(admin.createDomain("b", fields()));
		assertEquals(Set.of("a", "b"), new DomainHTTPProvider(settings("admin", "adminpwd")).availableDomains());

		PropertyContainer spaced = settings("admin", "adminpwd").getProvidedConfiguration();
		spaced.setValue(LocalConfigurationProvider.CONFIG_SERVICE_PATH, "dsd server");
		// A service path containing a space is percent-encoded in the URL, giving
		// /dsd%20server/api/domains.
		assertEquals("/dsd%20server/api/domains", RESTClient.getInstance(spaced).getServiceUrl(RESTClient.Services.DOMAINS).toURL().getPath());
	}

	@Test
	public void readDomain() throws Exception {
		AdminHTTPClient admin = admin();
		// Trailing arguments name the restricted fields: "secret" becomes restricted and "colour"
		// stays public.
		assertTrue(admin.createDomain("d", fields("colour", "blue", "secret", "s3cr3t"), "secret"));
		assertTrue(admin.addUser("reader", List.of("user"), "readerpwd"));

		DomainHTTPProvider provider = new DomainHTTPProvider(settings("admin", "adminpwd"));
		// For the admin, getDomainProperties holds public and restricted fields together.
		assertEquals(Set.of("colour", "secret"), provider.getDomainProperties("d").keySet());
		assertEquals(Set.of("colour"), provider.getDomainPublicProperties("d").keySet());
		assertEquals(Set.of("secret"), provider.getDomainRestrictedProperties("d").keySet());
		// lookup leaves out keys the domain lacks, so "absent" is missing from the map.
		assertEquals(Map.of("colour", "blue", "secret", "s3cr3t"), provider.lookup("d", "colour", "secret", "absent"));
		assertEquals(Optional.of("s3cr3t"), provider.lookupValue("d", "secret"));

		DomainHTTPProvider reader = new DomainHTTPProvider(settings("reader", "readerpwd"));
		// A user without the admin role sees only the public fields.
		assertEquals(Set.of("colour"), reader.getDomainProperties("d").keySet());
		assertThrows(RESTClient.NotFoundException.class, () -> reader.getDomainProperties("unknown"));
	}

	@Test
	public void manageDomains() throws Exception {
		AdminHTTPClient admin = admin();
		DomainHTTPProvider provider = new DomainHTTPProvider(settings("admin", "adminpwd"));
		assertTrue(admin.createDomain("d", fields("colour", "blue", "secret", "s3cr3t", "pin", "1234"), "secret", "pin"));
		assertEquals(Set.of("secret", "pin"), provider.getDomainRestrictedProperties("d").keySet());
		// Creating a domain that already exists returns false rather than throwing.
		assertFalse(admin.createDomain("d", fields()));

		assertTrue(admin.copyDomain("full", "d", true));
		assertEquals("s3cr3t", provider.getDomainRestrictedProperties("full").getValue("secret"));
		// A copy without data keeps no values, so lookup on it returns an empty map.
		assertTrue(admin.copyDomain("empty", "d", false));
		assertEquals(Map.of(), provider.lookup("empty", "colour", "secret"));

		// The arguments are new values, keys to make restricted, and keys to delete: colour and
		// size become restricted, and secret and pin are removed.
		assertTrue(admin.editDomain("d", fields("colour", "red", "size", "L"), new String[] { "colour", "size" }, "secret", "pin"));
		assertEquals(Set.of(), provider.getDomainPublicProperties("d").keySet());
		assertEquals(Set.of("colour", "size"), provider.getDomainRestrictedProperties("d").keySet());
		// With null values and no keys to restrict, only the deletion list applies, which leaves
		// the domain empty.
		assertTrue(admin.editDomain("d", null, null, List.of("colour", "size")));
		assertEquals(Set.of(), provider.getDomainProperties("d").keySet());

		assertTrue(admin.deleteDomain("d"));
		assertThrows(RESTClient.NotFoundException.class, () -> provider.getDomainProperties("d"));

		RESTClient rest = RESTClient.getInstance(settings("admin", "adminpwd").getProvidedConfiguration());
		Token token = rest.getToken("admin", "adminpwd", true);
		// RESTClient calls take the token explicitly; the edit below adds size next to colour
		// without removing colour.
		assertTrue(rest.createDomain(token, "r", fields("colour", "green")));
		assertTrue(rest.editDomain(token, "r", fields("size", "L")));
		assertEquals(Set.of("colour", "size"), provider.getDomainProperties("r").keySet());
		assertTrue(rest.deleteDomain(token, "r"));
		// Only the two copies remain, because d and r were deleted.
		assertEquals(Set.of("empty", "full"), provider.availableDomains());
	}

	@Test
	public void manageUsers() throws Exception {
		AdminHTTPClient admin = admin();
		assertTrue(admin.addUser("reader", List.of("user"), "readerpwd"));
		// Adding an existing user returns false.
		assertFalse(admin.addUser("reader", List.of("user"), "readerpwd"));
		// The list includes the admin the server was started with.
		assertEquals(List.of("admin", "reader"), admin.getUsers());
		assertEquals(List.of("user"), admin.getUserDetails("reader").get().getRoles());

		assertTrue(admin.changePwd("reader", "newpwd"));
		assertTrue(new AdminHTTPClient(settings("reader", "newpwd")).checkAuthentication());
		// After the change, only the new password signs in.
		assertFalse(new AdminHTTPClient(settings("reader", "readerpwd")).checkAuthentication());
		assertTrue(admin.changeRoles("reader", "user", "admin"));
		// changeRoles replaces the roles, which come back in the order given.
		assertEquals(List.of("user", "admin"), admin.getUserDetails("reader").get().getRoles());

		assertTrue(admin.deleteUser("reader"));
		assertEquals(List.of("admin"), admin.getUsers());
		// An unknown user gives an empty Optional rather than an exception.
		assertFalse(admin.getUserDetails("reader").isPresent());
	}

	@Test
	public void secureConnectionAndProxy() throws Exception {
		// The https server takes its keystore from the zalmeno.dsd.ts system property.
		DSDServer https = DSDServer.start(0, "admin", "adminpwd", System.getProperty("zalmeno.dsd.ts"), "TRUSTSTORE_PASSWORD_PLACEHOLDER");
		try {
			LocalConfigurationProvider secured = Example.settings("localhost", https.port(), "admin", "adminpwd");
			// With the secured flag set to null rather than false, both clients still reach the
			// https server.
			secured.getProvidedConfiguration().setValue(LocalConfigurationProvider.CONFIG_IS_SECURED, null);
			assertTrue(new AdminHTTPClient(secured).createDomain("d", fields()));
			assertEquals(Set.of("d"), new DomainHTTPProvider(secured).availableDomains());
		} finally {
			https.stop();
		}

		// The host name cannot be resolved, so the call only succeeds through the proxy.
		LocalConfigurationProvider proxied = Example.settings("dsd.invalid", server.port(), "admin", "adminpwd");
		PropertyContainer config = proxied.getProvidedConfiguration();
		config.setValue(LocalConfigurationProvider.CONFIG_PROXY_ADDR, "localhost");
		// The proxy is the plain server itself on its own port, and the proxy user and password
		// are set alongside it.
		config.setValue(LocalConfigurationProvider.CONFIG_PROXY_PORT, server.port());
		config.setValue(LocalConfigurationProvider.CONFIG_PROXY_USER, "proxyuser");
		config.setValue(LocalConfigurationProvider.CONFIG_PROXY_PWD, "proxypwd");
		assertTrue(new AdminHTTPClient(proxied).checkAuthentication());
	}
}
