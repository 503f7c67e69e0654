/*
 * Searches substitutions for the delegation search page, filtered by the form's process, role,
 * user names and date range, and puts them in the request as "alDelegations" along with paging
 * attributes. execute validates the dates first. If they are invalid, it leaves an error message
 * in the request and shows the unfiltered list from UserDelegationsAction instead.
 * findSubstitutions picks a query by the configured display type, and admins always get ALL: every
 * row, rows involving the user, or rows where either party holds a position in the user's own or
 * subordinate organizational units. Each path turns the filter map into a GroupHibernateFilter
 * through buildFilters, which relies on buildDateFilter and buildFilter.
 */
package com.talrarex.struts.action;

import com.talrarex.struts.form.UserDelegationForm;
import com.talrarex.util.Authorization;
import com.talrarex.util.UsersManagement;
import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemProperties;
import com.valdador.pwfl.administration.structure.OrganizationalUnit;
import com.valdador.pwfl.administration.structure.OrganizationalUnitFinder;
import com.valdador.pwfl.administration.substitution.Substitution;
import com.valdador.pwfl.administration.substitution.SubstitutionDto;
import com.valdador.pwfl.administration.substitution.SubstitutionFinder;
import com.valdador.pwfl.administration.substitution.SubstitutionProperty;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.search.FilterOperator;
import com.valdador.pwfl.search.LogicOperator;
import com.valdador.pwfl.search.Pagination;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.search.Sorter;
import com.valdador.pwfl.search.hibernate.GroupHibernateFilter;
import com.valdador.pwfl.search.hibernate.SimpleHibernateFilter;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.exception.ServiceException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.FetchMode;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.Restrictions;
import org.hibernate.sql.JoinType;
import org.joda.time.IllegalFieldValueException;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

public class SearchDelegationAction extends Action {

	Logger log = Logger.getLogger(SearchDelegationAction.class);

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		HttpSession session = request.getSession(false);
		
		String userName = (String) session.getAttribute("username");
		// A checkRight result of 0 counts as holding System.Admin, and admin mode forces the ALL
		// display type in getDisplayType.
		boolean adminMode = Authorization.checkRight("System.Admin", userName, false, false) == 0;
		UserDelegationForm substitutionForm = (UserDelegationForm) form;

		// Walidacja dat
		boolean validDate = validateDate(substitutionForm.getStartDate(), substitutionForm.getFinishDate(), request);
		
		// When the dates are invalid, validateDate has already set messageType and message on the
		// request, and the list shown then ignores every field of the form.
		if (validDate) {
			// These keys are the ones buildFilters and findForUser read back, so renaming one here
			// silently drops that filter.
			Map<String, String> substitionsDataMap = new HashMap<String, String>();
			
			substitionsDataMap.put("processDefId", substitutionForm.getProcessName());
			substitionsDataMap.put("roleId", substitutionForm.getParticipantName());
			substitionsDataMap.put("substituted", substitutionForm.getUsernameId());
			substitionsDataMap.put("substitute", substitutionForm.getDelegatedUserName());
			substitionsDataMap.put("startDate", substitutionForm.getStartDate());
			substitionsDataMap.put("finishDate", substitutionForm.getFinishDate());
			
			// A null sorter and a start and limit of 0 are passed, as in the fallback branch;
			// findSubstitutions then supplies a sorter by id, descending.
			List<Substitution> results = findSubstitutions(userName, adminMode, substitionsDataMap, null, 0, 0);
			List<SubstitutionDto> substitutionsDto = SubstitutionDto.build(results);
			
			request.setAttribute("alDelegations", substitutionsDto);
		} else {
			List<Substitution> substitutions = UserDelegationsAction.findSubstitutions(userName, adminMode, null, 0, 0).getData();
			List<SubstitutionDto> substitutionsDto = SubstitutionDto.build(substitutions);
			
			request.setAttribute("alDelegations", substitutionsDto);
		}

