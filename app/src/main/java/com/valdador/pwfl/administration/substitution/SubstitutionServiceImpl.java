/*
 * Adds, merges, changes, deletes and looks up substitutions, turning query results into DTO pages
 * for listing. Adding compares the new substitution with the stored ones for the same two users,
 * process and role, and then drops it, widens one of them or saves it once the hooks agree.
 * Queries start from the finder's criteria(), so the substituted, substitute and role aliases are
 * shared, and periods are compared as epoch milliseconds in lStartDate and lFinishDate. The
 * substituted-user lookups and the recursive lookup count only substitutions in force at the
 * moment of the call.
 */
package com.valdador.pwfl.administration.substitution;

import static com.valdador.pwfl.administration.substitution.SubstitutionFinderImpl.criteria;

import com.valdador.pwfl.administration.structure.OrganizationalUnit;
import com.valdador.pwfl.administration.structure.OrganizationalUnitFinder;
import com.valdador.pwfl.administration.structure.Role;
import com.valdador.pwfl.administration.substitution.exception.SubstitutionException;
import com.valdador.pwfl.administration.substitution.exception.SubstitutionOverlappingException;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserDao;
import com.valdador.pwfl.hook.HookRegistry;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.search.Sorter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.criterion.CriteriaSpecification;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.hibernate.sql.JoinType;
import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Keeps substitutions. A new substitution that another one of the same users, process and role
 * already covers is not added; one that overlaps or adjoins such a substitution prolongs it; any
 * other is added once the substitution hooks confirm it. A substitution is in force from the start
 * of its first day to the end of its last; one without a process or role covers all of them.
 */
@Service
public class SubstitutionServiceImpl implements SubstitutionService {

    /**
     * Largest gap between two periods that still counts as adjoining: one ending at 999 and one
     * starting at 1000 merge.
     */
    private static final long ONE_MILLISECOND = 1;

    @Autowired
    private SubstitutionDao dao;

    @Autowired
    private SubstitutionFinder finder;

    @Autowired
    private HookRegistry hookRegistry;

    @Autowired
    private UserDao userDao;

    @Autowired
    private OrganizationalUnitFinder unitFinder;

    @Override
    @Transactional
    @Deprecated(since = "4.2", forRemoval = true)
    public void createSubstitution(Substitution newSubstitution) {
        // Throws on any overlap, without the containment and merging that addSubstitution
        // performs.
        if (isSubstitutionOverlapping(newSubstitution)) {
            throw new SubstitutionOverlappingException(newSubstitution.getSubstituted().getUserName());
        }
        dao.save(newSubstitution);
    }

    @Override
    @Transactional
    public SubstitutionAddingType addSubstitution(Substitution newSubstitution) {
        // Loaded once and scanned twice, so containment wins over merging even when a mergeable
        // one comes first in the list.
        List<Substitution> analogical = analogical(newSubstitution);
        for (Substitution same : analogical) {
            // Inclusive at both ends, so an identical period counts as contained and nothing is
            // saved.
            if (millis(same.getStartDate()) <= millis(newSubstitution.getStartDate())
                    && millis(same.getFinishDate()) >= millis(newSubstitution.getFinishDate())) {
                return SubstitutionAddingType.SUBSTITUTION_WAS_CONTAINED_IN_OTHER;
            }
        }
        for (Substitution same : analogical) {
            // The overlap test is widened by one millisecond on each side so adjoining periods
            // merge too: existing 0 to 999 and new 1000 to 1999 pass, since 0 <= 2000 and 1000 >=
            // 1000.
            if (millis(same.getStartDate()) <= millis(newSubstitution.getFinishDate()) + ONE_MILLISECOND
                    && millis(same.getFinishDate()) + ONE_MILLISECOND >= millis(newSubstitution.getStartDate())) {
                // Only the first matching substitution is widened; others that also match stay as
                // they are, and the new one is not saved.
                if (millis(newSubstitution.getStartDate()) < millis(same.getStartDate())) {
                    // The loaded substitution is changed in place inside the transaction rather
                    // than saved again.
                    same.setStartDate(newSubstitution.getStartDate());
                }
                if (millis(newSubstitution.getFinishDate()) > millis(same.getFinishDate())) {
                    same.setFinishDate(newSubstitution.getFinishDate(), false);
                }
                return SubstitutionAddingType.SUBSTITUTION_MERGED;
            }
        }
        String substituted = newSubstitution.getSubstituted().getUserName();
        // Hooks can veto only when some exist; a refusal throws before anything is saved.
        if (hookRegistry.hasHooks(SubstitutionHook.class)
                && !hookRegistry.invoke(SubstitutionHook.class).confirmCreateSubstitution(substituted, newSubstitution)) {
            throw new SubstitutionException(substituted);
        }
        dao.save(newSubstitution);
        // Called after the save, within the same transaction.
        hookRegistry.invoke(SubstitutionHook.class).substitutionAdded(substituted, newSubstitution);
        return SubstitutionAddingType.SUBSTITUTION_NEW;
    }

