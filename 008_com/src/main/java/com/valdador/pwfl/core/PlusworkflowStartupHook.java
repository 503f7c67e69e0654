/*
 * Declares a single no-argument callback, startup, for implementations to run.
 */
package com.valdador.pwfl.core;

public interface PlusworkflowStartupHook {

	void startup();

}
