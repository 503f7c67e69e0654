/*
 * Builds the bottom toolbar of a variable set table and appends items to it later. build creates
 * the toolbar with a Menu overflow layout and, when requested, the four standard row buttons made
 * by the injected per-type builders. addDtButton and addFill then append to the toolbar taken from
 * the VariableSet's bbar, creating its item list when it has none. Both modify the given set in
 * place and return that same object.
 */
package com.valdador.pwfl.form.component.gadget.variableset.builder;

import com.valdador.pwfl.form.component.Component;
import com.valdador.pwfl.form.component.button.Button;
import com.valdador.pwfl.form.component.gadget.variableset.DtButton;
import com.valdador.pwfl.form.component.gadget.variableset.VariableSet;
import com.valdador.pwfl.form.component.toolbar.Fill;
import com.valdador.pwfl.form.component.toolbar.Toolbar;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

@Builder("variableSetBottomToolbarBuilder")
public class VariableSetBottomToolbarBuilderImpl implements VariableSetBottomToolbarBuilder {

    @Autowired
    @Qualifier("addRowButtonBuilder")
    private BasicVariableSetButtonBuilder addRowButtonBuilder;

    @Autowired
    @Qualifier("insertRowButtonBuilder")
    private BasicVariableSetButtonBuilder insertRowButtonBuilder;

    @Autowired
    @Qualifier("deleteRowButtonBuilder")
    private BasicVariableSetButtonBuilder deleteRowButtonBuilder;

    @Autowired
    @Qualifier("copyRowButtonBuilder")
    private BasicVariableSetButtonBuilder copyRowButtonBuilder;

    @Override
    public Toolbar build(ActivityInfo activityInfo, String tableId, boolean defaultButtons) {
        Toolbar toolbar = new Toolbar();
        // With defaultButtons false the items stay unset, so a later addDtButton or addFill call
        // takes the branch that creates a new list.
        if (defaultButtons) {
            toolbar.setItems(buildItems(activityInfo, tableId));
        }
        // The overflow layout is set whether or not the default buttons were added.
        Map<String, String> layout = new HashMap<>();
        layout.put("overflowHandler", "Menu");
        toolbar.setLayout(layout);
        return toolbar;
    }

    private List<Component> buildItems(ActivityInfo activityInfo, String tableId) {
        // An ArrayList is needed because addDtButton and addFill later append to this same list.
        // The items go in as add, insert, copy, delete, and the toolbar receives them in that
        // order.
        List<Component> items = new ArrayList<>();
        items.add(buildAddRowButton(activityInfo, tableId));
        items.add(buildInsertRowButton(activityInfo, tableId));
        items.add(buildCopyRowButton(activityInfo, tableId));
        items.add(buildDeleteRowButton(activityInfo, tableId));
        return items;
    }

    private Button buildAddRowButton(ActivityInfo activityInfo, String tableId) {
        return addRowButtonBuilder.build(activityInfo, tableId);
    }

    private Button buildInsertRowButton(ActivityInfo activityInfo, String tableId) {
        return insertRowButtonBuilder.build(activityInfo, tableId);
    }

    private Button buildDeleteRowButton(ActivityInfo activityInfo, String tableId) {
        return deleteRowButtonBuilder.build(activityInfo, tableId);
    }
    
    private Button buildCopyRowButton(ActivityInfo activityInfo, String tableId) {
        return copyRowButtonBuilder.build(activityInfo, tableId);
    }

    @Override
    public VariableSet addDtButton(VariableSet variableSet, DtButton button) {
        // If the variable set has no bottom toolbar, the button is dropped without error and the
        // set is returned unchanged.
        Toolbar toolbar = variableSet.getBbar();
        if (toolbar != null) {
            if (toolbar.getItems() != null) {
                // This relies on the existing item list being mutable, which holds for every list
                // this class creates.
                toolbar.getItems().add(button);
            } else {
                toolbar.setItems(buildItems(button));
            }
        }

        return variableSet;
    }

    @Override
    public VariableSet addFill(VariableSet variableSet, Fill fill) {
        // Same rule as addDtButton: without a bottom toolbar the fill is dropped and the set is
        // returned unchanged.
        Toolbar toolbar = variableSet.getBbar();
        if (toolbar == null) {
            return variableSet;
        }

        if (toolbar.getItems() != null) {
            toolbar.getItems().add(fill);
        } else {
            toolbar.setItems(buildItems(fill));
        }

        return variableSet;
    }

    /**
     * A one-element ArrayList rather than a fixed-size list, so that later appends to the toolbar
     * keep working.
     */
    private List<Component> buildItems(DtButton button) {
        List<Component> items = new ArrayList<>();
        items.add(button);
        return items;
    }

    private List<Component> buildItems(Fill fill) {
        List<Component> items = new ArrayList<>();
        items.add(fill);
        return items;
    }
}
