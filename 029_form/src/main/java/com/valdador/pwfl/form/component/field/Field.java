/*
 * Base for the form input components, holding the label, validation, value, type and read-only
 * settings that the field classes share. Input type, label alignment and message target are stored
 * as strings and exposed as enums. Their setters skip null, so once set they cannot be cleared
 * this way.
 */
package com.valdador.pwfl.form.component.field;

import com.valdador.pwfl.core.type.Type;
import com.valdador.pwfl.form.component.Component;
import com.valdador.pwfl.form.util.enumeration.InputType;
import com.valdador.pwfl.form.util.enumeration.LabelAlignment;
import com.valdador.pwfl.form.util.enumeration.MessageTarget;
import com.valdador.pwfl.form.util.object.AutoUpdate;

import lombok.Getter;
import lombok.Setter;

public abstract class Field extends Component implements TypedField {

    @Getter
    @Setter
    private Boolean allowBlank;

    @Getter
    @Setter
    private Object anchor;

    @Getter
    @Setter
    private Boolean autoScroll;

    @Getter
    @Setter
    private AutoUpdate autoUpdate;

    @Getter
    @Setter
    private String description;

    @Getter
    @Setter
    private String fieldCls;

    @Getter
    @Setter
    private String fieldLabel;

    @Getter
    @Setter
    private String inputId;

    /**
     * Stored as the enum's name and turned back into an InputType by getByName on each read.
     */
    private String inputType;

    @Getter
    @Setter
    private String invalidText;

    private String labelAlign;

    @Getter
    @Setter
    private String labelCls;

    @Getter
    @Setter
    private String labelClsExtra;

    @Getter
    @Setter
    private String labelSeparator;

    @Getter
    @Setter
    private String labelStyle;

    @Getter
    @Setter
    private Integer labelWidth;

    private String msgTarget;

    @Getter
    @Setter
    private String name;

    @Getter
    @Setter
    private Boolean readOnly;

    @Getter
    @Setter
    private String readOnlyCls;

    @Getter
    @Setter
    private Boolean submitValue;

    @Getter
    @Setter
    private Integer tabIndex;

    @Getter
    @Setter
    private Boolean validateOnBlur;

    @Getter
    @Setter
    private Boolean validateOnChange;

    @Getter
    @Setter
    private Integer checkChangeBuffer;

    @Getter
    @Setter
    private Object value;

    /**
     * The variable type behind the field's value, declared as Type<?> so a Type of any value class
     * can be attached.
     */
    @Getter
    @Setter
    private Type<?> variableType;

    @Getter
    @Setter
    private Boolean notEditable;

    @Getter
    @Setter
    private Boolean hideLabel;




    /**
     * Protected because Field is abstract; each subclass passes its xtype, for example FileField
     * passes filefield.
     */
    protected Field(String xtype) {
        super(xtype);
    }

    public InputType getInputType() {
        return InputType.getByName(inputType);
    }

    public void setInputType(InputType inputType) {
        if (inputType != null) {
            this.inputType = inputType.getName();
        }
    }

    public LabelAlignment getLabelAlign() {
        return LabelAlignment.getByName(labelAlign);
    }

    public void setLabelAlign(LabelAlignment labelAlign) {
        if (labelAlign != null) {
            this.labelAlign = labelAlign.getName();
        }
    }

    public MessageTarget getMsgTarget() {
        return MessageTarget.getByName(msgTarget);
    }

    public void setMsgTarget(MessageTarget msgTarget) {
        if (msgTarget != null) {
            // INNER is stored as the component's current id rather than an enum name, so
            // getMsgTarget then passes that id to getByName; if the id changes later, the stored
            // target does not follow.
            this.msgTarget = msgTarget.equals(MessageTarget.INNER) ? getId() : msgTarget.getName();
        }
    }

}
