/*
 * Holds one parameter entry of an OperationPanelTable, with its name, type, params text, is_count
 * flag and position; Lombok supplies accessors, a builder and constructors.
 */
package com.talrarex.database.operationPanel;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@Builder
public class OperationPanelParametersTable {

    private Long id;
    private String name;
    private String type;
    private String params;
    private Boolean is_count;
    private Long position;
    private OperationPanelTable operation_panel;

    /**
     * Leaves id null; OperationPanelMethods.addOperationPanelParameters builds rows with it before
     * saving them.
     */
    public OperationPanelParametersTable(OperationPanelTable operation_panel, String name,
            String type, String params, Boolean is_count, Long position) {
        this.name = name;
        this.type = type;
        this.params = params;
        this.is_count = is_count;
        this.operation_panel = operation_panel;
        this.position = position;
    }
}
