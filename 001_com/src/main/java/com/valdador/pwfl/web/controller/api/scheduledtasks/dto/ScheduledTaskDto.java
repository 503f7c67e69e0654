/*
 * Holds a scheduled task as sent to web API clients, with null fields left out of the JSON.
 * valueOf copies a task row into it, turning the stored millisecond period into an amount and a
 * unit name, formatting the run times as text, and converting each parameter row through
 * ScheduledTaskParameterDto.
 */
package com.valdador.pwfl.web.controller.api.scheduledtasks.dto;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.talrarex.database.scheduledTasks.ScheduledTasksParametersTable;
import com.talrarex.database.scheduledTasks.ScheduledTasksTable;
import com.valdador.pwfl.administration.scheduledtask.info.PlanMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ScheduledTaskDto {

	private Long id;
	private String name;
	private String annotationName;
	private String desc;
	private String annotationDesc;
	private String category;
	private String methodName;
	private String className;
	private Boolean active;
	private Boolean cancelable;
	private Boolean processing;
	private Boolean saveHistory;
	private Double progress;
	private String firstRun;
	private String nextRun;
	private String lastRun;
	private Boolean runOnce;
	private Long period;
	private String periodUnit;
	private Boolean available;
	private String pluginId;
	private Boolean isComponent;
	private String componentTaskId;
	private String staticId;
	private PlanMode planMode;
	private Boolean deprecated;
	private Integer startingHour;
	private Integer endingHour;
	private Long maxWorkingMinutes;
	private Integer daysFromMonthEnd;
	private Integer targetHour;
	private Integer targetMinute;
	private String cronExpression;
	private List<String> userNameNotifications;
	private List<String> emailNotifications;
	
	private List<ScheduledTaskParameterDto> parameters;

	/** The unit by its name, as a task's period unit is sent back. */
	public void setPeriodUnit(com.talrarex.database.scheduledTasks.PeriodUnit periodUnit) {
		this.periodUnit = periodUnit == null ? null : periodUnit.name();
	}

	public ScheduledTasksTable toScheduledTasksTable() {
		//TODO: implementacja (uzupełnić wszystkie pola)
		return null;
	}
	
	public static ScheduledTaskDto valueOf(ScheduledTasksTable task) {
		ScheduledTaskDto dto = new ScheduledTaskDto();
		dto.id = task.getId();
		dto.name = task.getName();
		dto.desc = task.getDescription();
		dto.methodName = task.getMethod_name();
		dto.className = task.getClass_name();
		dto.runOnce = task.getRun_once();
		
		Long taskPeriod = task.getPeriod_miliseconds();
		if (taskPeriod != null) {
			PeriodUnit periodUnit = PeriodUnit.estimateUnit(taskPeriod);
			// Integer division drops any remainder, so 90000 ms with a 60000 ms unit would give a
			// period of 1.
			dto.period = taskPeriod / periodUnit.getUnitPeriodMilliseconds();
			dto.periodUnit = periodUnit.getUnitName();
		} else {
			// With no stored period, the period stays null and is left out of the JSON, while the
			// unit is still reported as minutes.
			dto.periodUnit = PeriodUnit.MINUTES.getUnitName();
		}
		dto.active = task.getIs_active();
		dto.processing = task.getIs_processing();
		dto.saveHistory = task.getSaveHistory();

		// valueOf sets this to true for every task it converts.
		dto.available = true;

		// A new formatter per call keeps SimpleDateFormat, which holds mutable state, out of
		// shared use; times use the default time zone.
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		dto.firstRun = dateFormatter.format(task.getFirst_run());
		// A task with no next run yet shows its first run as the next one.
		dto.nextRun = dateFormatter.format(task.getNext_run() == null ? task.getFirst_run() : task.getNext_run());
		Date lastRun = task.getLast_run(); 
		dto.lastRun = lastRun != null ? dateFormatter.format(lastRun) : null;

		// An empty parameter collection gives an empty list, so the JSON shows an empty array
		// instead of leaving the field out.
		dto.parameters = new ArrayList<>();
		for (ScheduledTasksParametersTable param : task.getScheduled_tasks_parameters()) {
			ScheduledTaskParameterDto paramDto = ScheduledTaskParameterDto.valueOf(param);
			dto.parameters.add(paramDto);
		}
		
		return dto;
	}
	
}
