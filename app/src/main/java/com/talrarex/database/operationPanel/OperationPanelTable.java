package com.talrarex.database.operationPanel;

import java.util.Set;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user's operation panel (pm_operation_panel): its name and description, and the elements on it
 * (OperationPanelParametersTable).
 */
@NoArgsConstructor
@Getter
@Setter
public class OperationPanelTable {

    private Long id;
    private String name;
    private String description;
    private String userId;
    private Set<OperationPanelParametersTable> operation_panel_parameters;

    /** The id stays null so that saving assigns it. */
    public OperationPanelTable(String name, String description, String userId) {
        this.name = name;
        this.description = description;
        this.userId = userId;
    }
}
