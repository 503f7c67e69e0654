/*
 * A text field set up as a combo box, adding selection, display and value field, list and query
 * settings. Query mode and trigger action are held as enum names and turned back into enums on
 * each read.
 */
package com.valdador.pwfl.form.component.field;

import com.valdador.pwfl.form.util.enumeration.QueryMode;
import com.valdador.pwfl.form.util.enumeration.TriggerAction;
import com.valdador.pwfl.form.util.object.ListConfig;

import lombok.Getter;
import lombok.Setter;

public class ComboBox extends TextField {

    @Getter
    @Setter
    private Boolean autoSelect;

    @Getter
    @Setter
    private String displayField;

    @Getter
    @Setter
    private Boolean forceSelection;

    @Getter
    @Setter
    private ListConfig listConfig;

    @Getter
    @Setter
    private Boolean matchFieldWidth;

    @Getter
    @Setter
    private Integer minChars;

    @Getter
    @Setter
    private Integer queryDelay;

    private String queryMode;

    @Getter
    @Setter
    private Object queryParam;

    private String triggerAction;

    @Getter
    @Setter
    private String triggerCls;

    @Getter
    @Setter
    private String valueField;


    public ComboBox() {
        super("combo");
        // Turns browser autocompletion off by rewriting the inherited input attribute template; if
        // the template has no autocomplete="on" text, replace leaves it unchanged.
        setInputAttrTpl(getInputAttrTpl().replace("autocomplete=\"on\"", "autocomplete=\"off\""));

    }

    /**
     * Lets subclasses such as DataChooser pass their own xtype while still turning autocompletion
     * off.
     */
    protected ComboBox(String xtype) {
        super(xtype);
        setInputAttrTpl(getInputAttrTpl().replace("autocomplete=\"on\"", "autocomplete=\"off\""));
    }

    public QueryMode getQueryMode() {
        return QueryMode.getByName(queryMode);
    }

    public void setQueryMode(QueryMode queryMode) {
        // A null argument is ignored, so this setter cannot clear the stored mode and the previous
        // value stays.
        if (queryMode != null) {
            this.queryMode = queryMode.getName();
        }
    }

    public TriggerAction getTriggerAction() {
        return TriggerAction.getByName(triggerAction);
    }

    public void setTriggerAction(TriggerAction triggerAction) {
        if (triggerAction != null) {
            this.triggerAction = triggerAction.getName();
        }
    }

}
