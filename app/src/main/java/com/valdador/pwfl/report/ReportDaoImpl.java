/*
 * Hibernate access to report definitions. Generic editing comes from HibernateEditableDao, and one
 * query finds the reports of a search view.
 */
package com.valdador.pwfl.report;

import com.talrarex.database.ReportsTable;
import com.valdador.pwfl.support.HibernateEditableDao;

import java.util.List;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

@Repository
public class ReportDaoImpl extends HibernateEditableDao<ReportsTable, Long> implements ReportDao {

    @Override
    public List<ReportsTable> getReportsByViewId(Long viewId) {
        // Matches reports whose viewId property equals the given id.
        return findByCriteria(DetachedCriteria.forClass(ReportsTable.class).add(Restrictions.eq("viewId", viewId)));
    }
}
