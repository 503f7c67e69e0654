package com.valdador.pwfl.report;

import com.talrarex.database.ReportsTable;
import com.valdador.pwfl.support.EditableDao;

import java.util.List;

public interface ReportDao extends EditableDao<ReportsTable, Long> {

    /** The reports over the search view. */
    List<ReportsTable> getReportsByViewId(Long viewId);
}
