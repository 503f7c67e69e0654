package com.valdador.pwfl.form.component.history.builder;

import com.valdador.pwfl.form.component.history.HistoryTable;
import com.valdador.pwfl.form.util.object.ActivityInfo;

/**
 * Interface for {@link HistoryTable} builder class.
 *
 */
public interface HistoryTableBuilder {

    /**
     * Builds {@link HistoryTable} instance of grid panel component.
     *
     * @param activityInfo Relative activity information.
     * @return Instance of {@link HistoryTable}.
     */
    HistoryTable build(ActivityInfo activityInfo);

}
