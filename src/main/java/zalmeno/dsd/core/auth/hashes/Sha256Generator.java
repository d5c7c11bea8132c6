/*
 * Hashes a string with SHA-256 over the UTF-8 bytes of the salt followed by the input, and returns
 * lowercase hex. setSalt changes that prefix for later calls, and a missing SHA-256 provider
 * becomes an IllegalStateException.
 */
package zalmeno.dsd.core.auth.hashes;

import zalmeno.dsd.core.auth.HashGenerator;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/**
 * SHA-256 of the salt followed by the input, hex encoded.
 */
public class Sha256Generator implements HashGenerator {

	private String salt = "";

	@Override
	public String hash(String unsecured) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			// Salt and input are joined before hashing, so salt "ab" with input "c" hashes the
			// same bytes as salt "a" with input "bc".
			return HexFormat.of().formatHex(digest.digest(salt.concat(unsecured).getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void setSalt(String salt) {
		this.salt = salt;
	}
}
