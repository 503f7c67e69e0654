/*
 * Hibernate implementation of the report share lookup, built on the generic editable DAO base.
 */
package com.valdador.pwfl.report;

import com.talrarex.database.ReportsProtectionTable;
import com.valdador.pwfl.support.HibernateEditableDao;

import java.util.List;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

@Repository
public class ReportProtectionDaoImpl extends HibernateEditableDao<ReportsProtectionTable, Long>
        implements ReportProtectionDao {

    @Override
    public List<ReportsProtectionTable> getReportSharesForResource(String resourceId, boolean isGroup) {
        // Both conditions must hold: shareUserId equals the resource id and isGroup equals the
        // flag as text, so true is matched as "true" and false as "false".
        DetachedCriteria detachedCriteria = DetachedCriteria.forClass(ReportsProtectionTable.class)
                .add(Restrictions.eq("shareUserId", resourceId))
                .add(Restrictions.eq("isGroup", String.valueOf(isGroup)));
        return findByCriteria(detachedCriteria);
    }
}
