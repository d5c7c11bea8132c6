/*
 * Key lookup without writes, plus a typed getter that converts numbers between boxed types and
 * casts any other value.
 */
package zalmeno.dsd.core;

import java.util.Optional;
import java.util.Set;

public interface ReadablePropertyContainer {

	Set<String> keySet();

	Object getValue(String key);

	default <T> Optional<T> getValue(String key, Class<T> type) {
		Object value = getValue(key);
		T result = null;
		if (value != null) {
			try {
				if (Number.class.isAssignableFrom(type) && value instanceof Number) {
					// Only Integer, Float, Long, Double and Number are converted. A stored 3.7
					// read as Integer gives 3, while Short leaves the result empty.
					if (type == Integer.class) {
						result = type.cast(((Number) value).intValue());
					}
					if (type == Float.class) {
						result = type.cast(((Number) value).floatValue());
					}
					if (type == Long.class) {
						result = type.cast(((Number) value).longValue());
					}
					if (type == Double.class) {
						result = type.cast(((Number) value).doubleValue());
					}
					if (type == Number.class) {
						result = type.cast(value);
					}
				} else {
					result = type.cast(value);
				}
			} catch (Exception e) {
				// A failed cast, such as a String read as Integer, is printed and gives an empty
				// Optional.
				e.printStackTrace();
			}
		}

		return Optional.ofNullable(result);
	}
}
