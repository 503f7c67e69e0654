/*
 * Links an activity to a variable by identifier and says whether that variable is shown and can be
 * changed there.
 */
package com.valdador.pwfl.web.dto.workflow.process.map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Builder
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
public class VariableRefDto {

    private String id;
    private boolean visible;
    private boolean editable;

}
