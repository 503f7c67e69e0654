package com.valdador.pwfl.workflow.activity;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Klasa reprezentująca skończoną aktywność użytkownika.
 */
@Builder
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class FinishedUserActivity {

	/**
	 * Identyfikator procesu.
	 */
	private String processId;
	/**
	 * Nazwa procesu.
	 */
	private String processName;
	/**
	 * Opis procesu.
	 */
	private String processDescription;
	/**
	 * Identyfikator definicji procesu.
	 */
	private String processDefinitionId;
	/**
	 * Identyfikator aktywności.
	 */
	private String activityId;
	/**
	 * Identyfikator definicji aktywności.
	 */
	private String activityDefinitionId;
	/**
	 * Nazwa aktywności.
	 */
	private String activityName;
	/**
	 * Stan aktywności.
	 */
	private ActivityStatusType activityStatus;
	/**
	 * Data zakończenia aktywności.
	 */
	private Date activityDate;

	/**
	 * Overloads the Lombok setter that takes the enum. Codes other than -1, 0 and 1 throw
	 * IllegalArgumentException. The builder and all-args constructor take the enum directly.
	 */
	public void setActivityStatus(int activityStatusCode) {
		this.activityStatus = ActivityStatusType.createActivityStatus(activityStatusCode);
	}
	
}
