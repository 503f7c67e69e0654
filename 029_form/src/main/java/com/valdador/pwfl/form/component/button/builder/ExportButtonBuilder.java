package com.valdador.pwfl.form.component.button.builder;

import com.valdador.pwfl.form.component.button.Button;
import com.valdador.pwfl.form.util.object.Params;

/**
 * Responsible for creating the ExportButton object.
 */
public interface ExportButtonBuilder {

    /**
     * Builds an {@link Button} with the given href.
     * @param href address to which the newly built button references.
     * @param params params passed to the button
     * @return the built {@link Button} object
     */
    Button build(String href, Params params);

    /**
     * Builds a {@link Button} for preview, without an href.
     * @return the built {@link Button} object
     */
    Button buildPreview();
}
