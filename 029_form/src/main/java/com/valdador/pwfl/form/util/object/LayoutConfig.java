/*
 * Layout settings whose align, pack and type are kept as name strings and turned back into Align,
 * Pack and Layout values through getByName on each read; tableAttrs holds table-level attributes
 * as an object reference.
 */
package com.valdador.pwfl.form.util.object;

import com.valdador.pwfl.form.util.enumeration.Align;
import com.valdador.pwfl.form.util.enumeration.Layout;
import com.valdador.pwfl.form.util.enumeration.Pack;

public class LayoutConfig {
    
    private String align;
    
    private String pack;
    
    private TableAttrs tableAttrs;
    
    private String type;
    
    public Align getAlign() {
        return Align.getByName(this.align);
    }
    
    /**
     * Each enum setter here ignores null, so once a value is set it cannot be cleared through the
     * setter.
     */
    public void setAlign(Align align) {
        if (align != null) {
            this.align = align.getName();
        }
    }
    
    public Pack getPack() {
        return Pack.getByName(this.pack);
    }
    
    public void setPack(Pack pack) {
        if (pack != null) {
            this.pack = pack.getName();
        }
    }
    
    public TableAttrs getTableAttrs() {
        return this.tableAttrs;
    }
    
    public void setTableAttrs(TableAttrs tableAttrs) {
        this.tableAttrs = tableAttrs;
    }

    public Layout getType() {
        return Layout.getByName(this.type);
    }

    public void setType(Layout type) {
        if (type != null) {
            this.type = type.getName();
        }
    }

}