    @Override
    @Transactional
    public Map<Long, SubstitutionAddingType> addSubstitutions(List<Substitution> substitutions) {
        // A linked map keeps the input order.
        Map<Long, SubstitutionAddingType> types = new LinkedHashMap<>();
        long index = 0;
        for (Substitution substitution : substitutions) {
            SubstitutionAddingType type = addSubstitution(substitution);
            // Keyed by id when the substitution has one after adding, otherwise by its position in
            // the list counted from 0.
            types.put(substitution.getId() != null ? substitution.getId() : index, type);
            index++;
        }
        return types;
    }

    @Override
    @Transactional
    public void deleteSubstitution(Long id) {
        // An unknown id is ignored.
        Substitution substitution = dao.get(id);
        if (substitution != null) {
            dao.delete(substitution);
        }
    }

    @Override
    @Transactional
    public void deleteSubstitution(Substitution substitution) {
        // Merging first gives the session's own instance of a possibly detached substitution,
        // which is then deleted.
        dao.delete(dao.merge(substitution));
    }

    @Override
    public boolean isSubstitutionDeletable(Substitution substitution) {
        return true;
    }

    @Override
    @Transactional
    public void updateSubstitution(Substitution updatedSubstitution) {
        // The overlap query leaves out the substitution's own id, so it does not clash with its
        // stored self.
        if (isSubstitutionOverlapping(updatedSubstitution)) {
            throw new SubstitutionOverlappingException(updatedSubstitution.getSubstituted().getUserName());
        }
        dao.merge(updatedSubstitution);
    }

    @Override
    @Transactional(readOnly = true)
    public Substitution getSubstitution(Long id) {
        // Loads the role and both users along with it.
        return dao.get(id, Substitution.JOIN_ROLE, Substitution.JOIN_SUBSTITUTED, Substitution.JOIN_SUBSTITUTE);
    }

    @Override
    @Transactional(readOnly = true)
    public List<Substitution> getSubstitutions() {
        return dao.findByCriteria(criteria());
    }

    @Override
    @Transactional(readOnly = true)
    public List<Substitution> getSubstitutions(String processDefId) {
        return dao.findByCriteria(criteria().add(Restrictions.eq("processDefId", processDefId)));
    }

    @Override
    @Transactional(readOnly = true)
    public CountedResult<SubstitutionDto> findSubstitutions(String substitutedUsername, String substituteUsername, Integer pageSize,
            Integer startIndex, String sortField, SortDirection sortDirection) {
        // Blank user names add no filter, so with both blank every substitution is paged.
        DetachedCriteria dc = criteria();
        eq(dc, "substituted.userName", substitutedUsername);
        eq(dc, "substitute.userName", substituteUsername);
        return page(dc, pageSize, startIndex, sortField, sortDirection);
    }

    @Override
    @Transactional(readOnly = true)
    public CountedResult<SubstitutionDto> findSubstitutionsByFilters(String currSubstitutedUsername, String currUsername,
            SubstitutionFormDto formDto, Integer pageSize, Integer startIndex, String sortField, SortDirection sortDirection) {
        // pageSize becomes limit and startIndex start; onlyActive comes from the form and is null
        // without one.
        return findSubstitutionsByFilters(currSubstitutedUsername, currUsername, formDto, startIndex, pageSize, sortField, sortDirection,
                formDto != null ? formDto.getOnlyActive() : null);
    }

