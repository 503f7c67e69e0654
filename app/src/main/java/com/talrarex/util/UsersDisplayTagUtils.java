/*
 * getUserList reads the search form from the session and turns each filled field into a
 * case-insensitive LIKE filter. It works out the offset and limit from the table's page parameter
 * or export flag, and builds a sorter from the table's sort parameters. It then asks the user
 * finder for one sorted slice together with the total count. The found users are copied into
 * UserInfo rows for the table.
 */
package com.talrarex.util;

import com.talrarex.struts.form.SearchUserForm;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.search.UserSortProperty;
import com.valdador.pwfl.administration.user.search.UserSorter;
import com.valdador.pwfl.database.DBUtils;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.search.FilterOperator;
import com.valdador.pwfl.search.hibernate.HibernateFilter;
import com.valdador.pwfl.search.hibernate.SimpleHibernateFilter;
import com.valdador.pwfl.util.FinderFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.displaytag.util.ParamEncoder;

/**
 * The users' list of the administration screens as its display table ("user") pages and sorts
 * it: the users matching the search form kept in the session ('*' a wildcard, case ignored), one
 * page of them, or all of them for an export.
 */
public final class UsersDisplayTagUtils {

	/**
	 * Encodes parameter names for the table with id "user", so the page, sort, order and export
	 * parameters read here are that table's own.
	 */
	private static final ParamEncoder ENCODER = new ParamEncoder("user");
	private static final UserSortProperty[] SORT_COLUMNS = { UserSortProperty.USERNAME, UserSortProperty.FIRSTNAME,
			UserSortProperty.LASTNAME, UserSortProperty.EMAIL };

	private UsersDisplayTagUtils() {
	}

	public static CountedResult<UserInfo> getUserList(HttpServletRequest request, int pageSize) {
		// Passing false keeps a request without a session from creating one; with no session, or
		// no form in it, no filter is added.
		HttpSession session = request.getSession(false);
		SearchUserForm form = session == null ? null : (SearchUserForm) session.getAttribute("searchUserForm");
		List<HibernateFilter> filters = new ArrayList<>();
		if (form != null) {
			addFilter(filters, "userName", form.getSearchUserName());
			addFilter(filters, "firstName", form.getSearchUserFirstName());
			addFilter(filters, "lastName", form.getSearchUserLastName());
			addFilter(filters, "email", form.getSearchUserEmail());
		}
		int offset = 0;
		int limit = pageSize;
		if (isDisplayTagExport(request)) {
			limit = Integer.MAX_VALUE;
		} else {
			String page = request.getParameter(ENCODER.encodeParameterName("p"));
			// A missing, non-numeric or zero page leaves offset 0; page 3 with pageSize 20 gives
			// offset (3 - 1) * 20 = 40.
			if (StringUtils.isNumeric(page) && Integer.parseInt(page) > 0) {
				offset = (Integer.parseInt(page) - 1) * pageSize;
			}
		}
		CountedResult<User> users = FinderFactory.getUserFinder().findByFilters(filters, sorter(request), offset, limit);
		List<UserInfo> rows = users.getData().stream().map(UsersDisplayTagUtils::toUserInfo).collect(Collectors.toList());
		// The total counts all matches, while the rows hold only the fetched slice.
		return new CountedResult<>(users.getTotal(), rows);
	}

	/** Whether the display table asks for an export of the list rather than a page. */
	public static boolean isDisplayTagExport(HttpServletRequest request) {
		return request.getParameter(ENCODER.encodeParameterName("e")) != null;
	}

	private static void addFilter(List<HibernateFilter> filters, String property, String value) {
		if (StringUtils.isNotBlank(value)) {
			// Example: "  Jo*n " is trimmed to "Jo*n" and becomes "Jo%n" before
			// DBUtils.valueForLike; blank values add no filter.
			filters.add(new SimpleHibernateFilter(property, DBUtils.valueForLike(value.trim().replace("*", "%")), FilterOperator.ILIKE));
		}
	}

	/** The column the table sorts by ("s", its index) and the order ("o", 2 ascending). */
	private static UserSorter sorter(HttpServletRequest request) {
		String column = request.getParameter(ENCODER.encodeParameterName("s"));
		String order = request.getParameter(ENCODER.encodeParameterName("o"));
		// A missing or non-numeric column gives index 0, and an index past the four columns falls
		// back to user name; order "1" is descending, any other ascending. Example: s=2 with o=1
		// sorts by last name, descending.
		int index = StringUtils.isNumeric(column) ? Integer.parseInt(column) : 0;
		UserSortProperty property = index < SORT_COLUMNS.length ? SORT_COLUMNS[index] : UserSortProperty.USERNAME;
		return new UserSorter(property, "1".equals(order) ? SortDirection.DESC : SortDirection.ASC);
	}

	private static UserInfo toUserInfo(User user) {
		// The special value is left unset, so it stays null.
		UserInfo info = new UserInfo();
		info.setM_sUserName(user.getUserName());
		info.setM_sUserFirstName(user.getFirstName());
		info.setM_sUserLastName(user.getLastName());
		info.setM_sUserEmail(user.getEmail());
		info.setM_bUserActive(user.isActive());
		return info;
	}
}
