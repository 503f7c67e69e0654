package com.valdador.pwfl.workflow.view;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

/**
 * A column of a view result.
 */
@Data
@Builder
@AllArgsConstructor
public class ViewResultColumn {
    private String id;
    private String name;
}
