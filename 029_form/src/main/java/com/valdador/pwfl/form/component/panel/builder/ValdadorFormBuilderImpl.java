/*
 * Creates the ValdadorForm panel that wraps form items that are already built. Both public methods
 * start from buildBase, which fixes the render target and turns off the frame and border. build
 * then adds a horizontal box layout that stretches the items to the tallest one. buildPreview
 * leaves the layout unset and instead, when the activity asks for buttons, attaches a top toolbar
 * produced by the injected ValdadorFormTopToolbarBuilder.
 */
package com.valdador.pwfl.form.component.panel.builder;

import com.valdador.pwfl.form.component.Component;
import com.valdador.pwfl.form.component.panel.ValdadorForm;
import com.valdador.pwfl.form.component.toolbar.Toolbar;
import com.valdador.pwfl.form.component.toolbar.builder.ValdadorFormTopToolbarBuilder;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.enumeration.Align;
import com.valdador.pwfl.form.util.enumeration.Layout;
import com.valdador.pwfl.form.util.object.ActivityInfo;
import com.valdador.pwfl.form.util.object.LayoutConfig;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("valdadorFormBuilder")
public class ValdadorFormBuilderImpl implements ValdadorFormBuilder {

    @Autowired
    private ValdadorFormTopToolbarBuilder valdadorFormTopToolbarBuilder;

    @Override
    public ValdadorForm build(List<Component> items) {
        ValdadorForm panel = buildBase(items);
        // Only this variant sets a layout: HBOX with STRETCHMAX alignment, from buildLayoutConfig.
        panel.setLayout(buildLayoutConfig());
        return panel;
    }

    /**
     * Shared by both variants. The panel renders into the element with id valdador_form_div,
     * without frame or border, and the items are used as passed.
     */
    private ValdadorForm buildBase(List<Component> items) {
        ValdadorForm panel = new ValdadorForm();
        panel.setRenderTo("valdador_form_div");
        panel.setFrame(false);
        panel.setBorder(false);
        panel.setItems(items);
        return panel;
    }

    private LayoutConfig buildLayoutConfig() {
        LayoutConfig layoutConfig = new LayoutConfig();
        layoutConfig.setType(Layout.HBOX);
        layoutConfig.setAlign(Align.STRETCHMAX);
        return layoutConfig;
    }

    @Override
    public ValdadorForm buildPreview(ActivityInfo activityInfo, List<Component> items) {
        ValdadorForm panel = buildBase(items);
        // The toolbar is attached only when ActivityInfo.isShowButtons is true; otherwise no tbar
        // is set, and activityInfo is used for nothing else.
        if (shouldBuildToolbar(activityInfo)) {
            panel.setTbar(buildToolbar(activityInfo));
        }
        return panel;
    }

    private boolean shouldBuildToolbar(ActivityInfo activityInfo) {
        return activityInfo.isShowButtons();
    }

    private Toolbar buildToolbar(ActivityInfo activityInfo) {
        return valdadorFormTopToolbarBuilder.build(activityInfo);
    }
}
