/*
 * Form template holding process and activity ids, tabs, styles, settings and rows.
 * snapshotWithDefaults returns a Lombok wither copy whose Styles object is rebuilt from the
 * resolved show-lines flag.
 */
package com.valdador.pwfl.form.template;

import com.valdador.pwfl.form.constant.FormStyleDefaults;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.Wither;

@Getter
@Setter
@Wither
@NoArgsConstructor
@AllArgsConstructor
public class FormTemplate {
    private String activityDefId;
    private String processDefId;
    private Tabs tabs;
    private Styles styles;
    private Settings settings;
    private List<Row> rows;

    public FormTemplate snapshotWithDefaults() {
        // Uses the template's own flag only when both styles and its flag are non-null; otherwise
        // it uses the default.
        boolean showLines = styles != null && styles.getShowLines() != null
                ? styles.getShowLines()
                : FormStyleDefaults.SHOW_LINES;

        return withStyles(new Styles(showLines));
    }
}
