package com.torranex.genecluster;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that accepts folders and files with one of the given extensions.
 */
public class ExampleFileFilter extends FileFilter {

	Set fExtensions = new HashSet();
	String fDescription;

	public ExampleFileFilter(String aExt) {
		this(new Object[] {aExt}, null);
	}

	public ExampleFileFilter(String aExt, String aDesc) {
		this(new Object[] {aExt}, aDesc);
	}

	/**
	 * Each extension is the toString of an entry, e.g. a String or an image format.
	 */
	public ExampleFileFilter(Object[] aExts, String aDesc) {
		StringBuffer buf = new StringBuffer("(");
		for (int i = 0; i < aExts.length; i++) {
			// Lowercased here and in accept, so matching ignores case.
			String ext = aExts[i].toString().toLowerCase();
			fExtensions.add(ext);
			if (i > 0) buf.append(", ");
			buf.append("*.").append(ext);
		}
		buf.append(')');
		// For example, {"txt", "gct"} with "Data" gives "Data (*.txt, *.gct)", and without a
		// description just "(*.txt, *.gct)".
		fDescription = aDesc == null ? buf.toString() : aDesc + " " + buf;
	}

	public boolean accept(File aFile) {
		if (aFile.isDirectory()) return true;
		String name = aFile.getName();
		int i = name.lastIndexOf('.');
		// Only the last extension counts: "a.tar.gz" is checked as "gz". A name with no dot is
		// rejected.
		return i >= 0 && fExtensions.contains(name.substring(i + 1).toLowerCase());
	}

	public String getDescription() {
		return fDescription;
	}
}
