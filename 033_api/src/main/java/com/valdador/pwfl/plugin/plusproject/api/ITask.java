/*
 * Task data for ID generation: numeric id, parent task, and the first project whose type sets the
 * format.
 */
package com.valdador.pwfl.plugin.plusproject.api;

public interface ITask {

	public Long getId();

	public ITask getParentTask();

	public IProject getFirstProject();

}
