package com.valdador.pwfl.workflow.activity;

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
 * The names and descriptions of activity definitions by language and process version
 * (pm_activity_translation_table).
 */
@Service
public class ActivityTranslationServiceImpl extends BaseFinderImpl<ActivityTranslationTable, Long, ActivityTranslationServiceImpl.ActivityTranslationDao>
		implements ActivityTranslationService {

	@Repository
	public static class ActivityTranslationDao extends HibernateBaseDao<ActivityTranslationTable, Long> {
	}

	@Autowired
	public ActivityTranslationServiceImpl(ActivityTranslationDao dao) {
		this.dao = dao;
	}

	private static DetachedCriteria byDefinition(String processDefinitionId, String activityDefinitionId, String locale) {
		DetachedCriteria dc = DetachedCriteria.forClass(ActivityTranslationTable.class)
				.add(Restrictions.eq("processDefinitionId", processDefinitionId))
				.add(Restrictions.eq("activityDefinitionId", activityDefinitionId));
		return locale == null ? dc : dc.add(Restrictions.eq("language", locale));
	}

	/** Every version's translation of the activity definition in the language (all languages when none is given). */
	@Override
	@Transactional(readOnly = true)
	public List<ActivityTranslationTable> getByDefinitionId(String definitionId, String activityDefinitionId, String locale) {
		return dao.findByCriteria(byDefinition(definitionId, activityDefinitionId, locale));
	}

	@Override
	@Transactional(readOnly = true)
	public ActivityTranslationTable getActivityTranslationTableByDefinitionIdAndLocale(String processDefinitionId,
			String activityDefinitionId, String processVersion, String locale) {
		return dao.findOne(byDefinition(processDefinitionId, activityDefinitionId, locale).add(Restrictions.eq("processVersion", processVersion)));
	}
}
