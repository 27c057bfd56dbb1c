package com.torranex.graphics;

import com.torranex.util.SafeRun;

/**
 * One listener call run through SafeRun's error reporting, with nothing to do before, after or on
 * error.
 */
abstract class SafeCall extends SafeRun {
	protected void before() {
	}

	protected void after() {
	}

	protected void error() {
	}
}
