/*
 * Provides a shared Gson that pretty-prints and writes nulls, and helpers for the BLOB form: a
 * two-item list whose first item is BLOB_MAGIC_ID.
 */
package zalmeno.dsd.core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;

import java.nio.charset.StandardCharsets;

public class Utils {

	public static final String BLOB_MAGIC_ID = "BLOB";

	public static Gson gson = null;

	public static Gson Gson() {
		if (gson == null) {
			gson = new GsonBuilder().setPrettyPrinting().serializeNulls().create();
		}
		return gson;
	}

	public static boolean isBLOB(String array) {
		boolean isABLOB = false;
		if (array != null && !"".equals(array)) {
			array = array.trim();

			if (array.startsWith("[") && array.endsWith("]")) {
				// Splitting only at the first comma keeps commas inside the value. "[blob,a,b]"
				// gives blob and a,b, and it matches because case is ignored here.
				String[] values = array.substring(1, array.length() - 1).split(",", 2);
				isABLOB = values.length == 2 && Utils.BLOB_MAGIC_ID.equalsIgnoreCase(values[0]);
			}
		}

		return isABLOB;
	}

	public static String makeBLOBEntry(byte[] data) {
		StringBuilder b = new StringBuilder();
		b.append("[");
		b.append(BLOB_MAGIC_ID);
		b.append(",");
		b.append(new String(data, StandardCharsets.UTF_8));
		b.append("]");
		return b.toString();
	}

	/**
	 * Unlike the String form, this form needs the tag to match exactly, case included.
	 */
	public static boolean isBLOB(JsonArray array) {
		// [BLOB,value]
		return array != null && array.size() == 2 && array.get(0).isJsonPrimitive() && BLOB_MAGIC_ID.equals(array.get(0).getAsString());
	}
}
