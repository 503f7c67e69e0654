/*
 * Holds the settings of a component that groups child components: scrolling, border, column width,
 * frame, child items, layout, loader and horizontal overflow. Layout and horizontal overflow are
 * stored as name strings. Their setters reduce enum values to names, and their getters turn the
 * stored names back into enum values through the enums' lookup methods. The other properties are
 * stored and returned as given.
 */
package com.valdador.pwfl.form.component.container;

import com.valdador.pwfl.form.component.Component;
import com.valdador.pwfl.form.util.enumeration.Layout;
import com.valdador.pwfl.form.util.enumeration.Overflow;
import com.valdador.pwfl.form.util.object.Loader;

import java.util.List;

public class Container extends Component {

    private Boolean autoScroll;
    private Object border;
    private Float columnWidth;
    private Boolean frame;
    private List<Component> items;
    private Object layout;
    private Loader loader;
    private String overflowX;

    /**
     * Uses "container" as the type name, while subclasses pass their own through the protected
     * constructor below.
     */
    public Container() {
        super("container");
    }

    protected Container(String xtype) {
        super(xtype);
    }

    public Boolean getAutoScroll() {
        return autoScroll;
    }

    public void setAutoScroll(Boolean autoScroll) {
        this.autoScroll = autoScroll;
    }

    public Object getBorder() {
        return border;
    }

    public void setBorder(Object border) {
        this.border = border;
    }

    public Float getColumnWidth() {
        return columnWidth;
    }

    public void setColumnWidth(Float columnWidth) {
        this.columnWidth = columnWidth;
    }

    public Boolean getFrame() {
        return frame;
    }

    public void setFrame(Boolean frame) {
        this.frame = frame;
    }

    public List<Component> getItems() {
        return items;
    }

    public void setItems(List<Component> items) {
        this.items = items;
    }

    /**
     * A stored String is resolved through Layout.getByName, whether it came from an enum or was
     * set directly as a String, and any other stored object is returned unchanged.
     */
    public Object getLayout() {
        if (layout instanceof String) {
            return Layout.getByName((String) layout);
        } else {
            return layout;
        }
    }

    /**
     * A Layout is reduced to its name, so setting one and then calling getLayout goes through the
     * name lookup. A null argument is ignored, so a layout once set cannot be cleared here.
     */
    public void setLayout(Object layout) {
        if (layout != null) {
            if (layout instanceof Layout) {
                this.layout = ((Layout) layout).getName();
            } else {
                this.layout = layout;
            }
        }
    }

    public Loader getLoader() {
        return loader;
    }

    public void setLoader(Loader loader) {
        this.loader = loader;
    }

    /**
     * Looks up the stored name on every call, and until a value is set that name is null.
     */
    public Overflow getOverflowX() {
        return Overflow.getByName(overflowX);
    }

    /**
     * Only the enum's name is kept, and a null argument is ignored rather than clearing the value.
     */
    public void setOverflowX(Overflow overflow) {
        if (overflow != null) {
            this.overflowX = overflow.getName();
        }
    }

}
