/*
 * Answers GET requests to /form/chart/load with a list of chart data written straight into the
 * response body. The handler gathers the current locale and the session user, then passes them
 * with the loader name and the optional process and activity ids to the chart service.
 */
package com.valdador.pwfl.form.web.controller;

import com.valdador.pwfl.form.service.ChartService;
import com.valdador.pwfl.form.util.FormUtils;
import com.valdador.pwfl.form.util.object.ChartData;

import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Kontroler obsługujący Chart'y.
 */
@Controller
@RequestMapping("/form/chart")
public class ChartController {
	
	@Autowired
	private ChartService chartService;
	
	/**
	 * A missing dataLoader makes Spring reject the request, while a missing processId or
	 * activityId arrives as null.
	 */
	@RequestMapping(value="/load", method = RequestMethod.GET)
	@ResponseBody
	public List<ChartData> load(HttpServletRequest request, @RequestParam("dataLoader") String dataLoader,
			@RequestParam(value="processId", required=false) String processId, 
		    @RequestParam(value="activityId", required=false) String activityId) {
		// The locale comes from Spring's thread-bound context, not from a request parameter.
		Locale locale = LocaleContextHolder.getLocale();
		String userId = FormUtils.getUserIdFromSession(request);
		return chartService.getData(dataLoader, processId, activityId, userId, locale);
	}
}
