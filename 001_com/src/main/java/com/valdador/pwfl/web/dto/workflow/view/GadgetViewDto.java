/*
 * Mutable bean describing a saved gadget view: its id, translated name, search id, encoded search
 * form model and dynamic flag.
 */
package com.valdador.pwfl.web.dto.workflow.view;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class GadgetViewDto {
    private Long viewId;
    private String translatedName;
    private String searchId;
    private String encodedSearchFormModel;
    private boolean dynamic;
}
