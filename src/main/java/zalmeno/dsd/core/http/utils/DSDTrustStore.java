/*
 * Loads one JKS trust store when the class is first initialized and hands that same KeyStore to
 * every caller of getTrustStore().
 */
package zalmeno.dsd.core.http.utils;

import zalmeno.dsd.core.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

public class DSDTrustStore {
	private static KeyStore trustStoreRs;

	static {
		InputStream is = null;
		try {
			// The file named by system property zalmeno.dsd.ts is used when it exists. Otherwise
			// the bundled classpath resource is used.
			DSDTrustStore.trustStoreRs = KeyStore.getInstance("JKS");
			String dsdTs = System.getProperty("zalmeno.dsd.ts");
			if (dsdTs != null && !dsdTs.isEmpty()) {
				File file = new File(dsdTs);
				// A path that does not exist falls back to the classpath resource without any log
				// entry.
				if (file.exists()) {
					is = new FileInputStream(file);
				}
			}
			if (is == null) {
				is = DSDTrustStore.class.getResourceAsStream("/zalmeno/dsd/core/http/ts");
			}
			// If the resource is also missing, is is null and load creates an empty store instead
			// of failing.
			DSDTrustStore.trustStoreRs
					.load(is, "TRUSTSTORE_PASSWORD_PLACEHOLDER".toCharArray());
		} catch (IOException ex) {
			// Errors are only logged, never rethrown, so class initialization completes. If
			// getInstance itself fails, the field stays null.
			Log.logger().error(ex.getMessage());
		} catch (NoSuchAlgorithmException ex) {
			Log.logger().error(ex.getMessage());
		} catch (CertificateException ex) {
			Log.logger().error(ex.getMessage());
		} catch (KeyStoreException ex) {
			Log.logger().error(ex.getMessage());
		} catch (Throwable ex) {
			Log.logger().error(ex.getMessage());
		} finally {
			// The stream is closed whichever source opened it. A failed close is logged only as a
			// warning.
			if (is != null) {
				try {
					is.close();
				} catch (IOException ex) {
					Log.logger().warn("Cannot close input stream", ex);
				}
			}
		}
	}

	public static KeyStore getTrustStore() {
		return DSDTrustStore.trustStoreRs;
	}

}
