/*
 * Mutable bean that gathers one activity's locale, package, process and activity identifiers and
 * names, extended attributes, data fields, documents, number separators, paging and session
 * details. Lombok's @Data generates the accessors, equals, hashCode and toString. Three of the
 * Optional fields are set through hand-written setters that take plain values.
 */
package com.valdador.pwfl.form.util.object;

import com.valdador.pwfl.form.language.ActivityTranslationInfo;
import com.valdador.pwfl.workflow.form.action.ActionUIFragment;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import lombok.Data;

import org.enhydra.shark.xpdl.elements.DataFields;

@Data
public class ActivityInfo implements ActivityTranslationInfo {
	private Locale locale;
	private String packageId;
	private String packageVersion;
	private String processId;	
	private String activityId;
	private String processDefId;
	private String activityDefId;
	private String processName;
	private String[][] extAttrs;
	private String[][] processExtAttrs;
	private DataFields dataFields;
	private Map<String, Object> activityCtxMap;
	private String activityName;
	private String activityDescription;
	private List<Document> documents;
	private String decimalSeparator;
	private String thousandSeparator;
	private Boolean liveValidation;
	private Integer pageSize;
	private String userId;
	private Integer noOfDocuments;
	private Map<String, FormalParameterInfo> formalParameters;
	/**
	 * Starts as true, so buttons stay on unless a caller turns them off.
	 */
	private boolean showButtons = true;
	private String numberfieldEmptyValue = "0";			
	private Long activityCreatedTime; 
	private String performer;
	/**
	 * No setter is written for this field, so Lombok's generated setter takes an Optional
	 * directly.
	 */
	private Optional<Long> activityFinishedTime = Optional.empty();
	private Optional<String> sessionId = Optional.empty();
	private Optional<Long> viewId = Optional.empty();
	private Optional<String> source = Optional.empty();
	private ActionUIFragment uiFragment;
	private String processRightKey;
	
	/**
	 * Wraps the plain value, so null gives an empty Optional and the field itself never becomes
	 * null. Lombok skips its own setter when one with this name exists, while the getter still
	 * returns Optional.
	 */
	public void setSessionId(String sessionId) {
		this.sessionId = Optional.ofNullable(sessionId);
	}
	
	public void setViewId(Long viewId) {
		this.viewId = Optional.ofNullable(viewId);
	}
	
	public void setSource(String source) {
		this.source = Optional.ofNullable(source);
	}
}
