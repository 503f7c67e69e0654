/*
 * Builds Hibernate criteria over substitutions and hands them to the inherited getCountedResult
 * for counting and paging, or to the DAO for plain lists. Most queries start from criteria(),
 * which joins the substituted user, the substitute and the role under fixed aliases; the service
 * class reuses it, so property paths such as substituted.userName depend on those aliases. Periods
 * are compared as epoch milliseconds in lStartDate and lFinishDate, and inForce narrows any query
 * to one day when a date is given.
 */
package com.valdador.pwfl.administration.substitution;

import com.valdador.pwfl.administration.structure.OrganizationalUnit;
import com.valdador.pwfl.administration.structure.OrganizationalUnitFinder;
import com.valdador.pwfl.administration.structure.Position;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.Pagination;
import com.valdador.pwfl.search.hibernate.HibernateFilter;
import com.valdador.pwfl.util.BaseFinderImpl;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.Subqueries;
import org.hibernate.sql.JoinType;
import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Queries over substitutions. With a check date only the substitutions in force on that day are
 * found; a user's substitutions are those where the user is substituted or substitutes. Two
 * substitutions overlap when they are for the same substituted user, process definition and role
 * and their periods share a moment.
 */
@Repository
public class SubstitutionFinderImpl extends BaseFinderImpl<Substitution, Long, SubstitutionDao> implements SubstitutionFinder {

	@Autowired
	private OrganizationalUnitFinder organizationalUnitFinder;

	@Autowired
	public SubstitutionFinderImpl(SubstitutionDao dao) {
		// Sets the DAO field of the base finder, which its shared queries use.
		this.dao = dao;
	}

	@Override
	@Transactional(readOnly = true)
	public CountedResult<Substitution> findAll(LocalDate checkDate, Pagination pagination) {
		// A null check date returns every substitution.
		return getCountedResult(inForce(criteria(), checkDate), pagination);
	}

	@Override
	@Transactional(readOnly = true)
	public CountedResult<Substitution> findAllForUser(String userName, LocalDate checkDate, Pagination pagination) {
		// A substitution counts when the user is on either side.
		DetachedCriteria dc = criteria().add(Restrictions.or(
				Restrictions.eq("substituted.userName", userName), Restrictions.eq("substitute.userName", userName)));
		return getCountedResult(inForce(dc, checkDate), pagination);
	}

	@Override
	@Transactional(readOnly = true)
	public List<Substitution> findOverlappedSubstitutions(Substitution substitution) {
		// No aliases here, unlike criteria(): the associated entities are compared directly. A
		// null process or role matches only substitutions that also have none. Both bounds are
		// inclusive and the start and finish dates must be set; periods touching at one
		// millisecond overlap, so one ending at 1000 clashes with a new one starting at 1000.
		DetachedCriteria dc = DetachedCriteria.forClass(Substitution.class)
				.add(Restrictions.eq("substituted", substitution.getSubstituted()))
				.add(substitution.getProcessDefId() != null ? Restrictions.eq("processDefId", substitution.getProcessDefId())
						: Restrictions.isNull("processDefId"))
				.add(substitution.getRole() != null ? Restrictions.eq("role", substitution.getRole()) : Restrictions.isNull("role"))
				.add(Restrictions.le("lStartDate", substitution.getFinishDate().toDateTime().getMillis()))
				.add(Restrictions.ge("lFinishDate", substitution.getStartDate().toDateTime().getMillis()));
		// Excludes the substitution itself when it is already stored, so an update does not clash
		// with its own row.
		if (substitution.getId() != null) {
			dc.add(Restrictions.ne("id", substitution.getId()));
		}
		return dao.findByCriteria(dc);
	}

	/**
	 * The substitutions of the users holding positions in the units below the user's units: the
	 * directly lower units, or all of them when recursive.
	 */
	@Override
	@Transactional(readOnly = true)
	public CountedResult<Substitution> findSubstitutionsForUserOus(String userName, LocalDate checkDate, boolean recursive,
			Pagination pagination) {
		// A linked set drops units reached twice while keeping the order found.
		Set<Long> unitIds = new LinkedHashSet<>();
		if (recursive) {
			List<OrganizationalUnit> units = organizationalUnitFinder.getSubOrganizationalUnitsForUser(userName);
			List<OrganizationalUnit> own = organizationalUnitFinder.findByUserName(userName);
			// The user's own units are taken out of the sub-unit list, so only units below them
			// remain.
			units.stream().filter(unit -> !own.contains(unit)).forEach(unit -> unitIds.add(unit.getId()));
		} else {
			for (OrganizationalUnit unit : organizationalUnitFinder.findByUserName(userName)) {
				// Only one level down: sub-units of these sub-units are not added.
				unit.getSubOrganizationalUnits().forEach(sub -> unitIds.add(sub.getId()));
			}
		}
		// No unit ids would give an empty IN clause, so an empty result is returned without a
		// query.
		if (unitIds.isEmpty()) {
			return new CountedResult<>(0, new ArrayList<>());
		}
		// Subquery of the objectIds of users holding a position in one of the units; unheld
		// positions are skipped.
		DetachedCriteria holders = DetachedCriteria.forClass(Position.class)
				.createAlias("organizationalUnit", "unit")
				.add(Restrictions.in("unit.id", unitIds.stream().collect(Collectors.toList())))
				.add(Restrictions.isNotNull("user"))
				.setProjection(Projections.property("user.objectId"));
		DetachedCriteria dc = criteria().add(Subqueries.propertyIn("substituted.objectId", holders));
		return getCountedResult(inForce(dc, checkDate), pagination);
	}

	@Override
	@Transactional(readOnly = true)
	@SuppressWarnings("rawtypes")
	public CountedResult<Substitution> findByFilters(HibernateFilter filter, Pagination pagination) {
		DetachedCriteria dc = criteria();
		if (filter != null) {
			// A null filter returns every substitution.
			dc.add(filter.buildCriterion());
		}
		return getCountedResult(dc, pagination);
	}

	static DetachedCriteria criteria() {
		// Substituted and substitute are inner joins, so only substitutions with both users
		// appear; role is an outer join because it may be absent.
		return DetachedCriteria.forClass(Substitution.class)
				.createAlias(Substitution.JOIN_SUBSTITUTED, "substituted")
				.createAlias(Substitution.JOIN_SUBSTITUTE, "substitute")
				.createAlias(Substitution.JOIN_ROLE, "role", JoinType.LEFT_OUTER_JOIN);
	}

	private static DetachedCriteria inForce(DetachedCriteria dc, LocalDate checkDate) {
		if (checkDate != null) {
			// The day runs from its start in the default zone to one millisecond before the next
			// day's start, so a day lasting D ms covers start to start + D - 1; a substitution
			// counts when its period touches that range at all.
			long dayStart = checkDate.toDateTimeAtStartOfDay().getMillis();
			long dayEnd = checkDate.plusDays(1).toDateTimeAtStartOfDay().getMillis() - 1;
			dc.add(Restrictions.le("lStartDate", dayEnd)).add(Restrictions.ge("lFinishDate", dayStart));
		}
		return dc;
	}
}
