package com.talrarex.CUF.util.extension.scheduledTask;

import com.talrarex.database.scheduledTasks.ScheduledTasksParametersTable;
import com.talrarex.database.scheduledTasks.ScheduledTasksTable;

import java.util.Date;
import java.util.List;

/**
 * Adds scheduled tasks from client code: one by one, or all the tasks of an Excel sheet.
 */
public interface TaskService {

	void addTask(String taskName, String description, String className, String methodName, Date firstRunDate,
			String categoryName, boolean active, boolean saveHistory, long interval, List<ScheduledTasksParametersTable> params);

	/** The period of the number of units (minute, hour, day, month, also by their Polish names) in milliseconds. */
	long calculateInterval(String unitName, int value);

	void importTasksFromExcel(String path) throws Exception;

	/** The task of the name with its parameters, none when there is no such task. */
	ScheduledTasksTable getByName(String name) throws Exception;
}
