/*
 * Maps one row of pm_scheduled_task_result_files, which links one run's history entry to one
 * custom file. The file content lives with the custom file, not in this row.
 */
package com.valdador.pwfl.administration.scheduledtask.file;

import com.talrarex.database.scheduledTasks.ScheduledTaskHistory;
import com.valdador.pwfl.customfile.dao.CustomFileEntity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A file a run of a scheduled task saved, kept with the run's history.
 */
@Entity
@Table(name = "pm_scheduled_task_result_files")
@Getter
@Setter
@NoArgsConstructor
public class ScheduledTaskResultFile {

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "pm_scheduled_task_result_files_seq")
	@SequenceGenerator(name = "pm_scheduled_task_result_files_seq", sequenceName = "pm_scheduled_task_result_files_seq", allocationSize = 1)
	private Long id;

	/**
	 * The history entry is required. A run with several files has one row per file, and all of
	 * them point at the same history entry.
	 */
	@ManyToOne
	@JoinColumn(name = "history_id", nullable = false)
	private ScheduledTaskHistory history;

	/**
	 * The file is required. Deleting this link row leaves the file entity in place unless that
	 * entity is deleted as well.
	 */
	@ManyToOne
	@JoinColumn(name = "file_id", nullable = false)
	private CustomFileEntity file;

	public ScheduledTaskResultFile(ScheduledTaskHistory history, CustomFileEntity file) {
		this.history = history;
		this.file = file;
	}
}
