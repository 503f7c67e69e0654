/*
 * Describes an open-activities list query for the audit log from four raw values: the activity
 * state, a list of process definition ids, the sort column and the sort direction. State, process
 * ids and direction are turned into localised text, while the sort column is copied as is. Process
 * names come from the inherited getProcessName, using an I18Nxpdl built for the current request
 * locale.
 */
package com.valdador.pwfl.audit.formatter;

import com.talrarex.i18n.I18Nxpdl;
import com.valdador.pwfl.audit.util.AuditParamsNames;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.search.SortDirection;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.springframework.context.i18n.LocaleContextHolder;

public class OpenActivitiesFormatter extends Formatter {
	public static Logger log = Logger.getLogger(OpenActivitiesFormatter.class);
	private final String stateKey = "state";
	private final String processDefinitionIdsKey = "processDefinitionIds";
	private final String sortByKey = "sortBy";
	private final String sortDirectionKey = "sortDirection";

	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		LinkedHashMap<String, String> formattedMap;

		try {
			String state = map.get(this.stateKey);
			// The split uses comma plus space exactly, so "a, b" gives two ids while "a,b" stays
			// one. A missing value throws here, and the whole result becomes the empty map.
			List<String> processDefinitionIds = Arrays.asList(map.get(this.processDefinitionIdsKey).split(", "));
			String sortBy = map.get(this.sortByKey);
			// valueOf throws for a null or unknown name, which also ends in the empty map.
			SortDirection sortDirection = SortDirection.valueOf(map.get(this.sortDirectionKey));
			Locale locale = LocaleContextHolder.getLocale();
			I18Nxpdl xpdl = new I18Nxpdl(locale);
			String processTypes = processDefinitionIds.stream()
					.map(processDefId -> getProcessName(processDefId, xpdl))
					.collect(Collectors.joining(", "));
			formattedMap = new LinkedHashMap<String, String>();

			// The state is upper-cased into a message key, so "open" becomes ActivityState_OPEN.
			// Any direction other than ASC gets the second message.
			formattedMap.put(AuditParamsNames.ACTIVITY_STATE.name(), MessageHelper.getMessage("ActivityState_" + state.toUpperCase()));
			formattedMap.put(AuditParamsNames.PROCESS_TYPES.name(), processTypes);
			formattedMap.put(AuditParamsNames.SORT_BY.name(), sortBy);
			formattedMap.put(AuditParamsNames.SORT_DIRECTION.name(), sortDirection.equals(SortDirection.ASC) ? MessageHelper.getMessage("Rosnaco") : MessageHelper.getMessage("Malejaco"));

			return formattedMap;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return new LinkedHashMap<String, String>();
	}
}
