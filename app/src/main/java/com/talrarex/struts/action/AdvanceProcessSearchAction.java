/*
 * Rebuilds an advanced process search from the form cached in the session under searchId and runs
 * it for the logged-in user. The found processes and their count go on the request for the
 * advanceProcessSearch page. When nothing is cached under the id, the page gets an empty list and
 * an amount of 0.
 */
package com.talrarex.struts.action;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrarex.database.DBManagement;
import com.talrarex.struts.form.AdvanceVariableForm;
import com.talrarex.util.AdvanceSearchResult;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.web.dto.variable.search.AdvanceVariableFormBuilder;
import com.valdador.pwfl.web.dto.variable.search.SearchFormModelDto;
import com.valdador.pwfl.workflow.activity.sequential.cache.SearchFormCache;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Optional;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * The page of an advanced process search: the processes found by the search form cached in the
 * session under the request's searchId, with their number ("amount", which the group operations
 * on the found processes send back), and the outcome of the last operation.
 */
public class AdvanceProcessSearchAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		HttpSession session = request.getSession(false);
		if (session == null || session.getAttribute("username") == null) {
			return mapping.findForward("welcome");
		}
		String searchId = request.getParameter("searchId");
		Optional<String> searchForm = SpringContext.getBean(SearchFormCache.class).getValueFromCache(session, searchId);
		ArrayList<AdvanceSearchResult> results = new ArrayList<>();
		if (searchForm.isPresent()) {
			SearchFormModelDto searchFormModel;
			try {
				// The cached form is Base64-encoded JSON of a SearchFormModelDto. Text that is not
				// valid Base64 makes the decoder throw IllegalArgumentException itself, and
				// unreadable JSON is rethrown as the same exception type.
				searchFormModel = new ObjectMapper().readValue(Base64.getDecoder().decode(searchForm.get()), SearchFormModelDto.class);
			} catch (IOException e) {
				throw new IllegalArgumentException("Search form is not readable", e);
			}
			AdvanceVariableForm[] searchVariables = SpringContext.getBean(AdvanceVariableFormBuilder.class)
					.buildAdvanceFormVariables(searchFormModel);
			// Runs the search for the session's user name and the view given in the request.
			results = new DBManagement().AdavanceProcessSearch(searchVariables, (String) session.getAttribute("username"), 0,
					0, 0, "", new Vector<>(), true, request, request.getParameter("viewId"));
		}
		// A missing searchId becomes an empty string, so the page always has a value to send back.
		request.setAttribute("searchId", StringUtils.defaultString(searchId));
		request.setAttribute("results", results);
		request.setAttribute("amount", results.size());
		return mapping.findForward("advanceProcessSearch");
	}
}
