/*
 * Builds the rows a form's data chooser shows from the decoded VALUES attribute of a variable.
 * getDataChooserResult picks one source (active users from the database, users collected from
 * role, organizational unit and group lines, or the attribute's own lines as options), filters it
 * by the search text and cuts one page. User rows can be sorted by one of their three keys, while
 * option rows keep line order. The size is taken from the whole unpaged list.
 */
package com.talrarex.util.workflowData;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserFinder;
import com.valdador.pwfl.util.FinderFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

/**
 * The data chooser of the form's own lists, chosen by the variable's VALUES attribute
 * (sVariableExtendedAttributeValue): USERLIST gives the active users (last name, first name, user
 * name), ROLEUSERS the users of the roles, organizational units and groups in
 * sActivityExtendedAttributeValue, and any other value its lines as the options of the list box
 * variable sWorkflowVariableId. The search text narrows every list.
 */
public class GetFormValues implements DataChooser {

    public static final String USERLIST = "USERLIST";
    public static final String ROLEUSERS = "ROLEUSERS";
    public static final String LAST_NAME = "FIELD_DATA_LAST_NAME";
    public static final String FIRST_NAME = "FIELD_DATA_FIRST_NAME";
    public static final String USER_ID = "FIELD_DATA_USER_ID";

    /**
     * Only these keys are accepted as sort fields; any other sortField leaves users in the order
     * they were found.
     */
    private static final Set<String> USER_FIELDS = Set.of(LAST_NAME, FIRST_NAME, USER_ID);

    @Override
    public int getDataChooserResultSize(Map<String, String> request, Map<String, String> param) {
        // With start 0 and offset 0, page returns every row, so this is the size of the full
        // filtered list; no sort is asked for since order does not change the count.
        return getDataChooserResult(0, 0, null, null, request, param).size();
    }

    @Override
    public List<Map<String, String>> getDataChooserResult(int start, int offset, String sortField, String sortDir,
            Map<String, String> request, Map<String, String> param) {
        // The attribute may arrive URL-encoded; decode keeps the raw text when it is malformed.
        String values = decode(param.get("sVariableExtendedAttributeValue"));
        // A missing search text becomes empty, which means no filtering.
        String query = StringUtils.defaultString(request.get(S_QUERY_CRITERIA_KEY)).trim();
        List<Map<String, String>> result;
        if (USERLIST.equals(values)) {
            result = users(activeUsers(query), sortField, sortDir);
        } else if (ROLEUSERS.equals(values)) {
            result = users(roleUsers(decode(param.get("sActivityExtendedAttributeValue")), query), sortField, sortDir);
        } else {
            result = options(values, param.get("sWorkflowVariableId"), query);
        }
        return page(result, start, offset);
    }

    private List<User> activeUsers(String query) {
        // The search is a case-insensitive substring match on any of the three name fields, so
        // "ow" finds "Nowak" by last name.
        DetachedCriteria criteria = DetachedCriteria.forClass(User.class).add(Restrictions.eq("active", true));
        if (!query.isEmpty()) {
            criteria.add(Restrictions.or(Restrictions.ilike("lastName", query, MatchMode.ANYWHERE),
                    Restrictions.ilike("firstName", query, MatchMode.ANYWHERE),
                    Restrictions.ilike("userName", query, MatchMode.ANYWHERE)));
        }
        criteria.addOrder(Order.asc("lastName"));
        return FinderFactory.getUserFinder().findByCriteria(criteria);
    }