		// Set on both branches, so the result view gets them whether or not the dates were valid.
		request.setAttribute("requestURI", "/SearchDelegation.do");
		request.setAttribute("pageSize", UsersManagement.getUserDefinedPageSize(userName));
		return mapping.findForward("showSearchedDelegations");
	}
	
	private List<Substitution> findSubstitutions(String userName, boolean adminMode, Map<String, String> filters,
			Sorter sorter, Integer start, Integer limit) {
		SubstitutionFinder sf = FinderFactory.getSubstitutionFinder();
		if (sorter == null) {
			sorter = new Sorter(SubstitutionProperty.ID.getProperty(), SortDirection.DESC);
		}
		Pagination pagination = Pagination.create(sorter, start, limit);
		// The configured type is compared as a string with the enum's toString values, and any
		// value that matches none of them reaches the ServiceException at the end.
		String displayType = getDisplayType(adminMode);
		LocalDate fromDate = getSubstitutionsPeriod();

		// ALL applies the form's user names exactly as typed, with no restriction to the current
		// user.
		if (displayType.equals(UserDelegationsAction.SubstitutionDisplayType.ALL.toString())) {
			return sf.findByFilters(buildFilters(filters, userName, displayType, fromDate), pagination).getData();
		} else if (displayType.equals(UserDelegationsAction.SubstitutionDisplayType.USER.toString())) {
			return findForUser(filters, userName, displayType, fromDate, pagination);
		} else if (displayType.equals(UserDelegationsAction.SubstitutionDisplayType.OU.toString())) {
			// OU uses the units the user belongs to, while SUBOU uses
			// getSubOrganizationalUnitsForUser; both share findForUserOus.
			return findForUserOus(filters, userName, fromDate, pagination, false);
		} else if (displayType.equals(UserDelegationsAction.SubstitutionDisplayType.SUBOU.toString())) {
			return findForUserOus(filters, userName, fromDate, pagination, true);
		}
		throw new ServiceException("Nieobsługiwana wartość parametru DelegationType: " + displayType);
	}

	private List<Substitution> findForUser(Map<String, String> filters, String userName, String displayType,
			LocalDate fromDate, Pagination pagination) {
		SubstitutionFinder sf = FinderFactory.getSubstitutionFinder();
		String substituted = filters.get("substituted");
		String substitute = filters.get("substitute");
		// When both parties are named and neither is the user, no allowed row can match, so an
		// empty list is returned without a query. For example, user u1 with substituted u2 and
		// substitute u3 gives an empty list, while substitute u1 goes on to the query.
		if (StringUtils.isNotBlank(substituted) && !substituted.equals(userName)
				&& StringUtils.isNotBlank(substitute) && !substitute.equals(userName)) {
			return new ArrayList<Substitution>();
		}
			
		return sf.findByFilters(buildFilters(filters, userName, displayType, fromDate), pagination).getData();
	}

	private List<Substitution> findForUserOus(Map<String, String> filters, String userName, LocalDate fromDate,
			Pagination pagination, boolean includeSubOus) {
		SubstitutionFinder sf = FinderFactory.getSubstitutionFinder();
		OrganizationalUnitFinder ouFinder = FinderFactory.getOrganizationalUnitFinder();

		// The empty list is replaced on both branches below.
		List<OrganizationalUnit> ous = new ArrayList<OrganizationalUnit>();

		if (includeSubOus) {
			ous = ouFinder.getSubOrganizationalUnitsForUser(userName);
		} else {
			ous = ouFinder.findByUserName(userName);
		}

		List<Long> ouIds = new ArrayList<Long>(ous.size());
		for (OrganizationalUnit ou : ous) {
			ouIds.add(ou.getId());
		}

		if (CollectionUtils.isNotEmpty(ouIds)) {
			DetachedCriteria dc = DetachedCriteria.forClass(Substitution.class);
			Disjunction or = Restrictions.disjunction();

			// The substituted alias is an inner join, and positions and units are left outer
			// joins. The disjunction matches a substitution when either party has a position in
			// one of the collected units.
			dc.createAlias("substituted", "substituted");
			dc.createAlias("substituted.positions", "substitutedPositions", JoinType.LEFT_OUTER_JOIN);
			dc.createAlias("substitutedPositions.organizationalUnit", "substitutedOu", JoinType.LEFT_OUTER_JOIN);
			or.add(Restrictions.in("substitutedOu.id", ouIds));

			dc.createAlias("substitute", "substitute");
			dc.createAlias("substitute.positions", "substitutePositions", JoinType.LEFT_OUTER_JOIN);
			dc.createAlias("substitutePositions.organizationalUnit", "substituteOu", JoinType.LEFT_OUTER_JOIN);
			or.add(Restrictions.in("substituteOu.id", ouIds));

			// A left outer join keeps substitutions that have no role.
			dc.createAlias("role", "role", JoinType.LEFT_OUTER_JOIN);

			dc.add(or);

			// Filters are built as ALL so the form's names apply as given; the unit disjunction
			// above already limits the rows to the user's units.
			GroupHibernateFilter gf = buildFilters(filters, userName, UserDelegationsAction.SubstitutionDisplayType.ALL.toString(), fromDate);
			dc.add(gf.buildCriterion());
			// Fetch joins load both parties and the role together with the substitution rows.
			dc.setFetchMode("substituted", FetchMode.JOIN);
			dc.setFetchMode("substitute", FetchMode.JOIN);
			dc.setFetchMode("role", FetchMode.JOIN);

			// Pagination is applied by getCountedResult to the hand-built criteria.
			return sf.getCountedResult(dc, pagination).getData();
		} else {
			// A user with no units is handled like the USER display type and sees only
			// substitutions they take part in.
			return findForUser(filters, userName, UserDelegationsAction.SubstitutionDisplayType.USER.toString(), fromDate, pagination);
		}
	}

	private GroupHibernateFilter buildFilters(Map<String, String> substitionsDataMap, String userName, String displayType,
			LocalDate fromDate) {
		// Every filter added below is combined with AND.
		GroupHibernateFilter filters = new GroupHibernateFilter();
		filters.setLogicOperator(LogicOperator.AND);
		
		String sProcessDefId = substitionsDataMap.get("processDefId");
		String sRoleId = substitionsDataMap.get("roleId");
		String sSubstituted = substitionsDataMap.get("substituted");
		String sSubstitute = substitionsDataMap.get("substitute");
		String sStartDate = substitionsDataMap.get("startDate");
		String sFinishDate = substitionsDataMap.get("finishDate");

		buildFilter(filters, SubstitutionProperty.PROCESSDEFID, sProcessDefId);
		// "*" means any. The role filter is added only when both a concrete process and a concrete
		// role are chosen, so a role is dropped whenever the process is "*".
		if (!sProcessDefId.equals("*") && !sRoleId.equals("*")) {
			buildFilter(filters, SubstitutionProperty.ROLE_ID, sRoleId);
		}
		buildDateFilter(filters, sStartDate, sFinishDate, fromDate);

		if (displayType.equals(UserDelegationsAction.SubstitutionDisplayType.ALL.toString())) {
			buildFilter(filters, SubstitutionProperty.SUBSTITUTED_USERNAME, sSubstituted);
			buildFilter(filters, SubstitutionProperty.SUBSTITUTE_USERNAME, sSubstitute);
		} else {
			// With no names given, a non-ALL search shows rows where the user is either the
			// substituted or the substitute.
			if (StringUtils.isBlank(sSubstituted) && StringUtils.isBlank(sSubstitute)) {
				GroupHibernateFilter orUserFilters = new GroupHibernateFilter();
				orUserFilters.setLogicOperator(LogicOperator.OR);
				orUserFilters.addFilter(new SimpleHibernateFilter(SubstitutionProperty.SUBSTITUTED_USERNAME.getProperty(), userName, FilterOperator.EQ));
				orUserFilters.addFilter(new SimpleHibernateFilter(SubstitutionProperty.SUBSTITUTE_USERNAME.getProperty(), userName, FilterOperator.EQ));
				filters.addFilter(orUserFilters);
			} else {
				// A blank side is filled with the user unless the other side is already the user.
				// User u1 with substituted u2 and a blank substitute gives u2 to u1 only;
				// substituted u1 with a blank substitute leaves the substitute open.
				if (StringUtils.isBlank(sSubstituted) && !userName.equals(sSubstitute)) {
					sSubstituted = userName;
				}
				if (StringUtils.isBlank(sSubstitute) && !userName.equals(sSubstituted)) {
					sSubstitute = userName;
				}
				
				buildFilter(filters, SubstitutionProperty.SUBSTITUTED_USERNAME, sSubstituted);
				buildFilter(filters, SubstitutionProperty.SUBSTITUTE_USERNAME, sSubstitute);
			}
		}

		return filters;
	}

	private void buildDateFilter(GroupHibernateFilter filters, String sStartDate, String sFinishDate, LocalDate fromDate) {
		LocalDate startDate = null;
		LocalDate finishDate = null;
		// The strings are parsed as ISO local dates, and a blank string leaves that end of the
		// range open.
		if (StringUtils.isNotBlank(sStartDate)) {
			startDate = new LocalDate(sStartDate);
		}
		if (StringUtils.isNotBlank(sFinishDate)) {
			finishDate = new LocalDate(sFinishDate);
		}

		// fromDate is the earliest start allowed, so a blank or earlier start is raised to it.
		// With a period of 30 days and a form start 60 days ago, the start becomes 30 days ago.
		if (fromDate != null && (startDate == null || startDate.isBefore(fromDate))) {
			startDate = fromDate;
		}

		// This is an overlap test: a substitution matches when it has no finish date or does not
		// finish before startDate, and when it starts before the day after finishDate.
		if (startDate != null || finishDate != null) {
			if (startDate != null) {
				GroupHibernateFilter orFinishDateFilters = new GroupHibernateFilter();
				orFinishDateFilters.setLogicOperator(LogicOperator.OR);
				orFinishDateFilters.addFilter(new SimpleHibernateFilter(SubstitutionProperty.FINISH_DATE.getProperty(), null, FilterOperator.ISNULL));
				// The comparison is in epoch milliseconds at the start of the day in the JVM's
				// default time zone.
				orFinishDateFilters.addFilter(new SimpleHibernateFilter(SubstitutionProperty.FINISH_DATE.getProperty(),
						startDate.toDateTimeAtStartOfDay().getMillis(), FilterOperator.GE));
				filters.addFilter(orFinishDateFilters);
			}
			if (finishDate != null) {
				// Midnight of the day after finishDate, compared with LT, makes the finish day
				// inclusive, so a substitution starting at any time on that day is kept.
				filters.addFilter(new SimpleHibernateFilter(SubstitutionProperty.START_DATE.getProperty(), finishDate
						.plusDays(1).toDateTimeAtStartOfDay().getMillis(), FilterOperator.LT));
			}
		}
	}

	private void buildFilter(GroupHibernateFilter filters, SubstitutionProperty property, Object value) {
		buildFilter(filters, property, value, FilterOperator.EQ);
	}

	private void buildFilter(GroupHibernateFilter filters, SubstitutionProperty property, Object value, FilterOperator op) {
		// A blank string or a lone "*" adds no filter. Other stars become SQL wildcards, so "ab*"
		// is matched as LIKE "ab%", ignoring op.
		if (value instanceof String) {
			String sValue = (String) value;
			if (StringUtils.isNotBlank(sValue) && !sValue.equals("*")) {
				if (sValue.contains("*")) {
					sValue = sValue.replace("*", "%");
					filters.addFilter(new SimpleHibernateFilter(property.getProperty(), sValue, FilterOperator.LIKE));
				} else {
					filters.addFilter(new SimpleHibernateFilter(property.getProperty(), sValue, op));
				}
			}
		} else {
			// Any value that is not a String is added unchanged with the given operator.
			filters.addFilter(new SimpleHibernateFilter(property.getProperty(), value, op));
		}
	}
	
	private static String getDisplayType(boolean adminMode) {
		String displayType = SystemProperties.getString(DefinedSystemParameter.DELEGATION_TYPE);
		// A missing DELEGATION_TYPE setting or admin mode both mean ALL.
		if (displayType == null || adminMode) {
			displayType = UserDelegationsAction.SubstitutionDisplayType.ALL.toString();
		}
		return displayType;
	}
	
	private static LocalDate getSubstitutionsPeriod() {
		Long period = SystemProperties.getLong(DefinedSystemParameter.SUBSTITUTIONS_PERIOD);
		// With no SubstitutionsPeriod configured there is no lower bound on dates; otherwise a
		// value of 30 gives today minus 30 days.
		if(period==null){
			return null;
		}
		try {
			Integer days = period.intValue();
			LocalDate date = new LocalDate();
			date = date.minusDays(days);
			return date;
		}catch(NumberFormatException e) {
			throw new ServiceException("Parametr SubstitutionsPeriod ma nieprawidłową wartość.");
		}
	}
	
	private boolean validateDate(String sStartDate, String sFinishDate, HttpServletRequest request) {
		// The finish date is checked only if the start date passed, so at most one format message
		// is set on the request.
		boolean validDate = validateDateFormat(sStartDate, true, request);
		if (validDate)
			validDate = validateDateFormat(sFinishDate, false, request);

		if (validDate && StringUtils.isNotBlank(sStartDate) && StringUtils.isNotBlank(sFinishDate)) {
			LocalDateTime startDate = new LocalDateTime(sStartDate);
			LocalDateTime finishDate = new LocalDateTime(sFinishDate);

			// Only a strictly earlier finish fails, so the same start and finish is accepted.
			if (finishDate.isBefore(startDate)) {
				request.setAttribute("messageType", "error");
				request.setAttribute("message", MessageHelper.getMessage("substitution.finish.date.erlier.than.start"));
				validDate = false;
			}
		}
		
		return validDate;
	}
	

	private boolean validateDateFormat(String date, boolean isStartDate, HttpServletRequest request) {
		try {
			// A blank date is valid and means an open bound.
			if (StringUtils.isNotBlank(date)) {
				new LocalDateTime(date);
			}
		} catch (IllegalFieldValueException ife) {
			// IllegalFieldValueException extends IllegalArgumentException, so this catch must stay
			// before the next one; it covers well-formed strings with an out-of-range field, such
			// as month 13.
			request.setAttribute("messageType", "error");
			if (isStartDate) {
				request.setAttribute("message", MessageHelper
						.getMessage("substitution.start.date.incorrect"));
			} else {
				request.setAttribute("message", MessageHelper
						.getMessage("substitution.finish.date.incorrect"));
			}
			return false;
		} catch (IllegalArgumentException iae) {
			// Any other IllegalArgumentException means the string could not be parsed, so the
			// format message with the "YYYY-MM-DD" pattern is shown.
			request.setAttribute("messageType", "error");
			if (isStartDate) {
				request.setAttribute("message", MessageHelper
						.getMessage("substitution.start.date.incorrectFormat", new Object[]{ "YYYY-MM-DD" }));
			} else {
				request.setAttribute("message", MessageHelper
						.getMessage("substitution.finish.date.incorrectFormat", new Object[]{ "YYYY-MM-DD" }));
			}
			return false;
		} catch (Exception e) {
			// Any other exception gets the same generic message as an out-of-range field.
			request.setAttribute("messageType", "error");
			if (isStartDate) {
				request.setAttribute("message", MessageHelper
						.getMessage("substitution.start.date.incorrect"));
			} else {
				request.setAttribute("message", MessageHelper
						.getMessage("substitution.finish.date.incorrect"));
			}
			return false;
		}
		return true;
	}
}
