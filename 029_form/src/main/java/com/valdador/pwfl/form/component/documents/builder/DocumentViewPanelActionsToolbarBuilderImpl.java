/*
 * Turns registered document view actions into a toolbar with a single menu tool, whose drop-down
 * menu holds one button per action. build calls buildDocumentActionsToolbarItems, then
 * buildDocumentActionsMenuTool, then buildDocumentActionsMenu, which calls the public
 * buildDocumentActionsMenuButtons. That last method is also available on its own, so callers can
 * get the buttons without the toolbar. The menu tool's label comes from MessageHelperBean rather
 * than FormTranslator, and no locale is passed in.
 */
package com.valdador.pwfl.form.component.documents.builder;

import com.valdador.pwfl.form.component.Component;
import com.valdador.pwfl.form.component.button.DocumentActionButton;
import com.valdador.pwfl.form.component.button.DocumentViewAction;
import com.valdador.pwfl.form.component.menu.Menu;
import com.valdador.pwfl.form.component.menu.MenuTool;
import com.valdador.pwfl.form.component.toolbar.Toolbar;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.i18n.MessageHelperBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("documentViewPanelActionsToolbarBuilder")
public class DocumentViewPanelActionsToolbarBuilderImpl implements DocumentViewPanelActionsToolbarBuilder {

    @Autowired
    private MessageHelperBean messageHelper;

    @Override
    public Toolbar build(List<DocumentViewAction> documentViewActions) {
        Toolbar toolbar = new Toolbar();
        toolbar.setItems(buildDocumentActionsToolbarItems(documentViewActions));
        return toolbar;
    }

    private List<Component> buildDocumentActionsToolbarItems(List<DocumentViewAction> documentViewActions) {
        MenuTool menuTool = buildDocumentActionsMenuTool(documentViewActions);
        // Arrays.asList returns a fixed-size list holding only the menu tool; adding to it later
        // fails unless setItems keeps a copy.
        return Arrays.asList(menuTool);
    }

    private MenuTool buildDocumentActionsMenuTool(List<DocumentViewAction> documentViewActions) {
        MenuTool menuTool = new MenuTool();
        // The label key is resolved without any locale or ActivityInfo, unlike the
        // FormTranslator-based builders in this package.
        menuTool.setText(messageHelper.getMessage("Akcje_dokumentu"));
        menuTool.setMenu(buildDocumentActionsMenu(documentViewActions));
        return menuTool;
    }

    private Menu buildDocumentActionsMenu(List<DocumentViewAction> documentViewActions) {
        Menu menu = new Menu();
        List<Component> menuButtons = buildDocumentActionsMenuButtons(documentViewActions);
        menu.setItems(menuButtons);
        return menu;
    }

    @Override
    public List<Component> buildDocumentActionsMenuButtons(List<DocumentViewAction> documentViewActions) {
        List<Component> actions = new ArrayList<>();
        for (DocumentViewAction documentViewAction : documentViewActions) {
            DocumentActionButton button = new DocumentActionButton();
            // Source, action id, title and the getClickEventJSMethod value (used as the custom
            // handler) are copied from each action unchanged, so the button's click handling is
            // whatever the action supplies.
            button.setButtonSource(documentViewAction.getButtonSource());
            button.setActionId(documentViewAction.getActionId());
            button.setCustomHandler(documentViewAction.getClickEventJSMethod());
            button.setScale("small");
            button.setText(documentViewAction.getTitle());
            // Every button gets the same CSS class, so all registered action buttons can be styled
            // or selected as a group.
            button.addCls("registered-document-action");
            actions.add(button);
        }
        return actions;
    }

}
