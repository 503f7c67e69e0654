/*
 * Service contract for scheduled tasks. It starts task creation through the staged factory chain,
 * looks tasks up by id, lists them sorted and runs one on demand. It also pages through history
 * entries and reads or updates a task's parameter context. getInfo returns a task directly, while
 * findInfo wraps it in an Optional.
 */
package com.valdador.pwfl.administration.scheduledtask.info;

import com.valdador.pwfl.administration.scheduledtask.info.execution.ScheduledTaskExecution;
import com.valdador.pwfl.search.Pagination;

import java.util.List;
import java.util.Optional;

public interface ScheduledTaskInfoService {

	ScheduledTaskFactory.TargetStep beginTaskCreation();

	ScheduledTaskInfo getInfo(Long id);
	
	ScheduledTaskExecution executeTaskManually(long id);

	Optional<ScheduledTaskInfo> findInfo(Long id);

	List<ScheduledTaskInfo> getAll(String orderBy, String sortOrder);

	Optional<ScheduledTaskInfo> getByLastRun(String className, String method);
	
	List<ScheduledTaskHistoryInfo> getHistoryEntriesInfo(Long taskId, Pagination pagination);
	
	ScheduledTaskContext getTaskContext(Long taskId);
	
	void updateTaskContext(ScheduledTaskContext context);

	public void updateTaskParameterValue(final Long taskId, final String parameterId, final String value);
}
