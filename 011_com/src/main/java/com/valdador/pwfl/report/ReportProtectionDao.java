/*
 * Data access for report share records, adding a lookup of the shares held by one user or group.
 */
package com.valdador.pwfl.report;

import com.talrarex.database.ReportsProtectionTable;
import com.valdador.pwfl.support.EditableDao;

import java.util.List;

public interface ReportProtectionDao extends EditableDao<ReportsProtectionTable, Long> {

    List<ReportsProtectionTable> getReportSharesForResource(String resourceId, boolean isGroup);

}
