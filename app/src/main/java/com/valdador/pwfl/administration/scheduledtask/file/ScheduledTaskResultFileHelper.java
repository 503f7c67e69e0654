/*
 * Stores and removes the files that task runs produce. Each file is a custom file, filled by a
 * caller's writer and linked to one history entry by a ScheduledTaskResultFile row. The
 * class-level transaction gives each public method the current session it uses.
 */
package com.valdador.pwfl.administration.scheduledtask.file;

import com.talrarex.database.scheduledTasks.ScheduledTaskHistory;
import com.valdador.pwfl.customfile.CustomFileService;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.List;

import org.hibernate.SessionFactory;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * The files the runs of scheduled tasks save, kept with the run's history as custom files.
 */
@Component
@Transactional
public class ScheduledTaskResultFileHelper {

	@Autowired
	private SessionFactory sessionFactory;
	@Autowired
	private CustomFileService customFileService;

	@SuppressWarnings("unchecked")
	public List<ScheduledTaskResultFile> getResultFiles(ScheduledTaskHistory history) {
		// Returns every link row of that history entry, or an empty list when the run saved no
		// files.
		return sessionFactory.getCurrentSession().createCriteria(ScheduledTaskResultFile.class)
				.add(Restrictions.eq("history", history))
				.list();
	}

	/** Keeps a file of the run's history, with what the consumer writes as its content. */
	public void saveResultFile(Long historyId, String fileName, OutputStreamConsumer consumer) {
		// The file is created and written, and its stream is closed by the try block, before the
		// link row is saved. An IOException skips the link row and surfaces unchecked.
		Long fileId = customFileService.createNewFile(fileName);
		try (OutputStream outputStream = customFileService.getFile(fileId).openOutputStream()) {
			consumer.writeToStream(outputStream);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		// load references the history by id without reading it first.
		sessionFactory.getCurrentSession().save(new ScheduledTaskResultFile(
				sessionFactory.getCurrentSession().load(ScheduledTaskHistory.class, historyId), customFileService.getEntity(fileId)));
	}

	/** Deletes the files of the task's runs. */
	@SuppressWarnings("unchecked")
	public void deleteResultFiles(Long taskId) {
		// The history alias joins to the history so the rows can be filtered by its task's id.
		// Each link row is deleted before the file entity it points to.
		List<ScheduledTaskResultFile> files = sessionFactory.getCurrentSession().createCriteria(ScheduledTaskResultFile.class)
				.createAlias("history", "history")
				.add(Restrictions.eq("history.task.id", taskId))
				.list();
		for (ScheduledTaskResultFile file : files) {
			sessionFactory.getCurrentSession().delete(file);
			sessionFactory.getCurrentSession().delete(file.getFile());
		}
	}
}
