/*
 * Creates a new framed form panel with the given title, centred buttons and a vertical box layout
 * whose items are centred across and packed from the start. Callers add the items and may override
 * these defaults.
 */
package com.valdador.pwfl.form.tab.documents;

import com.valdador.pwfl.form.component.panel.FormPanel;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.enumeration.Align;
import com.valdador.pwfl.form.util.enumeration.ButtonAlignment;
import com.valdador.pwfl.form.util.enumeration.Layout;
import com.valdador.pwfl.form.util.enumeration.Pack;
import com.valdador.pwfl.form.util.object.LayoutConfig;

@Builder("fromTabBuilder")
public class FromTabBuilderImpl implements FromTabBuilder {

    @Override
    public FormPanel build(String title) {
        FormPanel panel = new FormPanel();
        panel.setFrame(true);
        panel.setLayout(buildLayoutConfig());
        panel.setTitle(title);
        panel.setButtonAlign(ButtonAlignment.CENTER);
        return panel;
    }

    /**
     * Each call returns a fresh layout config, so panels never share one.
     */
    private LayoutConfig buildLayoutConfig() {
        LayoutConfig layoutConfig = new LayoutConfig();
        layoutConfig.setType(Layout.VBOX);
        layoutConfig.setAlign(Align.CENTER);
        layoutConfig.setPack(Pack.START);
        return layoutConfig;
    }
}
