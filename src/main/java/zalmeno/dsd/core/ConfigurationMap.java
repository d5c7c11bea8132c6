package zalmeno.dsd.core;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 *  A collection of key-values which hold data provided by user or default.<br>
 *  All values are stored as Object. 
 */
public class ConfigurationMap implements PropertyContainer {

	private Map<String, Object> map = new HashMap<>();

	/**
	 * 
	 * Create an empty collection.
	 */
	public ConfigurationMap() {

	}

	/**
	 * @param m
	 *            the map storing the key-values.
	 * 
	 *            ConfigurationMap will not store m directly but a copy of its
	 *            entries.
	 */
	public ConfigurationMap(Map<String, Object> m) {
		if (m != null) {
			map.putAll(m);
		}
	}

	public ConfigurationMap(PropertyContainer providedConfiguration) {
		Optional.ofNullable(providedConfiguration).ifPresent(pc -> {
			pc.keySet().forEach(k -> map.put(k, pc.getValue(k)));
		});
	}

	@Override
	public Set<String> keySet() {
		return map.keySet();
	}

	@Override
	public Object getValue(String key) {
		return map.get(key);
	}

	@Override
	public boolean setValue(String key, Object value) {
		map.put(key, value);
		return true;
	}

	public Map<String, Object> getMap() {
		return new HashMap<>(map);
	}
}
