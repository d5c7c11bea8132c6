package zalmeno.dsd.core;

public interface PropertyContainer extends ReadablePropertyContainer{

	/**
	 * Add or set value for a key.
	 * 
	 * @param key
	 * @param value
	 * @return false if an error occured
	 */
	public boolean setValue(String key, Object value);
}
