/*
 * Client for a remote admin service that lists, creates, copies, edits and deletes domains and
 * manages users, passwords and roles. Each public operation first calls checkAuthentication, which
 * fetches a token with the configured username and password only when the cached token is not
 * valid. It then sends the request through a RESTClient built on first use from the same
 * configuration. Request parameters travel as a flat name, value, name, value array built with
 * Pairs. Failed authentication, a missing or unsuccessful response, or an exception gives false,
 * an empty list or an empty Optional.
 */
package zalmeno.dsd.core.http;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import zalmeno.dsd.core.LocalConfigurationProvider;
import zalmeno.dsd.core.Log;
import zalmeno.dsd.core.PropertyContainer;
import zalmeno.dsd.core.Utils;
import zalmeno.dsd.core.http.RESTClient.DuplicationException;
import zalmeno.dsd.core.http.RESTClient.HTTPException;
import zalmeno.dsd.core.http.RESTClient.HTTPMethod;
import zalmeno.dsd.core.http.RESTClient.HTTPResponse;
import zalmeno.dsd.core.http.RESTClient.NotFoundException;
import zalmeno.dsd.core.http.RESTClient.Services;
import zalmeno.dsd.core.http.RESTClient.TimeoutException;
import zalmeno.dsd.core.http.RESTClient.UnhautorizedException;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

public class AdminHTTPClient {

	/**
	 * username, password and role list
	 */
	public class Credential {

		/**
		 * Gson uses these field names as the JSON property names when it writes this user in
		 * addUser and reads it in getUserDetails.
		 */
		private String username;
		private String pwd;
		private List<String> roles;

		public String getUsername() {
			return username;
		}

		public void setUsername(String username) {
			this.username = username;
		}

		public String getPwd() {
			return pwd;
		}

		public void setPwd(String pwd) {
			this.pwd = pwd;
		}

		public List<String> getRoles() {
			return roles;
		}

		public void setRoles(List<String> roles) {
			this.roles = roles;
		}

	}

	private LocalConfigurationProvider configurator;

	private RESTClient restClient = null;

	/**
	 * Built on the first call and reused for every later request.
	 */
	private RESTClient rest() {
		if (restClient == null) {
			restClient = RESTClient.getInstance(configurator.getProvidedConfiguration());
		}
		return restClient;
	}

	/**
	 * Starts out invalid, so the first operation always asks the service for a token.
	 */
	private Token token = Token.invalidToken();

	public AdminHTTPClient(LocalConfigurationProvider configurator) {
		this.configurator = configurator;
	}

	public boolean checkAuthentication() {
		// A token that is still valid is reused without contacting the service.
		if (!token.isValid()) {
			// getToken from remote service
			PropertyContainer properties = configurator.getProvidedConfiguration();
			try {
				String username = properties.getValue(LocalConfigurationProvider.CONFIG_USERNAME, String.class)
						.orElseThrow(() -> new IllegalArgumentException("Username missing."));
				String pwd = properties.getValue(LocalConfigurationProvider.CONFIG_PASSWORD, String.class)
						.orElseThrow(() -> new IllegalArgumentException("Password missing."));
				System.out.println("Check auth with username: " + username);
				token = rest().getToken(username,pwd,true);
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, including a missing username or password, leaves an invalid token,
				// so the next operation tries again.
				token = Token.invalidToken();
			}
		}
		return token.isValid();
	}

