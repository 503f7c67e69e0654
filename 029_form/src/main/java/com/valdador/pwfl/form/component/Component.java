/*
 * Abstract base for form components that holds their shared configuration, mostly as plain
 * properties whose accessors Lombok generates. The xtype is fixed by each subclass through the
 * protected constructor and has no public setter. Region and resize handles are stored as name
 * strings and exposed as enums through lookup by name. Equality and hashing follow the id when one
 * is set and object identity otherwise, so the two stay consistent.
 */
package com.valdador.pwfl.form.component;

import com.valdador.pwfl.form.plugin.Plugin;
import com.valdador.pwfl.form.util.enumeration.Region;
import com.valdador.pwfl.form.util.enumeration.Resizer;
import com.valdador.pwfl.form.util.object.AutoEl;
import com.valdador.pwfl.form.util.object.CSSStyle;
import com.valdador.pwfl.form.util.object.EventAction;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;

@ToString
public abstract class Component {

    @Getter
    @Setter
    private AutoEl autoEl;

    @Getter
    @Setter
    private String cls;

    @Getter
    @Setter
    private Boolean disabled;

    @Getter
    @Setter
    private List<EventAction> eventActions;

    @Getter
    @Setter
    private Float flex;

    @Getter
    @Setter
    private Object height;

    @Getter
    @Setter
    private Boolean hidden;

    @Getter
    @Setter
    private String hideMode;

    @Getter
    @Setter
    private String id;

    @Getter
    @Setter
    private String itemId;

    @Getter
    @Setter
    private Integer maxHeight;

    @Getter
    @Setter
    private Integer maxWidth;

    @Getter
    @Setter
    private Integer minHeight;

    @Getter
    @Setter
    private Integer minWidth;

    @Getter
    @Setter
    private String padding;

    @Getter
    private List<Plugin> plugins;

    /**
     * Holds the region's name rather than the enum; getRegion converts it back with
     * Region.getByName.
     */
    private String region;

    @Getter
    @Setter
    private String renderTo;

    @Setter
    @Getter
    private Boolean resizable;

    private String resizeHandles;

    @Getter
    @Setter
    private Object shadow;

    @Getter
    @Setter
    private Boolean stateful;

    @Getter
    @Setter
    private String stateId;

    @Getter
    @Setter
    private CSSStyle style;

    @Getter
    @Setter
    private Object width;

    @Getter
    private String xtype;

    @Getter
    @Setter
    private String tpl;

    @Getter
    @Setter
    private Object data;

    @Getter
    @Setter
    private String html;


    protected Component(String xtype) {
        setXtype(xtype);
    }

    private void setXtype(String xtype) {
        this.xtype = xtype;
    }

    /**
     * Appends to the existing class list, separated by one space: "a" followed by addCls("b")
     * gives "a b". A blank existing value is replaced rather than joined.
     */
    public void addCls(String cls) {
        if (StringUtils.isNotBlank(this.cls)) {
            cls = this.cls + " " + cls;
        }
        this.cls = cls;
    }

    /**
     * The first call stores the given list object itself, so later setPlugins or addPlugin calls
     * add into that same list instead of replacing it.
     */
    public void setPlugins(List<Plugin> plugins) {
        if (this.plugins != null) {
            this.plugins.addAll(plugins);
        } else {
            this.plugins = plugins;
        }
    }

    /**
     * Creates the list lazily, so plugins stays null until a plugin is added or a list is set.
     */
    public void addPlugin(Plugin plugin) {
        if (plugins == null) {
            plugins = new ArrayList<>();
        }
        plugins.add(plugin);
    }

    public Region getRegion() {
        return Region.getByName(region);
    }

    /**
     * A null region is ignored and leaves any earlier value in place.
     */
    public void setRegion(Region region) {
        if (region != null) {
            this.region = region.getName();
        }
    }

    public Resizer getResizeHandles() {
        return Resizer.getByName(resizeHandles);
    }

    public void setResizeHandles(Resizer resizeHandles) {
        if (resizeHandles != null) {
            this.resizeHandles = resizeHandles.getName();
        }
    }

    /**
     * Unlike the enum overload, this stores the raw string as given, null included.
     */
    public void setResizeHandles(String resizeHandles) {
        this.resizeHandles = resizeHandles;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Component)) {
            return false;
        }
        Component component = (Component) obj;
        // Without an id, a component equals only itself.
        if (getId() == null) {
            return this == component;
        }
        return StringUtils.equals(getId(), component.getId());
    }

    @Override
    public int hashCode() {
        // Falls back to identity hashing when there is no id, which matches the identity
        // comparison in equals.
        if (getId() == null) {
            return super.hashCode();
        }
        return getId().hashCode();
    }

}
