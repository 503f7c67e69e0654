/* Stand-in for org.enhydra.shark.api.internal.working.CallbackUtilities of the workflow engine (outside code that no registry serves), written from the program's callers: the engine's settings, handed to the parts it configures. */
package org.enhydra.shark.api.internal.working;

public interface CallbackUtilities {

	String getProperty(String name, String defaultValue);
}
