/*
 * Checks that SecurePassword hashes with its salt to a fixed hex value and matches only the exact
 * password. An empty stored hash matches nothing, and creating another instance with a different
 * salt leaves this one unchanged.
 */
package zalmeno.dsd.core.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SecurePasswordTest {

	@Test
	public void hashIsSaltedSha256AndMatchesOnlyTheRightPassword() {
		SecurePassword password = new SecurePassword("salt");
		String stored = password.hash("secret");
		assertEquals("bede90386d450cea8b77b822f8887065e4e5abf132c2f9dccfcc7fbd4cba5e35", stored);
		assertTrue(password.match(stored, "secret"));
		assertFalse(password.match(stored, "Secret"));
		assertFalse(password.match("", ""));
		new SecurePassword("other salt");
		assertTrue(password.match(stored, "secret"));
	}
}
