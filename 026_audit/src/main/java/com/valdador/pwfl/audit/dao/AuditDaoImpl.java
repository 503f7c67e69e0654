/*
 * Reads, aggregates and bulk-deletes audit records with Hibernate. Listing builds one
 * DetachedCriteria from a FilterConfig and counts the matching rows. It then fetches a sorted
 * page, either as full entities or as Audit beans filled from five columns only. getAvgDurations
 * runs one average query per audit type. The deletes run HQL bulk statements through a shared
 * helper that binds named parameters.
 */
package com.valdador.pwfl.audit.dao;

import com.valdador.pwfl.audit.Audit;
import com.valdador.pwfl.audit.object.AuditFetchResult;
import com.valdador.pwfl.audit.object.FilterConfig;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.database.DatabaseType;
import com.valdador.pwfl.database.NativeSqlUtils;
import com.valdador.pwfl.support.HibernateEditableDao;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.hibernate.Criteria;
import org.hibernate.criterion.AggregateProjection;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projection;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Property;
import org.hibernate.criterion.Restrictions;
import org.hibernate.query.Query;
import org.hibernate.transform.Transformers;
import org.hibernate.type.StandardBasicTypes;
import org.springframework.stereotype.Repository;

@Repository("auditDao")
public class AuditDaoImpl extends HibernateEditableDao<Audit, Long> implements AuditDao {

    @Override
    public AuditFetchResult getAudits(String orderBy, boolean asc, int offset, Integer limit, FilterConfig filterConfig) {
        // A null projection means whole Audit entities are returned.
        return this.getAudits(orderBy, asc, offset, limit, filterConfig, null);
    }

    @Override
    public AuditFetchResult getAuditsForLastActivity(String orderBy, boolean asc, int offset, int limit, FilterConfig filterConfig) {
        // Only these five properties are read. aliasToBean sets them by alias on new Audit
        // objects, so the other fields keep what the no-argument constructor gives, such as an
        // empty ipAddress and zero duration.
        ProjectionList projectionList = Projections.projectionList()
                .add(Property.forName("userId"), "userId")
                .add(Property.forName("auditStarted"), "auditStarted")
                .add(Property.forName("auditType"), "auditType")
                .add(Property.forName("auditSuccess"), "auditSuccess")
                .add(Property.forName("auditParams"), "auditParams");
        return getAudits(orderBy, asc, offset, limit, filterConfig, projectionList);
    }

    private AuditFetchResult getAudits(String orderBy, boolean asc, int offset, Integer limit, FilterConfig filterConfig,
            Projection projection) {
        DetachedCriteria criteria = DetachedCriteria.forClass(Audit.class);
        // The filter goes in before counting, so the total covers every matching row, not just the
        // returned page.
        addFilterCriteria(criteria, filterConfig);
        AuditFetchResult auditFetchResult = new AuditFetchResult();
        auditFetchResult.setCount(getCount(criteria));
        // The same criteria object serves both the count and the page, so the projection and
        // result transformer are set again after counting: ROOT_ENTITY for whole entities,
        // aliasToBean when columns are projected. Ordering is added only afterwards.
        criteria.setProjection(projection);
        criteria.setResultTransformer(projection == null ? Criteria.ROOT_ENTITY : Transformers.aliasToBean(Audit.class));
        auditFetchResult.setAudits(getAudits(criteria, orderBy, asc, offset, limit));
        return auditFetchResult;
    }
    
    private long getCount(DetachedCriteria criteria) {
        return countByCriteria(criteria);
    }

    @SuppressWarnings("unchecked")
    private List<Audit> getAudits(DetachedCriteria criteria, String orderBy, boolean asc, int offset, Integer limit) {
        // orderBy must name an Audit property, because Order resolves it against the entity.
        criteria.addOrder(asc ? Order.asc(orderBy) : Order.desc(orderBy));
        return findByCriteria(criteria, offset, limit);
    }

    @Override
    public Audit getAudit(Long auditId) {
        Criteria crit = getSession().createCriteria(Audit.class);
        crit.add(Restrictions.eq("id", auditId));

        // uniqueResult gives null when no audit has this id.
        return (Audit) crit.uniqueResult();
    }

    @Override
    public HashMap<String, Long> getAvgDurations() {

        HashMap<String, Long> durations = new HashMap<>();
        List<String> auditTypeIds = new ArrayList<>();
        // One projection object is reused for every per-type query.
        AggregateProjection avgProjection = Projections.avg("auditDuration");

        for (AuditTypes type : AuditTypes.values()) {
            auditTypeIds.add(type.toString());
        }

        // Each type costs one query. AUDIT_ALL is skipped, so it never appears in the map.
        for (String type : auditTypeIds) {
            if (type.equalsIgnoreCase("AUDIT_ALL")) {
                continue;
            }

            Criteria crit = getSession().createCriteria(Audit.class);
            crit.setProjection(avgProjection);
            crit.add(Restrictions.eq("auditType", type));
            Double avg = (Double) crit.uniqueResult();

            // A type with no records averages to null and is left out of the map rather than
            // mapped to 0.
            if (avg == null) {
                continue;
            }

            // Averages are rounded to whole milliseconds: 12.5 becomes 13 and 12.4 becomes 12.
            durations.put(type, Math.round(avg));
        }

        return durations;
    }

