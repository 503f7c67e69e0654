/*
 * Turns a project or a task into its item ID string.
 */
package com.valdador.pwfl.plugin.plusproject.api;

public interface ItemIdGenerator {

	public String generateProjectId(IProject project);

	public String generateTaskId(ITask task);

}
