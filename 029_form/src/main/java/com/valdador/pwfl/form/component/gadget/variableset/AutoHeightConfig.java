/*
 * Holds auto-height settings; the builder defaults autoHeight to true and leaves both bounds null.
 */
package com.valdador.pwfl.form.component.gadget.variableset;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class AutoHeightConfig {

    @Builder.Default
    private boolean autoHeight = true;
    private Integer minHeight;
    private Integer maxHeight;

}
