/*
 * Data model of a variable set grid panel of type "variableset"; Lombok generates its accessors
 * and toString, and its equals/hashCode also include GridPanel's state.
 */
package com.valdador.pwfl.form.component.gadget.variableset;

import com.valdador.pwfl.form.component.panel.GridPanel;
import com.valdador.pwfl.form.data.Data;
import com.valdador.pwfl.form.data.Field;
import com.valdador.pwfl.form.util.object.DtEvent;
import com.valdador.pwfl.form.util.object.Grouper;
import com.valdador.pwfl.form.util.object.VariableSetSorter;

import java.util.List;

import lombok.EqualsAndHashCode;

@lombok.Data
@EqualsAndHashCode(callSuper = true)
public class VariableSet extends GridPanel {

    private String activityId;
    private String dtButtonVariableSetConnection;
    private List<DtEvent> dtEvents;
    /**
     * Boolean and Integer fields are boxed, so an unset value stays null and can be told apart
     * from false or zero.
     */
    private Boolean editable;
    private List<Field> fields;
    private String operationInProgressMessage;
    private String originalName;
    private String processId;
    private Data storeData;
    private List<Grouper> storeGroupers;
    private String storeId;
    private String variableSetId;
    /**
     * autoHeight and autoHeightConfig are separate properties, and nothing in this class keeps
     * them consistent.
     */
    private Boolean autoHeight;
    private AutoHeightConfig autoHeightConfig;
    private String processDefId;
    private Boolean showDeleteConfirmation;
    private Integer dtButtonsFillPosition;
    private List<VariableSetSorter> storeSorters;
    private Boolean columnsFilters;

    public VariableSet() {
        super("variableset");
    }
}
