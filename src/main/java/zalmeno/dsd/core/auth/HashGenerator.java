package zalmeno.dsd.core.auth;

public interface HashGenerator {

	
	/**
	 * Hash an input string
	 * 
	 * @param unsecured input string
	 * @return hashed string
	 */
	String hash(String unsecured);
	
	/**
	 * @param salt
	 */
	void setSalt(String salt);
}
