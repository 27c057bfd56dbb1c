package com.torranex.genecluster;

/**
 * The -t test mode: runs the program's own JUnit suites.
 */
public final class CTests {

	/** Runs the SOM suite; args is unused (GeneCluster passes null). */
	public static void testSom(String[] args) {
		CSomAlg.test();
	}
}