    /**
     * The substitutions the current user (the first argument) may see, by the display type its
     * caller passes (SubstitutionType, the DelegationType parameter; an administrator's is ALL):
     * ALL every one, USER those where the user is substituted or substitutes, OU and SUBOU those
     * of users holding positions in the user's organizational units (with their sub-units; the
     * user's own when the user has none). The rows from start, limit of them. The form's dates
     * (yyyy-MM-dd) bound the period; only active means in force today.
     */
    @Override
    @Transactional(readOnly = true)
    public CountedResult<SubstitutionDto> findSubstitutionsByFilters(String userName, String displayTypeName,
            SubstitutionFormDto formDto, Integer start, Integer limit, String sortField, SortDirection sortDirection,
            Boolean onlyActive) {
        DetachedCriteria dc = criteria();
        // A blank display type falls back to USER.
        String displayType = StringUtils.defaultIfBlank(displayTypeName, SubstitutionType.USER.name());
        List<Long> unitIds = new ArrayList<>();
        // Units are looked up only for OU and SUBOU: the finder's sub-unit list for SUBOU, the
        // user's own units for OU.
        if (displayType.equals(SubstitutionType.OU.name()) || displayType.equals(SubstitutionType.SUBOU.name())) {
            List<OrganizationalUnit> units = displayType.equals(SubstitutionType.SUBOU.name())
                    ? unitFinder.getSubOrganizationalUnitsForUser(userName)
                    : unitFinder.findByUserName(userName);
            units.forEach(unit -> unitIds.add(unit.getId()));
        }
        // With no units found, OU and SUBOU fall through to the user-only filter below, as USER
        // does.
        if (!unitIds.isEmpty()) {
            // Left joins over both users' positions match when either user holds a position in one
            // of the units; a substitution would repeat once per matching position, so
            // DISTINCT_ROOT_ENTITY folds the repeats into one.
            dc.createAlias("substituted.positions", "substitutedPositions", JoinType.LEFT_OUTER_JOIN)
                    .createAlias("substitute.positions", "substitutePositions", JoinType.LEFT_OUTER_JOIN)
                    .add(Restrictions.or(Restrictions.in("substitutedPositions.organizationalUnit.id", unitIds),
                            Restrictions.in("substitutePositions.organizationalUnit.id", unitIds)))
                    .setResultTransformer(CriteriaSpecification.DISTINCT_ROOT_ENTITY);
        } else if (!displayType.equals(SubstitutionType.ALL.name())) {
            // ALL adds no user filter; every other type, unknown names included, keeps only the
            // user's own substitutions.
            dc.add(Restrictions.or(Restrictions.eq("substituted.userName", userName),
                    Restrictions.eq("substitute.userName", userName)));
        }
        if (formDto != null) {
            eq(dc, "processDefId", formDto.getProcessDefId());
            // Matches the role's roleId property, not its database id.
            eq(dc, "role.roleId", formDto.getRoleId());
            eq(dc, "substituted.userName", formDto.getSubstitutedUsername());
            eq(dc, "substitute.userName", formDto.getSubstituteUsername());
            // Dates are parsed as ISO dates; malformed text throws IllegalArgumentException.
            if (StringUtils.isNotBlank(formDto.getStartDate())) {
                // Keeps substitutions not finished before that day begins.
                dc.add(Restrictions.ge("lFinishDate", LocalDate.parse(formDto.getStartDate()).toDateTimeAtStartOfDay().getMillis()));
            }
            if (StringUtils.isNotBlank(formDto.getFinishDate())) {
                // Keeps substitutions started by the end of that day, the last millisecond before
                // the next day starts.
                dc.add(Restrictions.le("lStartDate", LocalDate.parse(formDto.getFinishDate()).plusDays(1).toDateTimeAtStartOfDay().getMillis() - 1));
            }
        }
        if (Boolean.TRUE.equals(onlyActive)) {
            // Compares against the current millisecond.
            inForceNow(dc);
        }
        return page(dc, limit, start, sortField, sortDirection);
    }

    @Override
    @Transactional(readOnly = true)
    public List<Substitution> getSubstitutionsForSubstituted(String substituted) {
        return dao.findByCriteria(criteria().add(Restrictions.eq("substituted.userName", substituted)));
    }

    @Override
    @Transactional(readOnly = true)
    public List<Substitution> getSubstitutionsForSubstitute(String substitute) {
        return dao.findByCriteria(criteria().add(Restrictions.eq("substitute.userName", substitute)));
    }

    /**
     * The substitute's substitutions in force now, and those of the users the substitute stands in
     * for, on down the chain.
     */
    @Override
    @Transactional(readOnly = true)
    public List<Substitution> getRecursiveSubstitutionsForSubstitute(String substitute) {
        List<Substitution> result = new ArrayList<>();
        // Visited names stop cycles: if A stands in for B and B for A, A is not searched a second
        // time.
        Set<String> visited = new LinkedHashSet<>();
        List<String> level = List.of(substitute);
        while (!level.isEmpty()) {
            List<String> next = new ArrayList<>();
            for (String userName : level) {
                // add returns false for a name already searched, so each user is queried at most
                // once and each substitution is added once.
                if (!visited.add(userName)) {
                    continue;
                }
                for (Substitution substitution : dao.findByCriteria(inForceNow(criteria().add(Restrictions.eq("substitute.userName", userName))))) {
                    result.add(substitution);
                    // Users substituted at this level are searched as substitutes at the next.
                    next.add(substitution.getSubstituted().getUserName());
                }
            }
            level = next;
        }
        return result;
    }

    @Override
    @Transactional(readOnly = true)
    public List<User> getSubstituteUsers(String substituteUsername) {
        return substitutedUsers(inForceNow(criteria().add(Restrictions.eq("substitute.userName", substituteUsername))));
    }

    @Override
    @Transactional(readOnly = true)
    public List<User> getSubstituteUsersForProcess(String substituteUsername, String processDefId) {
        return getSubstituteUsersForProcess(substituteUsername, processDefId, null);
    }

