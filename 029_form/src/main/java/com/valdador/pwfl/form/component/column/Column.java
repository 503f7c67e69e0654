/*
 * Describes one grid column as a component whose type name is "gridcolumn" unless a subclass
 * passes its own, and keeps the alignment as a plain string behind accessors typed with
 * ColumnAlignment.
 */
package com.valdador.pwfl.form.component.column;

import com.valdador.pwfl.form.component.Component;
import com.valdador.pwfl.form.component.field.Field;
import com.valdador.pwfl.form.util.enumeration.ColumnAlignment;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class Column extends Component {

    private String align;
    private String dataIndex;
    private Field editor;
    private Boolean groupable;
    private Boolean hideable;
    private Boolean lockable;
    private Boolean locked;
    private Boolean menuDisabled;
    private Boolean sortable;
    private String text;
    private Boolean wrapText;
    private Boolean required;

    public Column() {
        super("gridcolumn");
    }

    protected Column(String xtype) {
        super(xtype);
    }

    /**
     * Turns the stored name back into an enum constant through ColumnAlignment.getByName.
     */
    public ColumnAlignment getAlign() {
        return ColumnAlignment.getByName(this.align);
    }

    /**
     * A null argument leaves the current alignment unchanged, so this setter cannot clear the
     * value.
     */
    public void setAlign(ColumnAlignment columnAlignment) {
        if (columnAlignment != null) {
            this.align = columnAlignment.getName();
        }
    }

}
