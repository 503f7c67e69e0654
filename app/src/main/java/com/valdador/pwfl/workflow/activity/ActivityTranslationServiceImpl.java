package com.valdador.pwfl.workflow.activity;

import com.talrarex.i18n.I18Nxpdl;
import com.talrarex.parser.wrapper.XpdlKey;
import com.talrarex.util.XpdlPackageManager;
import com.valdador.pwfl.support.HibernateBaseDao;
import com.valdador.pwfl.util.BaseFinderImpl;

import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.enhydra.shark.xpdl.elements.Activity;
import org.enhydra.shark.xpdl.elements.Package;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Repository;
import org.springframework.stereotype.Service;

/**
 * The names and descriptions of activity definitions by language, as their callers ask for them
 * (package, process definition and activity definition ids): the translations of the XPDL bundles
 * that loading the packages writes (I18Nxpdl), else the activity's own name and description in its
 * loaded package.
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

	/** The activity definition's name and description in each language of the XPDL bundles (the current one when there are none). */
	@Override
	public List<ActivityTranslationTable> getByDefinitionId(String packageId, String processDefinitionId, String activityDefinitionId) {
		Set<Locale> locales = I18Nxpdl.getXpdlLocales().isEmpty() ? Set.of(LocaleContextHolder.getLocale()) : I18Nxpdl.getXpdlLocales();
		return locales.stream().map(locale -> translation(packageId, processDefinitionId, activityDefinitionId, locale.getLanguage()))
				.collect(Collectors.toList());
	}

	@Override
	public ActivityTranslationTable getActivityTranslationTableByDefinitionIdAndLocale(String packageId, String processDefinitionId,
			String activityDefinitionId, String language) {
		return translation(packageId, processDefinitionId, activityDefinitionId, language);
	}

	private static ActivityTranslationTable translation(String packageId, String processDefinitionId, String activityDefinitionId,
			String language) {
		Package pkg = XpdlPackageManager.getInstance().getPackage(packageId);
		WorkflowProcess process = pkg == null ? null : pkg.getWorkflowProcess(processDefinitionId);
		Activity activity = process == null ? null : process.getActivity(activityDefinitionId);
		XpdlKey key = XpdlKey.forPackage(packageId).forProcess(processDefinitionId).forActivity(activityDefinitionId);
		I18Nxpdl xpdl = new I18Nxpdl(new Locale(language));
		ActivityTranslationTable translation = new ActivityTranslationTable();
		translation.setProcessDefinitionId(processDefinitionId);
		translation.setActivityDefinitionId(activityDefinitionId);
		translation.setLanguage(language);
		translation.setName(xpdl.getStringWithDefault(key.getKey(),
				activity == null ? activityDefinitionId : StringUtils.defaultIfBlank(activity.getName(), activityDefinitionId)));
		translation.setDescription(xpdl.getStringWithDefault(key.getKeyDesc(), activity == null ? "" : StringUtils.defaultString(activity.getDescription())));
		return translation;
	}
}
