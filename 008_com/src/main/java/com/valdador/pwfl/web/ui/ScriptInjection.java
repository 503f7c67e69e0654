/*
 * Handle for a script resource tied to a fragment id, with a remove operation.
 */
package com.valdador.pwfl.web.ui;

import org.springframework.core.io.Resource;

public interface ScriptInjection {

	String getFragmentId();

	Resource getResource();

	void remove();

}
