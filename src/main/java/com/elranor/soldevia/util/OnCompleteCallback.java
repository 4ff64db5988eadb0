/*
 * A no-argument hook that callers run when some work finishes.
 */
package com.elranor.soldevia.util;

public interface OnCompleteCallback {
	void callback();
}
