/*
 * Builds service URLs under one base address and sends requests through the default
 * RESTClientProvider, turning HTTP status codes into checked exceptions. The constructor, usually
 * reached through getInstance, builds the base URL and initializes that provider, so it has to run
 * before any request. getToken logs in without a token. The other requests go through sendRequest,
 * which sends only with a valid Token and clears that token on a 401 answer. Services maps each
 * endpoint to its path and reads alternating name and value strings to fill path segments and
 * query parameters.
 */
package zalmeno.dsd.core.http;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import zalmeno.dsd.core.Constants;
import zalmeno.dsd.core.LocalConfigurationProvider;
import zalmeno.dsd.core.PropertyContainer;
import zalmeno.dsd.core.http.providers.HTTPUrl;
import zalmeno.dsd.core.http.providers.RESTClientProvider;
import zalmeno.dsd.core.http.utils.DSDTrustStore;

import java.nio.charset.Charset;
import java.util.Base64;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class RESTClient
{
	/**
	 * Thrown for 401 by getToken, and for both 401 and 403 by sendRequest.
	 */
	public static class UnhautorizedException extends Exception
	{
		public UnhautorizedException(String message)
		{
			super(message);
		}
	}

	/**
	 * Thrown for 404 with a fixed message, not the server's message.
	 */
	public static class NotFoundException extends Exception
	{
		public NotFoundException(String message)
		{
			super(message);
		}
	}

	/**
	 * Thrown for 408 with the server's message.
	 */
	public static class TimeoutException extends Exception
	{
		public TimeoutException(String message)
		{
			super(message);
		}
	}

	/**
	 * Only sendRequest maps 409 to this exception. In getToken, a 409 becomes an HTTPException.
	 */
	public static class DuplicationException extends Exception
	{
		public DuplicationException(String message)
		{
			super(message);
		}
	}

	/**
	 * Thrown for any failing code without its own exception, and it keeps that code so callers can
	 * read it back.
	 */
	public static class HTTPException extends Exception
	{
		private int code;

		public HTTPException(int code, String message)
		{
			super(message);
			this.code = code;
		}
		public HTTPException(int code, String message, Exception cause)
		{
			super(message, cause);
			this.code = code;
		}

		public int code()
		{
			return code;
		}

	}

	public static final class Credentials
	{
		private Credentials()
		{
		}

		/**
		 * Joins name and password with a colon, Base64-encodes the UTF-8 bytes and puts
		 * Constants.BASIC_AUTH_ID and a space in front. For example, "a" and "b" give "a:b", which
		 * encodes to "YTpi".
		 */
		public static String basic(String userName, String password)
		{
			String usernameAndPassword = userName.concat(":").concat(password);
			String encoded = Base64.getEncoder().encodeToString(usernameAndPassword.getBytes(Charset.forName("UTF-8")));
			return Constants.BASIC_AUTH_ID.concat(" ").concat(encoded);
		}
	}

	public enum HTTPMethod
	{HEAD, GET, POST, PUT, DELETE
	}

	/**
	 * These are the keys of the timeouts map that the constructor hands to the provider.
	 */
	public enum Timeouts
	{CONNECTION, READ, WRITE;
	} 
	

	/**
	 * Each constant appends its own path to a builder started from the base URL.
	 */
	public enum Services
	{
		AUTHORIZE {
			@Override
			public HTTPUrl build(HTTPUrl.Builder builder, String... params)
			{
				// Takes no parameters; the path is fixed.
				return builder
						.addPathSegments("authorize/token/j_security_check")
						.build();
			}
		}
		, 
		DOMAINS { 
			@Override
			public HTTPUrl build(HTTPUrl.Builder builder, String... params)
			{
				return builder
						.addPathSegments("api/domains")
						.build();
				}
		}
		, 	
		/**
		 * The domain value becomes a path segment. Only replica, withData, private and delete
		 * become query parameters, always in that order, one for each pair that names them. Any
		 * other name is dropped.
		 */
		DOMAIN_PROPERTIES { 
			@Override
			public HTTPUrl build(HTTPUrl.Builder builder, String... params)
			{
				Map<String, String> map = getParams(params);
				HTTPUrl.Builder segments = builder.addPathSegments("api/domain"); 
				// Uses the map only for the domain segment, and for a repeated domain name the
				// last value wins. For example, ("domain","a","replica","2") gives
				// base/api/domain/a?replica=2.
				segments.addPathSegment(map.get("domain"));
				setup_query_params(params, segments, "replica");
				setup_query_params(params, segments, "withData");
				setup_query_params(params, segments, "private");
				setup_query_params(params, segments, "delete");
				return segments.build();
			}
		}
		, 	
		/**
		 * Only the domain pair is used. Any other pair is checked for pairing and then dropped,
		 * and no query parameters are added.
		 */
		DOMAIN_RESTRICTED_PROPERTIES { 
			@Override
			public HTTPUrl build(HTTPUrl.Builder builder, String... params)
			{
				Map<String, String> map = getParams(params); 
				HTTPUrl.Builder segments = builder.addPathSegments("api/domain"); 
				segments.addPathSegment(map.get("domain"));
				segments.addPathSegment("restricted");
				return segments.build();
			}
		}
		,
		/**
		 * The username value becomes a path segment, as in base/api/users/alice.
		 */
		ADMIN_USERS {
			@Override
			public HTTPUrl build(HTTPUrl.Builder builder, String... params)
			{
				return builder
						.addPathSegments("api/users")
						.addPathSegment(getParams(params).get("username"))
						.build();
			}
		}
		,
		/**
		 * Builds base/api/users/{username}/chgpwd.
		 */
		ADMIN_USERS_CHANGEPWD {
			@Override
			public HTTPUrl build(HTTPUrl.Builder builder, String... params)
			{
				return builder
						.addPathSegments("api/users")
						.addPathSegment(getParams(params).get("username"))
 						.addPathSegment("chgpwd")
						.build();
			}
		}
		,
		/**
		 * Builds base/api/users/{username}/chgroles.
		 */
		ADMIN_USERS_CHANGEROLES {
			@Override
			public HTTPUrl build(HTTPUrl.Builder builder, String... params)
			{
				return builder
						.addPathSegments("api/users")
						.addPathSegment(getParams(params).get("username"))
						.addPathSegment("chgroles")
						.build();
			}
		}
		;

		public abstract HTTPUrl build(HTTPUrl.Builder builder, String... params);

		/**
		 * An odd count throws before any URL is built. Repeated names keep their first position in
		 * the map but take the last value: ("x","1","x","2") gives {x=2}.
		 */
		public Map<String, String> getParams(String... params)
		{
			if (params.length % 2 != 0)
				throw new IllegalArgumentException("Parameters must be a pair of name and value. ");
			Map<String, String> result = new LinkedHashMap<>(); 
			for (int i = 0; i < params.length;)
			{
				// Java evaluates arguments left to right, so the first i++ reads the name and the
				// second reads its value.
				result.put(params[i++], params[i++]);
			}
			return result;
		}

		/**
		 * Adds one parameter for each pair named key, so several private or delete keys all go.
		 */
		void setup_query_params(String[] params, HTTPUrl.Builder segments, String key)
		{
			// Stepping by two compares only name positions, so a value that happens to equal key
			// never matches.
			for (int i = 0; i < params.length; i += 2)
			{
				if (params[i].equals(key))
				{ 
					segments.addQueryParameter(key, params[i + 1]); 
				}	
			}
		}
	}

	// Request / Response wrapper
	public static class HTTPHeader
	{
		public static final String AUTHORIZATION = "Authorization";

		private Map<String, String> map = new HashMap<>();

		/**
		 * Uses the same pairing rule as getParams, and a later duplicate header name overwrites
		 * the earlier one.
		 */
		public static HTTPHeader build(String... pairs)
		{
			if (pairs.length % 2 != 0)
				throw new IllegalArgumentException("Parameters must be a pair of name and value. ");
			HTTPHeader result = new HTTPHeader();
			// Sized for the number of pairs, and it replaces the empty default map.
			result.map = new HashMap<>(pairs.length / 2 + 1);
			for (int i = 0; i < pairs.length;)
			{
				result.map.put(pairs[i++], pairs[i++]);
			}
			return result;
		}

		public boolean contains(String key)
		{
			return map.containsKey(key);
		}

		public String get(String key)
		{
			return map.get(key);
		}

		public Set<String> keyset()
		{
			return map.keySet();
		}
	}

  	public static class HTTPResponse
	{
		private int code;

		private JsonElement body;

		private String message;


		/**
		 * Only 200 to 299 count as success, so a redirect such as 302 does not.
		 */
		public static boolean isSuccessful(int code)
		{
			return code >= 200 && code < 300;
		}

		public static class Builder
		{
			int code;
			/**
			 * Defaults to JsonNull, so a response built without a body still has one.
			 */
			JsonElement body = JsonNull.INSTANCE;
			String message;

			public Builder code(int code)
			{
				this.code = code;
				return this;
			}

			public Builder message(String msg)
			{
				this.message = msg;
				return this;
			}

			public Builder body(JsonElement json)
			{
				this.body = json;
				return this;
			}

			public HTTPResponse build()
			{
				return new HTTPResponse(this);
			}
		}

		public HTTPResponse(Builder builder)
		{
			this.code = builder.code;
			// The message must be set before build; a null message makes this constructor throw
			// NullPointerException.
			this.message = new String(builder.message);
			this.body = new Gson().toJsonTree(builder.body);
		}

		public boolean isSuccessful()
		{
			return isSuccessful(this.code);
		}

		public int code()
		{
			return code;
		}

		public JsonElement body()
		{
			return body;
		}

		public String message()
		{
			return message;
		}
	}

	/**
	 * Holds the connection, read and write values passed to the provider, one for each Timeouts
	 * key.
	 */
	private EnumMap<Timeouts, Long> timeouts = new EnumMap<>(Timeouts.class);
	private HTTPUrl baseURL = null;

	public RESTClient(String hostName, int portNo, String servicePath, boolean secured, 
		long connectionTimeout, long readTimeout, long writeTimeout, ProxyConfiguration proxy)
	{
		baseURL = new HTTPUrl.Builder()
					.scheme(secured ? "https" : "http")
					.host(hostName) 
					.port(portNo)
					.addPathSegment(servicePath)
					.build();
		timeouts.put(Timeouts.CONNECTION, connectionTimeout);
		timeouts.put(Timeouts.READ, readTimeout);
		timeouts.put(Timeouts.WRITE, writeTimeout);

		// The request methods below also call Factory.getDefault(), so this initialization must
		// happen before any request.
		RESTClientProvider.Factory.getDefault().initialize(baseURL, timeouts, secured?DSDTrustStore.getTrustStore():null, proxy);
	}

	/**
	 * Only host is required. Defaults are port -1 (the scheme's default port), service
	 * "dsd-server", secured true and 60 for each timeout.
	 */
	public static RESTClient getInstance(PropertyContainer properties)
	{
		String hostName = properties.getValue(LocalConfigurationProvider.CONFIG_HOSTNAME, String.class)
			.orElseThrow(() -> new IllegalArgumentException("Configuration Error: hostName not provided, but required. "));
		Integer portNo = properties.getValue(LocalConfigurationProvider.CONFIG_PORTNO, Integer.class).orElse(-1);
		String servicePath = properties.getValue(LocalConfigurationProvider.CONFIG_SERVICE_PATH, String.class).orElse("dsd-server");
		Boolean secured = properties.getValue(LocalConfigurationProvider.CONFIG_IS_SECURED, Boolean.class).orElse(true);
		Integer connTimeoutSec = properties.getValue(LocalConfigurationProvider.CONFIG_TIMEOUT_CONNECTION, Integer.class).orElse(60);
		Integer readTimeoutSec = properties.getValue(LocalConfigurationProvider.CONFIG_TIMEOUT_READ, Integer.class).orElse(60);
		Integer writeTimeoutSec = properties.getValue(LocalConfigurationProvider.CONFIG_TIMEOUT_WRITE, Integer.class).orElse(60);

		// A proxy is set up only when address, port, user and password are all configured. If any
		// one is missing, for example the password, the nested maps end in null and no proxy is
		// used.
		ProxyConfiguration proxy = properties.getValue(LocalConfigurationProvider.CONFIG_PROXY_ADDR, String.class).map((proxy_addr) ->
			properties.getValue(LocalConfigurationProvider.CONFIG_PROXY_PORT, Integer.class).map((proxy_port) ->
			 properties.getValue(LocalConfigurationProvider.CONFIG_PROXY_USER, String.class).map((proxy_user) -> 
			  properties.getValue(LocalConfigurationProvider.CONFIG_PROXY_PWD, String.class).map((proxy_password) -> 
				new ProxyConfiguration(proxy_addr, proxy_port, proxy_user, proxy_password)).orElse(null)).orElse(null)).orElse(null)).orElse(null);
		
		// The Integer timeouts are unboxed and widened to long for the constructor.
		return new RESTClient(hostName, portNo, servicePath, secured, connTimeoutSec, readTimeoutSec, writeTimeoutSec, proxy);
	}

	// Services url
	public HTTPUrl getServiceUrl(Services service, String... params)
	{  
		return service.build(baseURL.newBuilder(), params);
	}

	// Requests
	public Token getToken(String username, String pwd, boolean encrypted) throws UnhautorizedException, TimeoutException, HTTPException, NotFoundException
	{
		// Sends no token header. The credentials go to the provider as arguments, with a JsonNull
		// body.
		HTTPResponse response = RESTClientProvider.Factory.getDefault().call(HTTPMethod.POST, getServiceUrl(Services.AUTHORIZE), null, username, pwd, JsonNull.INSTANCE);
		if (response != null) 
		{
			switch(response.code())
			{
				// Only exactly 200 yields a token, and the body must be a JSON string. Any other
				// 2xx code falls to HTTPException.
				case 200:
					return new Token(response.body().getAsString());
				case 401:
					throw new UnhautorizedException(response.message());
				case 404:
					throw new NotFoundException("404 - Not found");
				case 408:
					throw new TimeoutException(response.message()); 
				default:
					throw new HTTPException(response.code(), response.message());
			}
		}
		// Reached only when the provider returns no response. The caller then gets an invalid
		// token and no exception.
		return Token.invalidToken();
	}

	public JsonElement getDomainList(Token token) throws HTTPException, UnhautorizedException, TimeoutException, DuplicationException, NotFoundException
	{
		Optional<HTTPResponse> response = sendRequest(token, HTTPMethod.GET, Services.DOMAINS, Optional.empty())
					.filter(HTTPResponse::isSuccessful);
		// No request is sent with an invalid token, so the absent case returns an empty array
		// instead of null.
		return response.isPresent() ? response.get().body() : new JsonArray();
	}


	/**
	 * With a null or invalid token, nothing is sent and the result is empty. Otherwise the token's
	 * Bearer string goes in the Authorization header, and a missing body is sent as JsonNull.
	 */
	public Optional<HTTPResponse> sendRequest(Token token, HTTPMethod method, Services service, Optional<JsonElement> requestBody, String... parameters) throws HTTPException, UnhautorizedException, TimeoutException, DuplicationException, NotFoundException
	{
		HTTPResponse response = null;

		if (token != null && token.isValid())
		{
			response = RESTClientProvider.Factory.getDefault().call(method, 
				getServiceUrl(service, parameters), HTTPHeader.build(HTTPHeader.AUTHORIZATION, token.getToken()), 
				null, null, requestBody.orElse(JsonNull.INSTANCE));
			if (response != null) 
			{
				// Runs before the success check, so a 401 clears the shared token even though an
				// exception follows.
				token.invalidate(response.code());
				if (!response.isSuccessful())
				{
					int code = response.code();
					// Both 401 and 403 mean unauthorized. Codes with no case here, including 3xx
					// such as 302, become HTTPException with that code.
					switch(code)
					{
						case 401:
						case 403:
							throw new UnhautorizedException(response.message());
						case 404:
							throw new NotFoundException("404 - Not found");
						case 408:
							throw new TimeoutException(response.message());
						case 409: 
							throw new DuplicationException(response.message());
						default:
							throw new HTTPException(code, response.message());
					}
				}
			}		
		}
		return Optional.ofNullable(response);
	}

	public JsonElement getDomain(Token token, String domain) throws HTTPException, UnhautorizedException, TimeoutException, DuplicationException, NotFoundException
	{
		Optional<HTTPResponse> response = sendRequest(token, HTTPMethod.GET, Services.DOMAIN_PROPERTIES, Optional.empty(), 
										"domain", domain).filter(HTTPResponse::isSuccessful);
		// Returns null when no request was sent, so callers must expect null as well as a JSON
		// object.
		return response.isPresent() ? response.get().body() : null;
	}

	public JsonElement getDomainRestricted(Token token, String domain) throws HTTPException, UnhautorizedException, TimeoutException, DuplicationException, NotFoundException
	{
		Optional<HTTPResponse> response = sendRequest(token, HTTPMethod.GET, Services.DOMAIN_RESTRICTED_PROPERTIES, Optional.empty(), 
										"domain", domain).filter(HTTPResponse::isSuccessful);
		// Returns null in the same case as getDomain, when the token was invalid and nothing was
		// sent.
		return response.isPresent() ? response.get().body() : null;
	}

	/**
	 * A null initProperties is sent as JsonNull. The result is false only when no request was
	 * sent, because failing codes throw inside sendRequest.
	 */
	public boolean createDomain(Token token, String domain, JsonObject initProperties) throws HTTPException, UnhautorizedException, TimeoutException, DuplicationException, NotFoundException
	{
		return sendRequest(token, HTTPMethod.POST, Services.DOMAIN_PROPERTIES, Optional.ofNullable(initProperties), 
				"domain", domain).filter(HTTPResponse::isSuccessful).isPresent();
	}

	/**
	 * Uses the same URL as createDomain but with PUT, so the server tells create and edit apart by
	 * method.
	 */
	public boolean editDomain(Token token, String domain, JsonObject initProperties) throws HTTPException, UnhautorizedException, TimeoutException, DuplicationException, NotFoundException
	{
		return sendRequest(token, HTTPMethod.PUT, Services.DOMAIN_PROPERTIES, Optional.ofNullable(initProperties),  
				"domain", domain).filter(HTTPResponse::isSuccessful).isPresent();
	}

	/**
	 * Passes only the domain pair, so no delete query parameter is added.
	 */
	public boolean deleteDomain(Token token, String domain) throws HTTPException, UnhautorizedException, TimeoutException, DuplicationException, NotFoundException
	{
		return sendRequest(token, HTTPMethod.DELETE, Services.DOMAIN_PROPERTIES, Optional.empty(), 
				"domain", domain).filter(HTTPResponse::isSuccessful).isPresent();
	}


}
