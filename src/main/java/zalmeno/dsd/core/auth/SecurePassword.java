/*
 * Salts and hashes passwords with a SHA-256 generator created on first use. A password is checked
 * by hashing the plain text and comparing it with the stored hash.
 */
package zalmeno.dsd.core.auth;

import zalmeno.dsd.core.auth.hashes.Sha256Generator;

public class SecurePassword {

	private HashGenerator internalHash;
	
	private HashGenerator getInternalGenerator() {
		if (internalHash == null) {
			internalHash = new Sha256Generator();
		}
		return internalHash;
	}

	public SecurePassword(String salt) {
		getInternalGenerator().setSalt(salt);
	}

	public String hash(String unsecured) {
		return getInternalGenerator().hash(unsecured);
	}

	public boolean match(String secured, String unsecure) {
		boolean ok = false;
		// A null or empty stored hash never matches, whatever password is given.
		if (secured != null && !"".equals(secured)) {
			String hash = hash(unsecure);
			ok = secured.equals(hash);
		}
		return ok;
	}

}
