/*
 * Shared string constants: application and audit names, a JNDI data source name, HTTP
 * authorization header names and scheme prefixes, the user-id and roles JWT claim names, and the
 * keys under which cache entries are stored.
 */
package zalmeno.dsd.core;

public class Constants {

	public static final String APP_NAME = "dsdservice";
	public static final String AUDIT_NAME = "dsd_audit";
	
	public static final String DB_NAME = "java:/comp/env/jdbc/dsddb";

	public static final String AUTHORIZATION_HEADER = "Authorization";
	public static final String BEARER_AUTH_ID = "Bearer";
	public static final String BASIC_AUTH_ID = "Basic";

	public static final String X_AUTH_HEADER = "X-Auth";

	public static final String JWTCLAIM_USER_ID = "userId";
    public static final String JWTCLAIM_ROLES = "roles";
    
    public static final String CACHE_KEY_APP1 = "app1";
    public static final String CACHE_KEY_APP2 = "app2";
    public static final String CACHE_KEY_ALIAS = "alias";
    public static final String CACHE_KEY_TTL = "ttl";

    public static final String CACHE_KEY_ROOT_HASH = "root.hash";
    public static final String CACHE_KEY_ROOT_CDB = "root.cdb";
	

}
