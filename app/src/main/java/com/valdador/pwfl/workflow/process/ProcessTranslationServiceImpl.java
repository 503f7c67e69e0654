/*
 * Looks up the per-language translation rows of a process through a Hibernate DAO nested in the
 * service. The constructor injects that DAO, and getByProcessId filters rows on their processId
 * inside a read-only transaction.
 */
package com.valdador.pwfl.workflow.process;

import com.valdador.pwfl.support.HibernateBaseDao;
import com.valdador.pwfl.util.BaseFinderImpl;

import java.util.List;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The names and descriptions of process instances by language (pm_process_translation_table).
 */
@Service
public class ProcessTranslationServiceImpl extends BaseFinderImpl<ProcessTranslationTable, Long, ProcessTranslationServiceImpl.ProcessTranslationDao>
		implements ProcessTranslationService {

	/**
	 * Spring repository for ProcessTranslationTable rows keyed by Long ids.
	 */
	@Repository
	public static class ProcessTranslationDao extends HibernateBaseDao<ProcessTranslationTable, Long> {
	}

	@Autowired
	public ProcessTranslationServiceImpl(ProcessTranslationDao dao) {
		// Stores the injected DAO in the dao field inherited from the base finder, which
		// getByProcessId queries through.
		this.dao = dao;
	}

	@Override
	@Transactional(readOnly = true)
	public List<ProcessTranslationTable> getByProcessId(String processId) {
		// Equality on the processId property returns every language row stored for that process,
		// and an id with no rows matches nothing.
		return dao.findByCriteria(DetachedCriteria.forClass(ProcessTranslationTable.class).add(Restrictions.eq("processId", processId)));
	}
}