    @Override
    @Transactional(readOnly = true)
    public List<User> getSubstituteUsersForProcess(String substituteUsername, String processDefId, Role role) {
        // A substitution without a process covers every process; a null role adds no role filter,
        // so substitutions for any role count.
        DetachedCriteria dc = inForceNow(criteria().add(Restrictions.eq("substitute.userName", substituteUsername)))
                .add(Restrictions.or(Restrictions.isNull("processDefId"), Restrictions.eq("processDefId", processDefId)));
        if (role != null) {
            // With a role, only substitutions for that role or for no role count.
            dc.add(Restrictions.or(Restrictions.isNull("role"), Restrictions.eq("role.id", role.getId())));
        }
        return substitutedUsers(dc);
    }

    @Override
    @Transactional(readOnly = true)
    public List<User> getSubstituteUsersForProcessType(String substituteUsername, String processDefId) {
        return getSubstituteUsersForProcess(substituteUsername, processDefId, null);
    }

    @Override
    @Transactional(readOnly = true)
    public List<User> getSubstituteUsersForProcessType(String substituteUsername, String processDefId, Role role) {
        return getSubstituteUsersForProcess(substituteUsername, processDefId, role);
    }

    @Override
    @Transactional(readOnly = true)
    public boolean isSubstitutionOverlapping(Substitution substitution) {
        // Uses the finder's inclusive check, which ignores the substitute: any two for the same
        // substituted user, process and role clash.
        return !finder.findOverlappedSubstitutions(substitution).isEmpty();
    }

    @Override
    @Transactional
    public void transferSubstitute(String fromSubstitute, String toSubstitute) {
        // All of the substitute's substitutions are moved, not only those in force.
        List<Substitution> substitutions = getSubstitutionsForSubstitute(fromSubstitute);
        if (substitutions.isEmpty()) {
            return;
        }
        // Looked up only when there is something to move.
        User target = userDao.getByField("userName", toSubstitute);
        for (Substitution substitution : substitutions) {
            // Changed on the loaded substitutions within the transaction; no separate save
            // follows.
            substitution.setSubstitute(target);
        }
    }

    private List<Substitution> analogical(Substitution substitution) {
        // Unlike the finder's overlap query, this also requires the same substitute and ignores
        // the dates.
        DetachedCriteria dc = DetachedCriteria.forClass(Substitution.class)
                .add(Restrictions.eq("substituted", substitution.getSubstituted()))
                .add(Restrictions.eq("substitute", substitution.getSubstitute()))
                .add(substitution.getProcessDefId() != null ? Restrictions.eq("processDefId", substitution.getProcessDefId())
                        : Restrictions.isNull("processDefId"))
                .add(substitution.getRole() != null ? Restrictions.eq("role", substitution.getRole()) : Restrictions.isNull("role"));
        List<Substitution> found = dao.findByCriteria(dc);
        // Drops the substitution itself when it already has an id; a new one has none, so nothing
        // is removed for it.
        found.removeIf(other -> Objects.equals(other.getId(), substitution.getId()) && substitution.getId() != null);
        return found;
    }

    private List<User> substitutedUsers(DetachedCriteria dc) {
        Set<User> users = new LinkedHashSet<>();
        // A linked set drops repeated users, by their equals, keeping the order of first
        // appearance.
        dao.findByCriteria(dc).forEach(substitution -> users.add(substitution.getSubstituted()));
        return new ArrayList<>(users);
    }

    private CountedResult<SubstitutionDto> page(DetachedCriteria dc, Integer pageSize, Integer startIndex, String sortField,
            SortDirection sortDirection) {
        // A blank sort field sorts by the ID property; any direction but DESC, null included,
        // sorts ascending.
        String property = StringUtils.defaultIfBlank(sortField, SubstitutionProperty.ID.getProperty());
        CountedResult<Substitution> found = finder.getCountedResult(dc,
                new Sorter(property, sortDirection == SortDirection.DESC ? SortDirection.DESC : SortDirection.ASC), startIndex, pageSize);
        // The total comes from the query while the rows are turned into DTOs.
        return new CountedResult<>(found.getTotal(), SubstitutionDto.build(found.getData()));
    }

    private static DetachedCriteria inForceNow(DetachedCriteria dc) {
        // Read once, so both bounds use the same instant; both are inclusive.
        long now = System.currentTimeMillis();
        return dc.add(Restrictions.le("lStartDate", now)).add(Restrictions.ge("lFinishDate", now));
    }

    private static void eq(DetachedCriteria dc, String property, String value) {
        // Blank values add no restriction.
        if (StringUtils.isNotBlank(value)) {
            dc.add(Restrictions.eq(property, value));
        }
    }

    private static long millis(org.joda.time.LocalDateTime dateTime) {
        // Converted in the default time zone.
        return dateTime.toDateTime().getMillis();
    }
}
