/*
 * Wraps a row of components in a borderless Container that is hidden only when every item is
 * hidden. The layout is chosen from the items: column if any Panel has a column width, else table
 * if a RadioGroup or CheckboxGroup is present, else hbox with a pack. The overload without a row
 * and the template-only overload pack at START. The row overload reads the pack from the row, and
 * for hbox it also caps the last item's max width.
 */
package com.valdador.pwfl.form.component.container.builder;

import com.valdador.pwfl.form.component.Component;
import com.valdador.pwfl.form.component.container.Container;
import com.valdador.pwfl.form.component.field.CheckboxGroup;
import com.valdador.pwfl.form.component.field.RadioGroup;
import com.valdador.pwfl.form.component.field.TextArea;
import com.valdador.pwfl.form.component.gadget.variableset.VariableSet;
import com.valdador.pwfl.form.component.panel.Panel;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.template.FormTemplate;
import com.valdador.pwfl.form.template.Row;
import com.valdador.pwfl.form.util.enumeration.Layout;
import com.valdador.pwfl.form.util.enumeration.Pack;
import com.valdador.pwfl.form.util.object.ActivityInfo;
import com.valdador.pwfl.form.util.object.CSSStyle;
import com.valdador.pwfl.form.util.object.LayoutConfig;
import com.valdador.pwfl.form.util.object.TableAttrs;
import com.valdador.pwfl.workflow.form.action.ActionUIFragment;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

@Builder("columnContainerWrapper")
public class ColumnContainerWrapperImpl implements ColumnContainerWrapper {

    /**
     * Overload with no row, so packing is fixed at START and the last item gets no max width.
     */
    @Override
    public Container wrap(final ActivityInfo activityInfo, final List<Component> items) {
        var container = buildBase(items);
        var layoutConfig = buildLayoutConfig(items, Pack.START);

        container.setLayout(layoutConfig);
        return container;
    }

    private Container buildBase(final List<Component> items) {
        var container = new Container();
        container.setBorder(false);
        // An empty list counts as all hidden, so an empty row yields a hidden container.
        container.setHidden(buildHidden(items));
        container.setCls("form-row-space");
        container.setItems(items);
        return container;
    }

    private boolean buildHidden(final List<Component> items) {
        for (final Component item : items) {
            if (isItemVisible(item)) {
                return false;
            }
        }
        return true;
    }

    private boolean isItemVisible(final Component item) {
        // A null hidden flag counts as visible.
        return item.getHidden() == null || !item.getHidden();
    }

    /**
     * Checks run in a fixed order, so column beats table beats hbox. For example, a Panel with a
     * column width plus a RadioGroup gives COLUMN, and the pack is then ignored.
     */
    private LayoutConfig buildLayoutConfig(final List<Component> items, final Pack pack) {
        if (shouldHasColumnLayout(items)) {
            return buildColumnLayoutConfig();
        }

        if (shouldHasTableLayout(items)) {
            return buildTableLayoutConfig(pack);
        }

        return buildHboxLayoutConfig(pack);
    }

    private boolean shouldHasColumnLayout(final List<Component> items) {
        for (final Component item : items) {
            if (isPanelWithColumnWidth(item)) {
                return true;
            }
        }
        return false;
    }

    private boolean isPanelWithColumnWidth(final Component item) {
        // A Panel whose column width is null does not force column layout.
        return item instanceof Panel && ((Panel) item).getColumnWidth() != null;
    }

    private LayoutConfig buildColumnLayoutConfig() {
        var layoutConfig = new LayoutConfig();
        layoutConfig.setType(Layout.COLUMN);
        return layoutConfig;
    }

    private boolean shouldHasTableLayout(final List<Component> items) {
        for (final Component item : items) {
            if (shouldApplyTableLayout(item)) {
                return true;
            }
        }
        return false;
    }

    private boolean shouldApplyTableLayout(final Component item) {
        return item instanceof RadioGroup || item instanceof CheckboxGroup;
    }

    private LayoutConfig buildTableLayoutConfig(final Pack pack) {
        var layoutConfig = new LayoutConfig();
        layoutConfig.setType(Layout.TABLE);
        // START, CENTER and END each map to auto margins. A Pack value matched by none of these
        // cases leaves tableAttrs unset.
        switch (pack) {
            case START:
                layoutConfig.setTableAttrs(buildStartPackTableAttrs());
                break;
            case CENTER:
                layoutConfig.setTableAttrs(buildCenterPackTableAttrs());
                break;
            case END:
                layoutConfig.setTableAttrs(buildEndPackTableAttrs());
                break;
        }
        return layoutConfig;
    }