    /**
     * filterConfig must not be null. Blank strings, zero or negative numbers and a null success
     * flag all mean no filter. Every filter that is set is added to the criteria, so they combine
     * with AND.
     */
    private void addFilterCriteria(DetachedCriteria criteria, FilterConfig filterConfig) {
        if (StringUtils.isNotBlank(filterConfig.getUserId())) {
            criteria.add(Restrictions.eq("userId", filterConfig.getUserId()));
        }
        if (StringUtils.isNotBlank(filterConfig.getIpAddress())) {
            // The user wildcard '*' is turned into SQL '%'. Without a '*', ilike needs a whole,
            // case-insensitive match; "10.0.*" becomes "10.0.%" and matches any address starting
            // with 10.0.
            String filterValue = StringUtils.replace(filterConfig.getIpAddress(), "*", "%");
            criteria.add(Restrictions.ilike("ipAddress", filterValue));
        }
        if (StringUtils.isNotBlank(filterConfig.getThreadId())) {
            String filterValue = StringUtils.replace(filterConfig.getThreadId(), "*", "%");
            criteria.add(Restrictions.ilike("threadId", filterValue));
        }
        if (CollectionUtils.isNotEmpty(filterConfig.getAuditTypes())) {
            criteria.add(buildAuditTypeFilterCriteria(filterConfig));
        }
        // Time and duration bounds are inclusive at both ends and compare millisecond longs, as
        // stamped by start and stop.
        if (filterConfig.getAuditStartedFrom() > 0) {
            criteria.add(Restrictions.ge("auditStarted", filterConfig.getAuditStartedFrom()));
        }
        if (filterConfig.getAuditStartedTo() > 0) {
            criteria.add(Restrictions.le("auditStarted", filterConfig.getAuditStartedTo()));
        }
        if (filterConfig.getAuditStoppedFrom() > 0) {
            criteria.add(Restrictions.ge("auditStopped", filterConfig.getAuditStoppedFrom()));
        }
        if (filterConfig.getAuditStoppedTo() > 0) {
            criteria.add(Restrictions.le("auditStopped", filterConfig.getAuditStoppedTo()));
        }
        if (filterConfig.getAuditDurationFrom() > 0) {
            criteria.add(Restrictions.ge("auditDuration", filterConfig.getAuditDurationFrom()));
        }
        if (filterConfig.getAuditDurationTo() > 0) {
            criteria.add(Restrictions.le("auditDuration", filterConfig.getAuditDurationTo()));
        }
        if (filterConfig.getAuditSuccess() != null) {
            criteria.add(Restrictions.eq("auditSuccess", filterConfig.getAuditSuccess().booleanValue()));
        }
        if (StringUtils.isNotBlank(filterConfig.getAuditDetails())) {
            // Details always match as a substring, since the pattern is wrapped in '%' on both
            // sides: "err" becomes "%err%".
            String filterValue = StringUtils.replace(filterConfig.getAuditDetails(), "*", "%");
            // The MSSQL branch reaches the root table through Hibernate's this_ alias and uses
            // plain LIKE, not ilike.
            if (NativeSqlUtils.getDatabaseType() == DatabaseType.MSSQL) {
                // auditParams is a text column on MSSQL, so it has to be cast before LIKE
                criteria.add(Restrictions.sqlRestriction("cast(this_.auditParams as varchar(max)) LIKE ?",
                        "%" + filterValue + "%", StandardBasicTypes.STRING));
            } else {
                criteria.add(Restrictions.ilike("auditParams", "%" + filterValue + "%"));
            }
        }
    }

    private Criterion buildAuditTypeFilterCriteria(FilterConfig filterConfig) {
        // In blacklist mode each listed type gives auditType <> t, joined with AND, so every
        // listed type is excluded. Otherwise each gives auditType = t, joined with OR. For [A, B]
        // that is (A and B both excluded) versus (A or B).
        List<Criterion> predicates = filterConfig.getAuditTypes().stream().map(auditType -> {
            if (filterConfig.isAuditTypesBlackList()) {
                return Restrictions.ne("auditType", auditType);
            }
            return Restrictions.eq("auditType", auditType);
        }).collect(Collectors.toList());

        if (filterConfig.isAuditTypesBlackList()) {
            return Restrictions.and(predicates.toArray(new Criterion[0]));
        }
        return Restrictions.or(predicates.toArray(new Criterion[0]));
    }

    @Override
    public int deleteAudits(Date date) {
        // auditStarted holds epoch milliseconds, so the cutoff is converted with getTime. Records
        // started exactly at the cutoff are deleted too.
        String query = "delete from Audit where auditStarted <= :date";
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("date", date.getTime());

        return executeAuditRemoval(query, parameters);
    }

    @Override
    public int deleteAudits(Date dateFrom, Date dateTo) {
        // Both bounds are inclusive. If dateFrom is after dateTo, nothing matches and 0 is
        // returned.
        String query = "delete from Audit where auditStarted >= :dateFrom and auditStarted <= :dateTo";
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("dateFrom", dateFrom.getTime());
        parameters.put("dateTo", dateTo.getTime());

        return executeAuditRemoval(query, parameters);
    }

    @Override
    public int deleteAudits(String userId) {
        String query = "delete from Audit where userId = :userId";
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("userId", userId);

        return executeAuditRemoval(query, parameters);
    }

    private int executeAuditRemoval(String query, HashMap<String, Object> parameters) {
        // Every map key must match a :name in the query. executeUpdate runs one bulk statement and
        // returns the number of rows deleted. It does not update entities already loaded into the
        // session.
        Query auditQuery = getSession().createQuery(query);

        for (String parameter : parameters.keySet()) {
            auditQuery.setParameter(parameter, parameters.get(parameter));
        }

        return auditQuery.executeUpdate();
    }
}
