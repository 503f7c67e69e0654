/*
 * Type data that picks and drives ID generation: project and task masks, a generator class name
 * and the type id.
 */
package com.valdador.pwfl.plugin.plusproject.api;

public interface IProjectType {

	public String getProjectMask();
	
	public String getTaskMask();
	
	public String getClassName();
	
	public Long getId();
	
}
