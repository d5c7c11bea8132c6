package zalmeno.dsd.core;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Provides key-values associated with a domain identifier.
 * 
 */
public interface DomainProvider {

	/**
	 * 
	 * @return available local domain id
	 * @throws Exception
	 */
	Set<String> availableDomains() throws Exception;
	
	/**
	 * 
	 * Retrieve and return domain properties.
	 * 
	 * @param domainName
	 * @return the domain properties, with private values deciphered
	 * @throws Exception
	 */
	ReadablePropertyContainer getDomainProperties(String domainName) throws Exception;

	/**
	 * Retrieve configuration keys for specified domain id.
	 * 
	 * @param domainName
	 * @param keys the list of keys to retrieve, private values will be deciphered
	 * @return the corresponding keys values
	 * 
	 * @throws Exception 
	 */
	default Map<String, Object> lookup(String domainName, String... keys) throws Exception {
		Map<String, Object> value = new HashMap<String, Object>(keys.length);
		ReadablePropertyContainer domainProperties = getDomainProperties(domainName);
		if(domainProperties != null){
			for (String k : keys) {
				if (domainProperties.keySet().contains(k)) {
					Object v = domainProperties.getValue(k);
					if (v != null) {
						value.put(k, v);
					}
				}
			}
		}
		return value;
	}

    /**
     * Retrieve a single configuration value for specified domain id.
     * 
     * @param domainName
     * @param key
     * @return the value, or empty if not found
     * @throws Exception 
     */
	default Optional<Object> lookupValue(String domainName, String key) throws Exception {
		Map<String, Object> values = lookup(domainName, key);
		if (values != null && values.containsKey(key)) {
			return Optional.ofNullable(values.get(key));
		} else {
			return Optional.empty();
		}
	}
	
}
