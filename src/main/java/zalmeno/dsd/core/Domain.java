/*
 * Keeps a domain's properties in a Gson JsonObject and converts between Java values and JSON on
 * each read and write. setValue stores a char[] as a two-element array tagged with
 * Utils.BLOB_MAGIC_ID, and getValue spots that shape with Utils.isBLOB and turns it back into
 * char[]. Booleans, Numbers, Strings and JsonElements are stored as themselves. Copying from
 * another container goes through setValue for each key.
 */
package zalmeno.dsd.core;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Set;
import java.util.TreeSet;

/**
 * Value Object.
 * Holds key values representing domain properties.
 * 
 *
 */
public class Domain implements PropertyContainer {

	
	public static Domain empty(String id) {
		return new Domain(id, new JsonObject());
	}

	private JsonObject keyValues;

	private String id;

	/*
	 * Creates a domain holding a copy of the given properties.
	 * 
	 * @param id the domain identifier
	 * 
	 * @param other the domain properties
	 */
	public Domain(String id, PropertyContainer other) {
		this(id, new JsonObject());
		if (other != null) {
			other.keySet().forEach(k -> {
				this.setValue(k, other.getValue(k));
			});
		}
	}

	public Domain(String id, JsonObject json) {
		this.id = id;
		// The given object is kept, not copied, so later changes to it show up in this domain, and
		// changes to the domain show up in it.
		keyValues = json;
	}

	public String getId() {
		return id;
	}

	@Override
	public Set<String> keySet() {
		// Builds a fresh sorted set, so keys come back in alphabetical order and editing the set
		// does not touch the domain.
		TreeSet<String> keys = new TreeSet<String>();
		keyValues.entrySet().forEach(e -> keys.add(e.getKey()));
		return keys;
	}


	/**
	 * 
	 * Provides value associated with the key.
	 * 
	 * @param key the value key
	 */
	@Override
	public Object getValue(String key) {
		JsonElement element = keyValues.get(key);
		if (element == null || element.isJsonNull()) {
			return null;
		}
		if (element.isJsonPrimitive()) {
			JsonPrimitive primitive = element.getAsJsonPrimitive();
			if (primitive.isBoolean()) {
				return element.getAsBoolean();
			}
			
			if (primitive.isNumber()) {
				return element.getAsNumber();
			}
			return element.getAsString();
		} else if (element.isJsonArray()) {
			JsonArray array = element.getAsJsonArray();
			// Example: ["BLOB","abc"] comes back as the char array a, b, c. Any other array is
			// returned as is.
			if (Utils.isBLOB(array)) {
				JsonElement blob = array.get(1);
				return blob.getAsString().toCharArray();
			}
			return element.getAsJsonArray();
		} else {
			return element.getAsJsonObject();
		}
	}
	
	

	@Override
	public boolean setValue(String key, Object value) {
		// The old entry is removed first, so a null or unsupported value returns false and leaves
		// the key absent.
		if (keyValues.has(key)) {
			keyValues.remove(key);
		}

		if (value instanceof char[]) {
			// binary
			JsonArray a = new JsonArray();
			a.add(Utils.BLOB_MAGIC_ID);
			a.add(new String((char[]) value));
			keyValues.add(key, a);
		} else if (value instanceof Boolean) {
			keyValues.addProperty(key, (Boolean) value);
		} else if (value instanceof Number) {
			keyValues.addProperty(key, (Number) value);
		} else if (value instanceof String) {
			keyValues.addProperty(key, (String) value);
		} else if (value instanceof JsonElement) {
			keyValues.add(key, (JsonElement) value);
		} else {
			return false;
		}

		return true;
	}

}
