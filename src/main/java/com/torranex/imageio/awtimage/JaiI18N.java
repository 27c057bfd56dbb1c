package com.torranex.imageio.awtimage;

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
        // No caching here, so every lookup goes through PropertyUtil.
        return PropertyUtil.getString(key);
    }
}
