/*
 * Lombok data class holding a column id, the raw value and its formatted text, built through the
 * generated builder.
 */
package com.valdador.pwfl.workflow.view;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@Data
@Builder
@AllArgsConstructor
public class ViewResultColumnValue {
    private String columnId;
    private Object value;
    private String formattedValue;

}