	private void handleExceptions(Exception e) {
		// TODO manage exceptions if needed
		try {
			// Rethrowing lets the catch clauses below sort the exception by type. Each branch only
			// logs, and the finally block prints the stack trace in every case.
			throw e;

		} catch (HTTPException e0) {
			Log.logger().error(String.format("HTTP Error on admin request. code: %d", e0.code()), e0);
		} catch (UnhautorizedException e1) {
			Log.logger().error("Unhautorized to  informations.", e1);
		} catch (TimeoutException e2) {
			Log.logger().error("Error on admin  request.", e2);
		} catch (DuplicationException e3) {
			Log.logger().error("Error on admin  request.", e3);
		} catch (NotFoundException e3) {
			Log.logger().error("Error on admin  request.", e3);
		} catch (JsonSyntaxException e4) {
			Log.logger().error("HTTP Error on admin  request", e4);
		} catch (Exception ex) {
			Log.logger().error("HTTP Error on admin request", ex);
		} finally {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * Get all existing users from remote service
	 * 
	 * @return the list of users name
	 */
	public List<String> getUsers() {
		List<String> result = new ArrayList<>();
		if (checkAuthentication()) {
			try {
				// The username parameter is sent empty. A successful response holding a JSON array
				// is read as user names; anything else leaves the list empty.
				rest().sendRequest(token, HTTPMethod.GET, Services.ADMIN_USERS, Optional.empty(), "username", "")
						.filter(HTTPResponse::isSuccessful).ifPresent(response -> {
							JsonElement json = response.body();
							if (json.isJsonArray()) {

								json.getAsJsonArray().forEach(uname -> {
									result.add(uname.getAsString());
								});
							}
						});

			} catch (Exception e) {
				handleExceptions(e);
			}

		}
		return result;
	}

	/**
	 * 
	 * Edit domain properties
	 * 
	 * @param domain
	 * @param body
	 * @param privatekeys
	 * @param deletekeys
	 * @return
	 */
	public boolean editDomain(String domain, JsonElement body, String[] privatekeys, String... deletekeys) {
		boolean ok = false;
		if (checkAuthentication()) {
			try {
				// Parameters go in this order: domain, then each delete key, then each private
				// key. Example: editDomain("d", null, new String[]{"p"}, "x") sends domain=d,
				// delete=x, private=p with an empty JSON object as the body.
				Pairs pairs = new Pairs("domain", domain);
				Stream.of(deletekeys).forEach(pk -> {
					pairs.add("delete", pk);
				});
				if (privatekeys != null) {
					Stream.of(privatekeys).forEach(pk -> {
						pairs.add("private", pk);
					});
				}

				// A null body becomes an empty object. Only a present, successful response counts
				// as done.
				Optional<HTTPResponse> resp = rest().sendRequest(token, HTTPMethod.PUT, Services.DOMAIN_PROPERTIES,
						Optional.of(body == null ? new JsonObject() : body), pairs.toArray())
						.filter(HTTPResponse::isSuccessful);
				ok = resp.isPresent();
			} catch (Exception e) {
				handleExceptions(e);
			}

		}
		return ok;
	}

	/**
	 * 
	 * Edit domain properties
	 * 
	 * @param domain
	 * @param body
	 * @param privatekeys
	 * @param deletekeys
	 * @return
	 */
	public boolean editDomain(String domain, JsonElement body, String[] privatekeys, List<String> deletekeys) {
		boolean ok = false;
		if (checkAuthentication()) {
			try {
				Pairs pairs = new Pairs("domain", domain);
				// Sends the same request as the varargs form. A null list throws here inside the
				// try, so the call is logged and returns false.
				for (String dk : deletekeys) {
					pairs.add("delete", dk);
				}
				if (privatekeys != null) {
					Stream.of(privatekeys).forEach(pk -> {
						pairs.add("private", pk);
					});
				}

				Optional<HTTPResponse> resp = rest().sendRequest(token, HTTPMethod.PUT, Services.DOMAIN_PROPERTIES,
						Optional.of(body == null ? new JsonObject() : body), pairs.toArray())
						.filter(HTTPResponse::isSuccessful);
				ok = resp.isPresent();
			} catch (Exception e) {
				handleExceptions(e);
			}

		}
		return ok;
	}

	/**
	 * 
	 * @param domain name of the domain
	 * @return true if completed successfully
	 */
	public boolean deleteDomain(String domain) {
		boolean ok = false;
		if (checkAuthentication()) {
			try {
				// No body is sent; the domain parameter alone picks what to delete.
				Optional<HTTPResponse> resp = rest().sendRequest(token, HTTPMethod.DELETE, Services.DOMAIN_PROPERTIES,
						Optional.empty(), new Pairs("domain", domain).toArray()).filter(HTTPResponse::isSuccessful);
				ok = resp.isPresent();
				if(ok){
					System.out.println("OK - Domain ".concat(domain).concat(" deleted."));
				}
			} catch (Exception e) {
				handleExceptions(e);
			}
		}
		return ok;
	}

	/**
	 * 
	 * @param domain
	 * @param body
	 * @param privatekeys
	 * @return
	 * @throws IllegalArgumentException if domain not specified
	 */
	public boolean createDomain(String domain, JsonElement body, String... privatekeys) {

		// Checked before authentication, so a null name throws instead of returning false.
		if (domain == null) {
			throw new IllegalArgumentException("Missing domain name.");
		}

		return createOrCopyDomain(domain, null, false, body, privatekeys);
	}

	/**
	 * 
	 * @param domain
	 * @param source
	 * @param withData
	 * @param privatekeys
	 * @return
	 * 
	 * @throws IllegalArgumentException if domain not specified
	 */
	public boolean copyDomain(String domain, String source, boolean withData, String... privatekeys) {

		if (domain == null) {
			throw new IllegalArgumentException("Missing domain name.");
		}
		if (source == null) {
			throw new IllegalArgumentException("Missing replica name.");
		}

		// No body is passed, so the copy request carries an empty JSON object.
		return createOrCopyDomain(domain, source, withData, null, privatekeys);
	}

	/**
	 * Used as a helper to build request parameters as a flat list of name and
	 * value pairs.
	 * 
	 */
	public class Pairs {
		private List<String> values = new LinkedList<>();

		/**
		 * An odd count is rejected because the values are read as name, value pairs.
		 */
		public Pairs(String... values) {
			if (values.length % 2 != 0) {
				throw new IllegalArgumentException("Parameters must be a pair of name and value. ");
			}
			Stream.of(values).forEach(v -> {
				this.values.add(v);
			});

		}

		public void add(String k, String v) {
			values.add(k);
			values.add(v);
		}

		/**
		 * Returns a new array in insertion order, which fills the trailing parameters of
		 * sendRequest.
		 */
		public String[] toArray() {
			return values.toArray(new String[values.size()]);
		}
	}

	private boolean createOrCopyDomain(String domain, String source, boolean withData, JsonElement body,
			String... privatekeys) {
		boolean ok = false;
		if (checkAuthentication()) {
			try {
				Pairs pairs = new Pairs("domain", domain);
				// replica and withData are added only for a copy, and withData is sent as "true"
				// or "false".
				if (source != null) {
					pairs.add("replica", source);
					pairs.add("withData", Boolean.toString(withData));
				}
				if (privatekeys != null) {
					Stream.of(privatekeys).forEach(pk -> {
						pairs.add("private", pk);
					});

				}
				// Creation and copy both POST to the domain properties service; the replica
				// parameter tells them apart.
				Optional<HTTPResponse> resp = rest().sendRequest(token, HTTPMethod.POST, Services.DOMAIN_PROPERTIES,
						Optional.of(body == null ? new JsonObject() : body), pairs.toArray())
						.filter(HTTPResponse::isSuccessful);
				ok = resp.isPresent();
				if(ok){
					System.out.println("OK - Domain ".concat(domain).concat(" created."));
				}

			} catch (Exception e) {
				handleExceptions(e);
			}

		}
		return ok;
	}

	/*****************
	 * USERS request * 
	 *****************/
	/**
	 * 
	 * Get a user with his associated roles.
	 * 
	 * @param username the user name.
	 * @return user's credential
	 */
	public Optional<Credential> getUserDetails(String username) {
		Credential credential = null;

		if (checkAuthentication()) {

			try {

				Optional<HTTPResponse> resp = rest().sendRequest(token, HTTPMethod.GET, Services.ADMIN_USERS,
						Optional.empty(), "username", username).filter(HTTPResponse::isSuccessful);
				if (resp.isPresent()) {
					// Gson maps the response body onto Credential by field name.
					credential = Utils.Gson().fromJson(resp.get().body(), Credential.class);
				}

			} catch (Exception e) {
				// Failures here are only printed, not passed to handleExceptions, and give an
				// empty result.
				e.printStackTrace();
			}
		}

		return Optional.ofNullable(credential);
	}

	/**
	 * Add a user
	 * 
	 * @param username
	 * @param password
	 * @param roles
	 * @return
	 */
	public boolean addUser(String username, List<String> roles, String password) {
		boolean succedeed = false;
		if (checkAuthentication()) {

			try {
				// username as parameter, credential as body

				Credential credential = new Credential();
				credential.setPwd(password);
				credential.setRoles(roles);
				credential.setUsername(username);
				// A default Gson, unlike Utils.Gson(), leaves out null fields. A null password or
				// role list is therefore absent from the body.
				JsonObject jsonElement = new Gson().toJsonTree(credential).getAsJsonObject();

				succedeed = rest().sendRequest(token, HTTPMethod.POST, Services.ADMIN_USERS, Optional.of(jsonElement),
						"username", username).filter(HTTPResponse::isSuccessful).isPresent();
				
				if(succedeed) {
					System.out.println("OK - User created.");
				}
			} catch (Exception e) {
				handleExceptions(e);
			}
		}
		return succedeed;
	}

	/**
	 * Change password for user.
	 * 
	 * @param username
	 * @param password
	 * @return
	 */
	public boolean changePwd(String username, String password) {
		boolean succedeed = false;
		if (checkAuthentication()) {
			try {
				// username as parameter, new password as body
				JsonElement jsonElement = Utils.Gson().toJsonTree(password);
				// The body is the password as a bare JSON string, for example "abc", not an
				// object.
				succedeed = rest().sendRequest(token, HTTPMethod.POST, Services.ADMIN_USERS_CHANGEPWD,
						Optional.of(jsonElement), "username", username).filter(HTTPResponse::isSuccessful).isPresent();
				if(succedeed) {
					System.out.println("OK -Password changed.");
				}
			} catch (Exception e) {
				handleExceptions(e);
			}
		}
		return succedeed;
	}

	/**
	 * Change roles for user.
	 * 
	 * @param username
	 * @param roles
	 * @return
	 */
	public boolean changeRoles(String username, String... roles) {
		boolean succedeed = false;
		if (checkAuthentication()) {
			try {
				// username as parameter, roles as body
				JsonElement jsonElement = Utils.Gson().toJsonTree(roles);
				// The roles become a JSON array, so a call with no roles sends [].
				succedeed = rest().sendRequest(token, HTTPMethod.POST, Services.ADMIN_USERS_CHANGEROLES,
						Optional.of(jsonElement), "username", username).filter(HTTPResponse::isSuccessful).isPresent();
				if(succedeed) {
					System.out.println("OK - Roles changed.");
				}
			} catch (Exception e) {
				handleExceptions(e);
			}
		}
		return succedeed;
	}

	/**
	 * Delete user.
	 * 
	 * @param username
	 * @return
	 */
	public boolean deleteUser(String username) {
		boolean succedeed = false;
		if (checkAuthentication()) {
			// No body is sent; the username parameter alone picks the user to remove.
			try {
				// username as parameter
				succedeed = rest().sendRequest(token, HTTPMethod.DELETE, Services.ADMIN_USERS, Optional.empty(),
						"username", username).filter(HTTPResponse::isSuccessful).isPresent();
				if(succedeed) {
					System.out.println("OK - User ".concat(username).concat(" deleted."));
				}
			} catch (Exception e) {
				handleExceptions(e);
			}
		}
		return succedeed;
	}

}
