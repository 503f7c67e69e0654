package com.valdador.pwfl.form.component.button.builder;

import com.valdador.pwfl.form.component.button.Button;
import com.valdador.pwfl.form.component.button.ExportToZipButton;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.object.Params;

/**
 * ZIP export button. build attaches the export address and params, while the preview carries
 * only the standard type "exportToZip".
 */
@Builder("exportToZipButtonBuilder")
public class ExportToZipButtonBuilderImpl implements ExportButtonBuilder {

    /**
     * The label is fixed and not translated.
     */
    private static final String TEXT = "ZIP";

    @Override
    public Button build(String href, Params params) {
        Button button = buildBase();
        button.setHref(href);
        button.setParams(params);
        return button;
    }

    private Button buildBase(){
        Button button = new ExportToZipButton();
        button.setText(TEXT);
        button.setIconCls("dvnt-icon-zip");
        return button;
    }

    /**
     * The preview differs from build only in that it carries a standard type instead of href and
     * params.
     */
    @Override
    public Button buildPreview() {
        Button button = buildBase();
        button.setStandardButtonType("exportToZip");
        return button;
    }
}
