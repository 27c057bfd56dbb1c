package com.torranex.imageio.imageio13;

/**
 * Looks up localized strings for JaiI18N; no resource bundle is shipped, so each key is its own
 * text.
 */
class PropertyUtil {
	static String getString(String key) {
		// No lookup: getString("Foo") returns "Foo", so messages appear as their keys.
		return key;
	}
}