    private TableAttrs buildStartPackTableAttrs() {
        var attrs = new TableAttrs();
        attrs.setStyle(buildStartPackStyle());
        return attrs;
    }

    /**
     * Only the right margin is auto, which in CSS pushes a block table to the left edge.
     */
    private CSSStyle buildStartPackStyle() {
        var style = new CSSStyle();
        style.setMarginRightToAuto();
        return style;
    }

    private TableAttrs buildCenterPackTableAttrs() {
        var attrs = new TableAttrs();
        attrs.setStyle(buildCenterPackStyle());
        return attrs;
    }

    /**
     * Auto margins on both sides centre the table.
     */
    private CSSStyle buildCenterPackStyle() {
        var style = new CSSStyle();
        style.setMarginLeftToAuto();
        style.setMarginRightToAuto();
        return style;
    }

    private TableAttrs buildEndPackTableAttrs() {
        var attrs = new TableAttrs();
        attrs.setStyle(buildEndPackStyle());
        return attrs;
    }

    /**
     * Only the left margin is auto, pushing the table to the right edge.
     */
    private CSSStyle buildEndPackStyle() {
        var style = new CSSStyle();
        style.setMarginLeftToAuto();
        return style;
    }

    /**
     * Only hbox carries the pack; column and table configs never set it.
     */
    private LayoutConfig buildHboxLayoutConfig(final Pack pack) {
        var layoutConfig = new LayoutConfig();
        layoutConfig.setType(Layout.HBOX);
        layoutConfig.setPack(pack);
        return layoutConfig;
    }

    @Override
    public Container wrap(final ActivityInfo activityInfo, final List<Component> items, final FormTemplate formTemplate, final Row row) {
        var container = buildBaseFromTemplate(items, formTemplate);

        // The row's pack string is turned into a Pack by name before the layout is chosen.
        var layoutConfig = buildLayoutConfig(items, Pack.getByName(row.getPack()));
        container.setLayout(layoutConfig);

        // Width limits apply only to hbox, where items share one line.
        if (layoutConfig.getType() == Layout.HBOX) {
            setMaxWidth(activityInfo, items);
        }

        return container;
    }

    @Override
    public Container wrap(final ActivityInfo activityInfo, final List<Component> items, final FormTemplate formTemplate) {
        var container = buildBaseFromTemplate(items, formTemplate);
        container.setLayout(buildLayoutConfig(items, Pack.START));
        return container;
    }

    private Container buildBaseFromTemplate(final List<Component> items, final FormTemplate formTemplate) {
        return buildBase(items);
    }

    // Limits the last item's width so it fits next to the visible preceding items
    private void setMaxWidth(final ActivityInfo activityInfo, final List<Component> items) {
        // A null or empty list leaves every style untouched.
        if (CollectionUtils.isEmpty(items)) {
            return;
        }

        var lastItem = items.get(items.size() - 1);
        // A TextArea or VariableSet in last place keeps its own width.
        if ((lastItem instanceof TextArea) || (lastItem instanceof VariableSet)) {
            return;
        }
        boolean isMobile = activityInfo.getUiFragment() == ActionUIFragment.FORM_MOBILE;
        // A single item, or any item on the mobile form fragment, may take the full width.
        if (items.size() == 1 || isMobile) {
            lastItem.getStyle().setMaxWidth("100%");
            return;
        }
        int width = 0;
        // Sums the widths of the visible items before the last one, adding 25px to each. Widths
        // that are not Integer are skipped. For example, a visible item of width 200, a hidden one
        // of 150 and one of width "50%" give 225.
        for (int i = 0; i < items.size() - 1; i++) {
            Component item = items.get(i);
            // Unlike Boolean.TRUE, a null hidden flag counts as visible here, matching
            // isItemVisible.
            if (!Boolean.TRUE.equals(item.getHidden())) {
                Object itemWidth = item.getWidth();
                if (itemWidth instanceof Integer) {
                    width += ((Integer)itemWidth).intValue() + 25;
                }
            }
        }
        // The doubled percent sign emits a literal %, so the width of 225 becomes "calc(100% -
        // 225px)".
        lastItem.getStyle().setMaxWidth(String.format("calc(100%% - %spx)", Integer.valueOf(width)));
    }

}
