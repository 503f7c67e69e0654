/*
 * Records a view run by its id and, when ViewService finds the view, its translated name.
 */
package com.valdador.pwfl.audit.formatter;

import com.valdador.pwfl.audit.util.AuditParamsNames;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.view.ViewService;
import com.valdador.pwfl.view.dto.ViewDto;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class RunViewFormatter extends Formatter {
	private final String viewIdKey = "viewId";
	/**
	 * The service is fetched from the Spring context when the formatter is constructed, so it must
	 * be available by then.
	 */
	private final ViewService viewService = SpringContext.getBean(ViewService.class);
	
	@Override
	public LinkedHashMap<String, String> format(HashMap<String, String> map) {
		LinkedHashMap<String, String> formattedMap = new LinkedHashMap<String, String>();

		String viewId = map.get(viewIdKey);
		// There is no catch here: a null or non-numeric viewId makes Long.valueOf throw to the
		// caller.
		formattedMap.put(AuditParamsNames.VIEW_ID.name(), viewId);

		ViewDto viewDto = viewService.getView(Long.valueOf(viewId));
		if (viewDto != null) {
			formattedMap.put(AuditParamsNames.VIEW_NAME.name(), viewDto.getTranslatedName());
		}

		return formattedMap;
	}
}
