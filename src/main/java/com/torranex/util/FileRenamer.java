package com.torranex.util;

import java.io.File;

public class FileRenamer extends Thread {
	private final File destination;
	private final File source;

	public FileRenamer(File destination, File source) {
		this.destination = destination;
		this.source = source;
	}

	/**
	 * If this fails, no error is generated. However, an error message
	 * is recorded in case your connerned about the failure.
	 */
	@Override
	public final void run() {
		// An existing destination is deleted first, since renameTo may fail when the target
		// already exists.
		if (destination.exists()) {
			destination.delete();
		}

		if (!source.renameTo(destination)) {
			System.err.println("Warning: " + source + " was not renamed to " + destination);
		}
	}
}
