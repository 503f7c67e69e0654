package com.valdador.pwfl.form.component.button.builder;

import com.valdador.pwfl.form.component.button.Button;
import com.valdador.pwfl.form.component.button.ExportToPdfButton;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.object.Params;

/**
 * PDF export button. build attaches the export address and params, while the preview carries
 * only the standard type "exportToPdf".
 */
@Builder("exportToPdfButtonBuilder")
public class ExportToPdfButtonBuilderImpl implements ExportButtonBuilder {

    /**
     * The label is fixed and not translated.
     */
    private static final String TEXT = "PDF";

    @Override
    public Button build(String href, Params params) {
        Button button = buildBase();
        button.setHref(href);
        button.setParams(params);
        return button;
    }

    private Button buildBase() {
        Button button = new ExportToPdfButton();
        button.setText(TEXT);
        button.setIconCls("dvnt-icon-pdf");
        return button;
    }

    /**
     * The preview differs from build only in that it carries a standard type instead of href and
     * params.
     */
    @Override
    public Button buildPreview() {
        Button button = buildBase();
        button.setStandardButtonType("exportToPdf");
        return button;
    }
}