    /**
     * Lines role=ids, ou=names and group=names (comma lists); conjunction=and keeps the users found
     * by every kind of line, otherwise the users of any line are listed.
     */
    private List<User> roleUsers(String definition, String query) {
        UserFinder finder = FinderFactory.getUserFinder();
        List<Set<User>> found = new ArrayList<>();
        boolean all = false;
        for (String line : StringUtils.defaultString(definition).split("\n")) {
            // Split at the first '=' only, so a value may itself contain '='; lines without '='
            // are skipped.
            String[] keyValue = line.split("=", 2);
            if (keyValue.length < 2) {
                continue;
            }
            List<String> items = Arrays.stream(keyValue[1].split(",")).map(String::trim).collect(Collectors.toList());
            switch (keyValue[0].trim().toLowerCase()) {
                case "role":
                    Set<User> byRole = new LinkedHashSet<>();
                    // Role ids must be numeric, because Long.valueOf throws on anything else and
                    // the exception leaves this method.
                    items.forEach(id -> byRole.addAll(finder.findByRoleId(Long.valueOf(id.trim()))));
                    found.add(byRole);
                    break;
                case "ou":
                    found.add(new LinkedHashSet<>(finder.findByOUs(items)));
                    break;
                case "group":
                    found.add(new LinkedHashSet<>(finder.findByGroups(items)));
                    break;
                // The conjunction line may stand anywhere, and only its last occurrence counts; it
                // applies to every set, since sets are combined after the loop.
                case "conjunction":
                    all = "and".equalsIgnoreCase(keyValue[1].trim());
                    break;
                default:
                    break;
            }
        }
        Set<User> users = new LinkedHashSet<>();
        for (int i = 0; i < found.size(); i++) {
            // With "and", the first set seeds the result and each later set intersects it;
            // otherwise the sets are unioned. Example: role gives {a,b} and ou gives {b,c}, so
            // "and" yields {b}, else {a,b,c}.
            if (all && i > 0) {
                users.retainAll(found.get(i));
            } else {
                users.addAll(found.get(i));
            }
        }
        String lowerQuery = query.toLowerCase();
        // Inactive users are dropped only after combining, and a null name never matches the
        // search.
        return users.stream().filter(User::isActive)
                .filter(user -> lowerQuery.isEmpty() || matches(user.getLastName(), lowerQuery)
                        || matches(user.getFirstName(), lowerQuery) || matches(user.getUserName(), lowerQuery))
                .collect(Collectors.toList());
    }

    private static boolean matches(String text, String lowerQuery) {
        return text != null && text.toLowerCase().contains(lowerQuery);
    }

    private List<Map<String, String>> users(List<User> users, String sortField, String sortDir) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (User user : users) {
            Map<String, String> row = new LinkedHashMap<>();
            row.put(LAST_NAME, StringUtils.defaultString(user.getLastName()));
            row.put(FIRST_NAME, StringUtils.defaultString(user.getFirstName()));
            row.put(USER_ID, user.getUserName());
            rows.add(row);
        }
        // Sorting is case-insensitive on the chosen column; "DESC" in any case reverses it, and
        // any other direction sorts ascending.
        if (sortField != null && USER_FIELDS.contains(sortField)) {
            Comparator<Map<String, String>> comparator = Comparator.comparing(row -> row.get(sortField),
                    String.CASE_INSENSITIVE_ORDER);
            rows.sort("DESC".equalsIgnoreCase(sortDir) ? comparator.reversed() : comparator);
        }
        return rows;
    }

    private List<Map<String, String>> options(String values, String variableId, String query) {
        List<Map<String, String>> rows = new ArrayList<>();
        String lowerQuery = query.toLowerCase();
        // Each non-empty line is one option, and the row's only key is the variable id.
        for (String option : StringUtils.defaultString(values).split("\n")) {
            if (!option.isEmpty() && (lowerQuery.isEmpty() || option.toLowerCase().contains(lowerQuery))) {
                Map<String, String> row = new LinkedHashMap<>();
                row.put(variableId, option);
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * An offset of 0 or less returns the rows from start on.
     */
    private static List<Map<String, String>> page(List<Map<String, String>> rows, int start, int offset) {
        // start is clamped to 0..size, so start 10 on 4 rows gives an empty page. With start 2 and
        // offset 3 on 4 rows, to is min(5,4)=4, which returns rows 2 and 3.
        int from = Math.min(Math.max(start, 0), rows.size());
        int to = offset > 0 ? Math.min(from + offset, rows.size()) : rows.size();
        // Copied so that the page is not a view of the full list.
        return new ArrayList<>(rows.subList(from, to));
    }

    private static String decode(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLDecoder.decode(value, StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }
}
