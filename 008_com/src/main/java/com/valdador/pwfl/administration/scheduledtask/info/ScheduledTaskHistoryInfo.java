/*
 * Holds one history entry's id, start and finish dates, success flag and result text, read through
 * getters and built with Lombok.
 */
package com.valdador.pwfl.administration.scheduledtask.info;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Builder
@Getter
public class ScheduledTaskHistoryInfo {

	private Long id;
	private Date startDate;
	private Date finishDate;
	private Boolean success;
	private String result;

}
