/*
 * Nested builder for a DtButtonDefinition owned by an ActionDefinitionBuilder. Setters collect the
 * fields, and name and tooltip are translated through the owner. create builds the button, passes
 * it to the owner's dtButton and returns the owner, so the outer chain can continue.
 */
package com.valdador.pwfl.component;

import com.valdador.pwfl.translation.LocalizedString;
import com.valdador.pwfl.web.ui.SilkIconPack;
import com.valdador.pwfl.workflow.form.action.ActionDefinitionBuilder;

import org.springframework.util.Assert;

public class DtButtonDefinitionBuilder {

    private final ActionDefinitionBuilder componentBuilder;
    private String id;
    private LocalizedString name;
    private SilkIconPack icon;
    private LocalizedString tooltip;
    /**
     * Stays false until disabled(true) is called.
     */
    private boolean disabled;

    public DtButtonDefinitionBuilder(ActionDefinitionBuilder componentBuilder) {
        Assert.notNull(componentBuilder, "[Assertion failed] - this argument is required; it must not be null");
        this.componentBuilder = componentBuilder;
    }

    public DtButtonDefinitionBuilder id(String id) {
        this.id = id;
        return this;
    }

    public DtButtonDefinitionBuilder name(String name) {
        this.name = componentBuilder.translated(name);
        return this;
    }

    public DtButtonDefinitionBuilder icon(SilkIconPack icon) {
        this.icon = icon;
        return this;
    }

    public DtButtonDefinitionBuilder tooltip(String tooltip) {
        this.tooltip = componentBuilder.translated(tooltip);
        return this;
    }

    public DtButtonDefinitionBuilder disabled(boolean disabled) {
        this.disabled = disabled;
        return this;
    }

    /**
     * Fails in the DtButtonDefinition constructor when id was never set or is blank. The button
     * reaches the owner only after that check passes.
     */
    public ActionDefinitionBuilder create() {
        DtButtonDefinition dtButton = new DtButtonDefinition(id, name, icon, tooltip, disabled);
        return componentBuilder.dtButton(dtButton);
    }
}
