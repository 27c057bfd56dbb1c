package com.torranex.graphics;

/**
 * The program's version string, shown in the About dialog and kept as CGlobals.kBuildStr.
 */
public class Logo {
	/**
	 * A compile-time constant, so classes that read it see a change only when recompiled.
	 */
	public static final String VERSION_STUFF = "Version 2.0";
}
