/*
 * Describes one filter: id selects the variable or header field, and the object carries a list of
 * values, a single value, and from and to bounds that the range flag switches on. Instances are
 * created from JSON through the annotated constructor.
 */
package com.valdador.pwfl.web.controller.api.workflow.activity.finder.view.search.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Getter;
import lombok.Setter;

import java.beans.ConstructorProperties;

@ApiModel(description = "Variable criteria for filtering")
@Getter
@Setter
public class ViewVariableCriteria {
	@ApiModelProperty("Variable ID")
	String id;
	
	@ApiModelProperty("List of search values")
	private String[] values;
	
	@ApiModelProperty("Single search value")
	private String value;
	
	@ApiModelProperty("Range filter from value")
	private String from;
	
	@ApiModelProperty("Range filter to value")
	private String to;
	
	@JsonProperty("isRangeActive")
	@ApiModelProperty("If set filters from and to will be used for text, numeric, date variables range query")
	private boolean isRangeActive;

	/**
	 * For a boolean field called isRangeActive, Lombok names the accessors isRangeActive() and
	 * setRangeActive(), and Jackson would derive the property name rangeActive from them. This
	 * annotation, together with the one on the field, keeps the JSON name isRangeActive, which
	 * matches the constructor's property name.
	 */
	@JsonProperty("isRangeActive")
	public void setRangeActive(final boolean isRangeActive) {
		this.isRangeActive = isRangeActive;
	}

	@ConstructorProperties({"id", "values", "value", "from", "to", "isRangeActive"})
	public ViewVariableCriteria(final String id, final String[] values, final String value, final String from,
			final String to, final boolean isRangeActive) {
		this.id = id;
		this.values = values;
		this.value = value;
		this.from = from;
		this.to = to;
		this.isRangeActive = isRangeActive;
	}
}
