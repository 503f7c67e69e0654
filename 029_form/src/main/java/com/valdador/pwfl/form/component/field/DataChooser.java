/*
 * A combo box that carries a data chooser's configuration: its declaration, activity and process
 * ids, element id and name lists, custom key lists, store id, paging, filtering and mapping-check
 * flags. It holds plain properties only, and all its Boolean and Integer settings stay null until
 * set.
 */
package com.valdador.pwfl.form.component.field;

import com.valdador.pwfl.workflow.form.datachooser.declaration.DataChooserDeclaration;

import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

public class DataChooser extends ComboBox {


    @Getter
    @Setter
    private DataChooserDeclaration componentDeclaration;

    @Getter
    @Setter
    private String activityId;

    @Getter
    @Setter
    private List<String> chooserElementIds;

    @Getter
    @Setter
    private List<String> chooserElementNames;

    @Getter
    @Setter
    private String classFullName;

    @Getter
    @Setter
    private Boolean comboForceSelection;

    @Getter
    @Setter
    private Boolean comboLazyInit;

    @Getter
    @Setter
    private List<String> customKeysKeys;

    @Getter
    @Setter
    private List<String> customKeysValues;

    @Getter
    @Setter
    private String dataChooserId;

    @Getter
    @Setter
    private Boolean enableFiltering;

    /**
     * Uses the form data model's Field, written out in full because this package has its own Field
     * component class.
     */
    @Getter
    @Setter
    private List<com.valdador.pwfl.form.data.Field> fields;

    @Getter
    @Setter
    private List<String> formCriteria;

    @Getter
    @Setter
    private List<String> formElementIds;

    @Getter
    @Setter
    private Boolean isGridEditor;

    @Getter
    @Setter
    private Map<String, Boolean> mappingChecks;

    @Getter
    @Setter
    private Integer pageSize;

    @Getter
    @Setter
    private String processId;

    @Getter
    @Setter
    private String storeId;


    public DataChooser() {
        super("datachooser");
    }

    /**
     * Protected so subclasses such as ListBox can supply their own xtype.
     */
    protected DataChooser(String xtype) {
        super(xtype);

    }
}
