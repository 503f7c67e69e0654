/*
 * Serves one page of rows from a data chooser class named in the request, and only for a session
 * that already holds a logged-in user name. The class is loaded without being initialized, checked
 * to implement DataChooser and built through its no-argument constructor. The request parameters
 * are then split into custom keys and search criteria, and the chooser is asked for one page of
 * rows and for the total count over the same criteria.
 */
package com.talrarex.servlet;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrarex.util.form.datachooser.DataChooser;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.math.NumberUtils;
import org.apache.log4j.Logger;

/**
 * Runs a form's data chooser (a class implementing DataChooser, named by className) for the
 * signed-in user and answers with one page of its rows as JSON: {"total": n, "data": [...]}.
 * Paging and sorting come in start, limit, sort and dir; parameters named custom_KEY are the
 * chooser's custom keys, every other parameter is a search criterion (the search text under
 * DataChooser.S_QUERY_CRITERIA_KEY).
 */
public class GetDataChooserContentServlet extends HttpServlet {

	private static final long serialVersionUID = 3786915129637203314L;
	private static final String CUSTOM_KEY_PREFIX = "custom_";
	/**
	 * Parameters in this set are neither criteria nor custom keys.
	 */
	private static final Set<String> PAGING = Set.of("className", "start", "limit", "sort", "dir");

	public static Logger log = Logger.getLogger(GetDataChooserContentServlet.class);

	private final ObjectMapper mapper = new ObjectMapper();

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		HttpSession session = req.getSession(false);
		if (session == null || session.getAttribute("username") == null) {
			resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
			return;
		}
		DataChooser dataChooser;
		try {
			// A missing className makes Class.forName throw NullPointerException, which the catch
			// below turns into a 400 answer.
			Class<?> chooserClass = Class.forName(req.getParameter("className"), false,
					GetDataChooserContentServlet.class.getClassLoader());
			if (!DataChooser.class.isAssignableFrom(chooserClass)) {
				resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "Not a data chooser: " + chooserClass.getName());
				return;
			}
			// A class with no no-argument constructor, or one that cannot be instantiated, fails
			// here with a reflective exception and also gets a 400.
			dataChooser = (DataChooser) chooserClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | NullPointerException e) {
			log.error("Data chooser cannot be created: " + req.getParameter("className"), e);
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "Unknown data chooser: " + req.getParameter("className"));
			return;
		}
		Map<String, String> criteria = new HashMap<>();
		Map<String, String> customKeys = new HashMap<>();
		for (Enumeration<String> names = req.getParameterNames(); names.hasMoreElements();) {
			String name = names.nextElement();
			if (name.startsWith(CUSTOM_KEY_PREFIX)) {
				// The prefix is stripped, so custom_dept=5 becomes the custom key dept with the
				// value 5. Only the first value of a repeated parameter is kept.
				customKeys.put(name.substring(CUSTOM_KEY_PREFIX.length()), req.getParameter(name));
			} else if (!PAGING.contains(name)) {
				criteria.put(name, req.getParameter(name));
			}
		}
		// An absent or non-numeric start or limit falls back to 0.
		int start = NumberUtils.toInt(req.getParameter("start"), 0);
		int limit = NumberUtils.toInt(req.getParameter("limit"), 0);
		List<Map<String, String>> rows = dataChooser.getDataChooserResult(start, limit, req.getParameter("sort"),
				req.getParameter("dir"), criteria, customKeys);
		Map<String, Object> result = new LinkedHashMap<>();
		// The total is counted separately from the page so the client can page through all
		// matching rows. The LinkedHashMap keeps total ahead of data in the JSON.
		result.put("total", dataChooser.getDataChooserResultSize(criteria, customKeys));
		result.put("data", rows);
		resp.setContentType("application/json");
		resp.setCharacterEncoding("UTF-8");
		mapper.writeValue(resp.getWriter(), result);
	}

	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		doGet(req, resp);
	}
}
