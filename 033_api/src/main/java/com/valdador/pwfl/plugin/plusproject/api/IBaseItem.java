/*
 * Editable fields shared by items: name, description, a Joda planned end date, an effort
 * expression string, units and percent complete, the numbers held as Integer so they may be null.
 */
package com.valdador.pwfl.plugin.plusproject.api;

import org.joda.time.LocalDate;

public interface IBaseItem {

	public String getDescription();
	
	public void setDescription(String description);

	public String getName();

	public void setName(String name);

	public void setPlannedEndDate(LocalDate plannedEndDate);

	public LocalDate getPlannedEndDate();

	public void setEffortExpression(String effortExpression);

	public String getEffortExpression();

	public void setUnits(Integer units);

	public Integer getUnits();

	public void setPercentComplete(Integer percentComplete);

	public Integer getPercentComplete();

}
