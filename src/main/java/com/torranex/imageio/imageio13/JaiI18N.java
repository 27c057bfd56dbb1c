package com.torranex.imageio.imageio13;

/**
 * A helper class for retrieving localized resources.
 */
class JaiI18N {
    /**
     * Retrieves the value of a property of the current locale.
     *
     * @param key A String containing the name of the property.
     *
     * @return The value of the property as a String.
     */
    public static String getString(String key) {
        return PropertyUtil.getString(key);
    }
}
