/*
 * Assembles the actions menu of the archive documents table from two injected item builders, one
 * for showing a document and one for attaching it from the archive. build creates a borderless,
 * shadowless menu and fills it through buildItems. buildItems passes the same locale to each item
 * builder, so the menu always holds exactly these two items, in this order.
 */
package com.valdador.pwfl.form.component.documents.builder;

import com.valdador.pwfl.form.component.Component;
import com.valdador.pwfl.form.component.menu.Menu;
import com.valdador.pwfl.form.component.menu.MenuItem;
import com.valdador.pwfl.form.stereotype.Builder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

@Builder("archiveDocumentsTableActionsMenuBuilder")
public class ArchiveDocumentsTableActionsMenuBuilderImpl implements ArchiveDocumentsTableActionsMenuBuilder {

    /**
     * The qualifier picks one of several DocumentsTableActionsMenuItemBuilder implementations.
     * Without it, injection by type alone would be ambiguous.
     */
    @Autowired
    @Qualifier("showDocumentMenuItemBuilder")
    private DocumentsTableActionsMenuItemBuilder showDocumentMenuItemBuilder;
    @Autowired
    @Qualifier("attachDocumentFromArchiveMenuItemBuilder")
    private DocumentsTableActionsMenuItemBuilder attachDocumentFromArchiveMenuItemBuilder;

    @Override
    public Menu build(Locale locale) {
        Menu menu = new Menu();
        menu.setBorder(false);
        menu.setShadow(false);
        menu.setItems(buildItems(locale));
        return menu;
    }

    private List<Component> buildItems(Locale locale) {
        // Items go into the list in insertion order: the show item first, then the attach item.
        List<Component> items = new ArrayList<>();
        items.add(buildShowDocumentItem(locale));
        items.add(buildAttachDocumentFromArchiveItem(locale));
        return items;
    }

    private MenuItem buildShowDocumentItem(Locale locale) {
        return showDocumentMenuItemBuilder.build(locale);
    }

    private MenuItem buildAttachDocumentFromArchiveItem(Locale locale) {
        return attachDocumentFromArchiveMenuItemBuilder.build(locale);
    }

}
