/*
 * Wraps another ResourceBundle and forwards keys, locale, equality and lookups to it. It adds a
 * contains test backed by a key set built on first use, and reports missing keys as null.
 */
package beldetia.marvin.uif.util;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

public class MappedResourceBundle extends ResourceBundle {

	private ResourceBundle wrapped;
	private Set keySet;

	public MappedResourceBundle(ResourceBundle plain) {
		this.wrapped = plain;
	}

	public boolean equals(Object obj) {
		return wrapped.equals(obj);
	}

	public int hashCode() {
		return wrapped.hashCode();
	}

	public Enumeration getKeys() {
		return wrapped.getKeys();
	}

	public Locale getLocale() {
		return wrapped.getLocale();
	}

	/**
	 * The set is built once, on the first call, from getKeys and reused afterwards.
	 */
	public boolean contains(String key) {
		if (keySet == null) {
			keySet = new HashSet();
			Enumeration e = getKeys();

			while (e.hasMoreElements()) {
				keySet.add(e.nextElement());
			}
		}
		return keySet.contains(key);
	}

	/**
	 * Returning null lets ResourceBundle.getObject go on to the parent and then throw
	 * MissingResourceException, so callers that want no exception test contains first.
	 */
	protected Object handleGetObject(String key) {
		try {
			return wrapped.getObject(key);
		} catch (MissingResourceException mre) {
			// a missing key is reported as null instead of an exception
			return null;
		}
	}
}
