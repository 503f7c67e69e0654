/*
 * Reads and writes process field values (ProcessData rows keyed by process, task and field name)
 * through ProcessDataDao, and reads and writes their per-locale translations
 * (ProcessDataTranslation) directly through the current Hibernate session. Each public method runs
 * in a Spring transaction, read-only for lookups, and session() relies on the session bound to
 * that transaction. saveProcessData updates or inserts on the three-name key, and
 * addProcessDataTranslation ties a translation to its ProcessData by id.
 */
package com.valdador.pwfl.workflow.process;

import com.valdador.pwfl.util.EditableServiceImpl;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Names and descriptions of process fields (pm_processData: process, task and field name with the
 * value), and their translations by locale.
 */
@Service
public class ProcessDataServiceImpl extends EditableServiceImpl<ProcessData, Long, ProcessDataDao> implements ProcessDataService {

	@Autowired
	private SessionFactory sessionFactory;

	@Autowired
	public ProcessDataServiceImpl(ProcessDataDao dao) {
		this.dao = dao;
	}

	private Session session() {
		return sessionFactory.getCurrentSession();
	}

	@Override
	@Transactional(readOnly = true)
	public Optional<ProcessData> findProcessData(String processTypeName, String taskTypeName, String processFieldName) {
		return dao.findProcessData(processTypeName, taskTypeName, processFieldName);
	}

	@Override
	@Transactional(readOnly = true)
	public String getProcessData(String processName, String activityName, String variableName) {
		// An absent row yields the empty string, never null.
		return dao.findProcessData(processName, activityName, variableName).map(ProcessData::getProcessFieldValue).orElse("");
	}

	@Override
	@Transactional(readOnly = true)
	public List<ProcessData> getProcessDataListForField(String processFieldName) {
		return dao.findByCriteria(DetachedCriteria.forClass(ProcessData.class).add(Restrictions.eq("processFieldName", processFieldName)));
	}

	@Override
	@Transactional
	public void saveProcessData(String processName, String activityName, String variableName, String name) {
		// Updates or inserts on the (process, task, field) key. A null name matches only a null
		// column, as in the DAO lookup, so saving with a null task updates the row whose task is
		// null instead of adding a second one.
		Optional<ProcessData> existing = dao.findProcessData(processName, activityName, variableName);
		if (existing.isPresent()) {
			existing.get().setProcessFieldValue(name);
			dao.update(existing.get());
		} else {
			dao.save(new ProcessData(processName, activityName, variableName, name));
		}
	}

	@Override
	@Transactional(readOnly = true)
	@SuppressWarnings("unchecked")
	public List<ProcessDataTranslation> getProcessDataTranslationsForLocale(Locale locale, String... joins) {
		// The locale is compared by its toString form, so Locale.GERMANY is matched as "de_DE".
		DetachedCriteria dc = DetachedCriteria.forClass(ProcessDataTranslation.class).add(Restrictions.eq("locale", locale.toString()));
		// Each join names an association that is fetched in the same query.
		for (String join : joins) {
			dc.setFetchMode(join, org.hibernate.FetchMode.JOIN);
		}
		return dc.getExecutableCriteria(session()).list();
	}

	@Override
	@Transactional
	public void updateProcessDataTranslation(Long id, String processDataTranslation) {
		// Changes the entity the session manages, and the new value is written when the
		// transaction flushes, without an explicit update call.
		session().get(ProcessDataTranslation.class, id).setValue(processDataTranslation);
	}

	@Override
	@Transactional
	public void deleteProcessDataTranslation(Long id) {
		session().delete(session().get(ProcessDataTranslation.class, id));
	}

	@Override
	@Transactional
	public Long addProcessDataTranslation(Long processDataId, ProcessDataTranslation processTranslation) {
		// The translation is linked to its ProcessData before it is saved, and save returns the
		// generated id, cast to Long.
		processTranslation.setTranslatedEntity(dao.get(processDataId));
		return (Long) session().save(processTranslation);
	}

	@Override
	@Transactional
	public void deleteProcessDataTranslationsForLocale(Locale locale) {
		// Loads every translation of the locale, without fetch joins, and deletes them one by one
		// in this transaction.
		getProcessDataTranslationsForLocale(locale).forEach(session()::delete);
	}

	@Override
	@Transactional
	public void deleteProcessDataForProcess(String processDefId) {
		dao.findAllProcessDataByProcessDefId(processDefId).forEach(dao::delete);
	}

	@Override
	@Transactional(readOnly = true)
	public List<ProcessData> findProcessDataForProcess(String processDefId) {
		return dao.findAllProcessDataByProcessDefId(processDefId);
	}

	@Override
	@Transactional
	public void deleteProcessData(long id) {
		dao.delete(dao.get(id));
	}
}
