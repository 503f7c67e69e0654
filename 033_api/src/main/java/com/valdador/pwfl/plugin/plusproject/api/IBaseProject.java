/*
 * Base item that also holds the id of its project type.
 */
package com.valdador.pwfl.plugin.plusproject.api;

public interface IBaseProject extends IBaseItem {

	Long getTypeId();

	void setTypeId(Long typeId);

}
