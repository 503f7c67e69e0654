/*
 * Holds display settings for a list component as a mutable bean, with equality, hash code and
 * string form built from all fields. The resize handles are kept as a name and converted to and
 * from Resizer.
 */
package com.valdador.pwfl.form.util.object;

import com.valdador.pwfl.form.util.enumeration.Resizer;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Setter
@EqualsAndHashCode
@ToString
public class ListConfig {

    @Getter
    private String cls;
    @Getter
    private String emptyText;
    @Getter
    private String id;
    @Getter
    private String itemSelector;
    @Getter
    private String loadingText;
    @Getter
    private Integer minWidth;
    @Getter
    private Integer maxWidth;
    @Getter
    private Integer maxHeigh;
    @Getter
    private Boolean resizable;

    private String resizeHandles;

    @Getter
    private Object shadow;
    @Getter
    private Boolean stateful;
    @Getter
    private String stateId;
    @Getter
    private String itemCls;
    @Getter
    private String tpl;
    @Getter
    private Integer width;

    /**
     * Looks up the stored name through Resizer.getByName on each call.
     */
    public Resizer getResizeHandles() {
        return Resizer.getByName(resizeHandles);
    }

    /**
     * A null argument leaves the stored name unchanged, so this setter cannot clear it.
     */
    public void setResizeHandles(Resizer resizer) {
        if (resizer != null) {
            this.resizeHandles = resizer.getName();
        }
    }

}
