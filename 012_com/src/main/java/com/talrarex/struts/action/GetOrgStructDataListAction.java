/*
 * Serves a Struts request that fills a picker list of roles, organizational units or positions,
 * chosen by the trimmed, case-insensitive "type" parameter. Units and positions are loaded through
 * their finders with Hibernate criteria built from the search form's name and symbol fields. Their
 * names are then replaced by I18NCustom translations, and the list is stored as a request
 * attribute. Roles are instead filtered in memory by buildRoleList, which also attaches a
 * clickable link to each role. Every path except a missing session returns the
 * showShortOrgStructDataList forward, including an unknown type and a query that throws.
 */
package com.talrarex.struts.action;

import com.talrarex.i18n.I18NCustom;
import com.talrarex.struts.form.SearchPositionForm;
import com.talrarex.util.RoleIdNameList;
import com.valdador.pwfl.administration.structure.OrganizationalUnit;
import com.valdador.pwfl.administration.structure.OrganizationalUnitFinder;
import com.valdador.pwfl.administration.structure.Position;
import com.valdador.pwfl.administration.structure.PositionFinder;
import com.valdador.pwfl.administration.structure.RoleFinder;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.util.FinderFactory;

import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetOrgStructDataListAction extends Action {
	private static final Logger log = LoggerFactory.getLogger(GetOrgStructDataListAction.class);

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {

		I18NCustom customi18n = new I18NCustom(request);

		log.debug("******************************GetOrgStructDataListAction********************");
		boolean bFiltering = false;
		// The forward is looked up before any work, so the null-type exit and the catch block both
		// still return the list view.
		ActionForward actionForward = mapping.findForward("showShortOrgStructDataList");
		try {
			// getSession(false) does not create a session. Without one, or without a username in
			// it, the user is sent to the disconnect forward.
			HttpSession session = request.getSession(false);
			if (session == null || session.getAttribute("username") == null) {
				return mapping.findForward("disconnect");
			}
			String sourceType = request.getParameter("type");
			String filtering = request.getParameter("filtering");
			if (StringUtils.isNotBlank(filtering)) {
				// Boolean.valueOf gives true only for "true" in any letter case. Any other
				// non-blank text, such as "yes", gives false, and a blank parameter keeps the
				// default false.
				bFiltering = Boolean.valueOf(filtering);
			}

			SearchPositionForm searchStructForm = (SearchPositionForm) form;
			// Blank position search fields become "" so the ilike patterns below read "%%", which
			// matches any non-null value. A null field would instead produce the literal pattern
			// "%null%".
			if (StringUtils.isBlank(searchStructForm.getSearchPositionName())) {
				searchStructForm.setSearchPositionName("");
			}
			if (StringUtils.isBlank(searchStructForm.getSearchPositionSymbol())) {
				searchStructForm.setSearchPositionSymbol("");
			}

			// sourceType
			// *) roleList - obsługa wyświetlania listy ról
			// *) orgUnitList - obsługa wyświetlania listy działów
			// *) higherOrgUnitList - obsługa wyświetlania listy wyższych działów
			// *) positionList - obsługa wyświetlania listy stanowisk
			// *) higherPositionList - obsługa wyświetlania listy wyższych
			// stanowisk
			// *) directorPositionList - obsługa wyświetlania listy stanowisk
			// przełożonych

			if (sourceType == null) {
				return actionForward;
			}

			// Trimming only affects which branch is chosen. Each branch stores the untrimmed
			// sourceType for the view.
			String trimmedSourceType = sourceType.trim();
			OrganizationalUnitFinder ous = FinderFactory.getOrganizationalUnitFinder();
			PositionFinder ps = FinderFactory.getPositionFinder();

			if (trimmedSourceType.equalsIgnoreCase("roleList")) {
				buildRoleList(request, sourceType, false, searchStructForm, bFiltering);
			} else if (trimmedSourceType.equalsIgnoreCase("orgUnitList")
					|| trimmedSourceType.equalsIgnoreCase("orgUnitListSymbol")) {

				// defaultString turns a null unit name or symbol into "", so an empty field
				// matches every unit. For example, name "fin" becomes the pattern "%fin%", matched
				// regardless of case.
				String orgUnitName = StringUtils.defaultString(searchStructForm.getSearchOrgUnitName());
				String orgUnitSymbol = StringUtils.defaultString(searchStructForm.getSearchOrgUnitSymbol());

				DetachedCriteria dc = DetachedCriteria.forClass(OrganizationalUnit.class);
				dc.add(Restrictions.ilike("name", "%" + orgUnitName + "%"));
				dc.add(Restrictions.ilike("symbol", "%" + orgUnitSymbol + "%"));
				List<OrganizationalUnit> organizationalUnitsTableAList = ous.findByCriteria(dc);

				for (OrganizationalUnit organizationalUnitsTable : organizationalUnitsTableAList) {
					// Names are overwritten in place on the entities returned by the finder, so
					// the view receives the translated text.
					organizationalUnitsTable.setName(customi18n.getString(organizationalUnitsTable.getName()));
				}

				request.setAttribute("OrgUnitList", organizationalUnitsTableAList);
				request.setAttribute("sourceType", sourceType);
				request.setAttribute("filtering", bFiltering);
			} else if (trimmedSourceType.equalsIgnoreCase("higherOrgUnitList")
					|| trimmedSourceType.equalsIgnoreCase("higherOrgUnitSymbolList")) {
				String orgUnitName = StringUtils.defaultString(searchStructForm.getSearchOrgUnitName());
				String orgUnitSymbol = StringUtils.defaultString(searchStructForm.getSearchOrgUnitSymbol());
				DetachedCriteria dc = DetachedCriteria.forClass(OrganizationalUnit.class);
				dc.add(Restrictions.ilike("name", "%" + orgUnitName + "%"));
				dc.add(Restrictions.ilike("symbol", "%" + orgUnitSymbol + "%"));
				// Keeps only units whose subOus property is not null.
				dc.add(Restrictions.isNotNull("subOus"));

				List<OrganizationalUnit> organizationalUnitsTableAList = ous.findByCriteria(dc);

				for (OrganizationalUnit organizationalUnitsTable : organizationalUnitsTableAList) {
					organizationalUnitsTable.setName(customi18n.getString(organizationalUnitsTable.getName()));
				}

				request.setAttribute("OrgUnitList", organizationalUnitsTableAList);
				request.setAttribute("sourceType", sourceType);
				request.setAttribute("filtering", bFiltering);

			} else if (trimmedSourceType.equalsIgnoreCase("positionList")) {
				DetachedCriteria dc = DetachedCriteria.forClass(Position.class);
				dc.add(Restrictions.ilike("name", "%" + searchStructForm.getSearchPositionName() + "%"));
				dc.add(Restrictions.ilike("symbol", "%" + searchStructForm.getSearchPositionSymbol() + "%"));
				List<Position> positionsTableAList = ps.findByCriteria(dc);

				for (Position positionsTable : positionsTableAList) {
					positionsTable.setName(customi18n.getString(positionsTable.getName()));
				}

				request.setAttribute("PositionsList", positionsTableAList);
				request.setAttribute("sourceType", sourceType);
				request.setAttribute("filtering", bFiltering);
			} else if (trimmedSourceType.equalsIgnoreCase("higherPositionList")
					|| trimmedSourceType.equalsIgnoreCase("higherPositionSymbolList")) {
				DetachedCriteria dc = DetachedCriteria.forClass(Position.class);
				dc.add(Restrictions.ilike("name", "%" + searchStructForm.getSearchPositionName() + "%"));
				dc.add(Restrictions.ilike("symbol", "%" + searchStructForm.getSearchPositionSymbol() + "%"));
				// isNotEmpty keeps only positions with at least one entry in subPositions.
				dc.add(Restrictions.isNotEmpty("subPositions"));
				List<Position> positionsTableAList = ps.findByCriteria(dc);

				for (Position positionsTable : positionsTableAList) {
					positionsTable.setName(customi18n.getString(positionsTable.getName()));
				}

				request.setAttribute("PositionsList", positionsTableAList);
				request.setAttribute("sourceType", sourceType);
				request.setAttribute("filtering", bFiltering);
			} else if (trimmedSourceType.equalsIgnoreCase("directorPositionList")
					|| trimmedSourceType.equalsIgnoreCase("directorPositionSymbolList")) {
				DetachedCriteria dc = DetachedCriteria.forClass(Position.class);
				dc.add(Restrictions.ilike("name", "%" + searchStructForm.getSearchPositionName() + "%"));
				dc.add(Restrictions.ilike("symbol", "%" + searchStructForm.getSearchPositionSymbol() + "%"));
				// Keeps only positions with at least one entry in directoredUnits.
				dc.add(Restrictions.isNotEmpty("directoredUnits"));
				List<Position> positionsTableAList = ps.findByCriteria(dc);

				for (Position positionsTable : positionsTableAList) {
					positionsTable.setName(customi18n.getString(positionsTable.getName()));
				}

				request.setAttribute("PositionsList", positionsTableAList);
				request.setAttribute("sourceType", sourceType);
				request.setAttribute("filtering", bFiltering);
			} else if (trimmedSourceType.equalsIgnoreCase("positionListTab")) {
				DetachedCriteria dc = DetachedCriteria.forClass(Position.class);
				dc.add(Restrictions.ilike("name", "%" + searchStructForm.getSearchPositionName() + "%"));
				dc.add(Restrictions.ilike("symbol", "%" + searchStructForm.getSearchPositionSymbol() + "%"));
				// Keeps only positions with no user assigned.
				dc.add(Restrictions.isNull("user"));
				List<Position> positionsTableAList = ps.findByCriteria(dc);

				for (Position positionsTable : positionsTableAList) {
					positionsTable.setName(customi18n.getString(positionsTable.getName()));
				}

				request.setAttribute("PositionsList", positionsTableAList);
				request.setAttribute("sourceType", sourceType);
				request.setAttribute("filtering", bFiltering);
			} else if (trimmedSourceType.equalsIgnoreCase("positionListUserAdd")) {
				// Builds the same query as the positionListTab branch: unassigned positions whose
				// name and symbol match the search.
				DetachedCriteria dc = DetachedCriteria.forClass(Position.class);
				dc.add(Restrictions.ilike("name", "%" + searchStructForm.getSearchPositionName() + "%"));
				dc.add(Restrictions.ilike("symbol", "%" + searchStructForm.getSearchPositionSymbol() + "%"));
				dc.add(Restrictions.isNull("user"));
				List<Position> positionsTableAList = ps.findByCriteria(dc);

				for (Position positionsTable : positionsTableAList) {
					positionsTable.setName(customi18n.getString(positionsTable.getName()));
				}

				request.setAttribute("PositionsList", positionsTableAList);
				request.setAttribute("sourceType", sourceType);
				request.setAttribute("filtering", bFiltering);
			} else if (trimmedSourceType.equalsIgnoreCase("roleListTab")) {
				// Passing tab as true makes each role link call SetRoleIdNameTab with the id only,
				// with no name.
				buildRoleList(request, sourceType, true, searchStructForm, bFiltering);
			}
		} catch (Exception e) {
			// Errors are logged and not rethrown. The view still opens, with whatever request
			// attributes were set before the failure.
			log.error(e.getMessage(), e);
		}
		return actionForward;
	}

	/**
	 * Loads every role through RoleFinder and filters the list in memory, not in the query. A role
	 * is kept if its name contains the role search text, its package contains the package search
	 * text, and, only when a process search was entered, its process name contains that text. All
	 * matches ignore case. Each role that passes the name filter is converted to RoleIdNameList
	 * and given an anchor whose onclick passes its id, plus the escaped name when tab is false.
	 */
	private void buildRoleList(HttpServletRequest request, String sourceType, boolean tab,
			SearchPositionForm searchStructForm, Boolean filtering) {
		String searchRoleName = StringUtils.defaultString(searchStructForm.getSearchRoleName());
		String searchPackageName = StringUtils.defaultString(searchStructForm.getSearchPackageName());
		String searchProcessName = StringUtils.defaultString(searchStructForm.getSearchProcessName());
		// With an empty process search the process filter is switched off, so roles with a null
		// process name are kept. The name and package filters have no such switch.
		// containsIgnoreCase(null, "") returns false, so a role with a null name or package is
		// always dropped.
		Boolean filterByProcess = StringUtils.isNotEmpty(searchProcessName);

		RoleFinder roleFinder = FinderFactory.getRoleFinder();

		List<RoleIdNameList> roleIdNameList = roleFinder.getAll()
				.stream()
				.filter(role -> StringUtils.containsIgnoreCase(role.getRoleName(), searchRoleName))
				.map(role -> {
					Long id = role.getId();
					String roleName = role.getRoleName();
					RoleIdNameList roleIdNameListTMP = RoleIdNameList.convertFromRole(role);
					if (tab) {
						roleIdNameListTMP.setLink("<a href=\"javascript://nop/\" onclick='SetRoleIdNameTab(\""
								+ id +
								"\"); return false;'>" +
								MessageHelper.getMessage("Dodaj") +
								"</a>");
					} else {
						// The role name sits inside a JavaScript string inside a single-quoted
						// HTML attribute, so it goes through toAttributeScriptString. The id is a
						// Long and is concatenated as is.
						roleIdNameListTMP.setLink("<a href=\"javascript://nop/\" onclick='SetRoleIdName(\"" + id
								+ "\", \"" + toAttributeScriptString(roleName) + "\"); return false;'>"
								+ MessageHelper.getMessage("Dodaj") + "</a>");
					}
					return roleIdNameListTMP;
				})
				.filter(role -> StringUtils.containsIgnoreCase(role.getPackageName(), searchPackageName))
				.filter(role -> {
					if (filterByProcess) {
						return StringUtils.containsIgnoreCase(role.getProcessName(), searchProcessName);
					} else {
						return true;
					}
				})
				.collect(Collectors.toList());

		// Uses the same sourceType and filtering attribute names as the unit and position
		// branches, so the view reads them the same way for every type.
		request.setAttribute("RoleIdNameList", roleIdNameList);
		request.setAttribute("sourceType", sourceType);
		request.setAttribute("filtering", filtering);
	}

	/**
	 * Escapes for script first, then HTML, because the browser HTML-decodes the attribute before
	 * running it. For example, O'Brien becomes O\'Brien, then O\&#39;Brien. The browser decodes
	 * that back to O\'Brien and the script sees O'Brien. Null becomes "".
	 */
	private static String toAttributeScriptString(String value) {
		String script = StringEscapeUtils.escapeEcmaScript(StringUtils.defaultString(value));
		return StringEscapeUtils.escapeHtml4(script).replace("'", "&#39;");
	}

}
