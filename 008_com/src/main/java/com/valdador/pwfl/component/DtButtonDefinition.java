/*
 * Holds one button description with an id, an optional localized name and tooltip, an optional
 * icon and a disabled flag. The getters for name, icon and tooltip hand out display strings rather
 * than the stored objects: localized text through getOptional and the icon through its CSS value.
 * Equality and hash code cover all five fields.
 */
package com.valdador.pwfl.component;

import com.valdador.pwfl.translation.LocalizedString;
import com.valdador.pwfl.web.ui.SilkIconPack;

import lombok.Getter;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.springframework.util.Assert;

public class DtButtonDefinition {

    @Getter
    private final String id;
    private final LocalizedString name;
    private final SilkIconPack icon;
    private final LocalizedString tooltip;
    @Getter
    private final boolean disabled;

    public DtButtonDefinition(String id) {
        this(id, null, null, null, false);
    }

    public DtButtonDefinition(String id, LocalizedString name, SilkIconPack icon, LocalizedString tooltip, boolean disabled) {
        // The id is the only required field. A null, empty or blank id makes construction fail,
        // including when DtButtonDefinitionBuilder.create runs without an id.
        Assert.hasText(id,
                "[Assertion failed] - this String argument must have text; it must not be null, empty, or blank");
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.tooltip = tooltip;
        this.disabled = disabled;
    }

    /**
     * Null when no name was given, otherwise the text produced by LocalizedString.getOptional.
     */
    public String getName() {
        return name != null ? name.getOptional() : null;
    }

    public String getIcon() {
        return icon != null ? icon.getCss() : null;
    }

    public String getTooltip() {
        return tooltip != null ? tooltip.getOptional() : null;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (obj instanceof DtButtonDefinition) {
            DtButtonDefinition other = (DtButtonDefinition) obj;
            // Compares the stored LocalizedString and SilkIconPack objects, not the strings the
            // getters return. hashCode uses the same fields, so equal buttons hash alike.
            return new EqualsBuilder().append(id, other.id).append(name, other.name).append(icon, other.icon)
                    .append(tooltip, other.tooltip).append(disabled, other.disabled).isEquals();
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(id).append(name).append(icon).append(tooltip).append(disabled).hashCode();
    }
}
