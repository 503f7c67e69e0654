/*
 * Project data the ID generators read: id, name, type and the item ID already assigned.
 */
package com.valdador.pwfl.plugin.plusproject.api;

public interface IProject {

	public Long getId();
	
	public String getName();
	
	public IProjectType getType();
	
	public String getItemId();
	
}
