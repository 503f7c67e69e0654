/*
 * Builds the borderless, shadowless actions menu for one activity document. Every menu starts with
 * the show item. A detach item follows when the user may detach documents of that class. Check-in,
 * undo-check-out or check-out items are chosen from the version's checked-out state and who holds
 * it. Actions registered for the process and activity definitions come last. Each built-in item
 * comes from a separate DocumentsTableActionsMenuItemBuilder selected by qualifier, given only the
 * locale.
 */
package com.valdador.pwfl.form.component.documents.builder;

import com.talrarex.util.Authorization;
import com.valdador.pwfl.archive.WfFile;
import com.valdador.pwfl.archive.WfFileVersion;
import com.valdador.pwfl.form.component.Component;
import com.valdador.pwfl.form.component.menu.Menu;
import com.valdador.pwfl.form.component.menu.MenuItem;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.workflow.activity.ActivityDocument;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

@Builder("documentsTableActionsMenuBuilder")
public class DocumentsTableActionsMenuBuilderImpl implements DocumentsTableActionsMenuBuilder {

    @Autowired
    @Qualifier("showDocumentMenuItemBuilder")
    private DocumentsTableActionsMenuItemBuilder showDocumentMenuItemBuilder;

    @Autowired
    @Qualifier("detachDocumentMenuItemBuilder")
    private DocumentsTableActionsMenuItemBuilder detachDocumentMenuItemBuilder;

    @Autowired
    @Qualifier("checkOutDocumentMenuItemBuilder")
    private DocumentsTableActionsMenuItemBuilder checkOutDocumentMenuItemBuilder;

    @Autowired
    @Qualifier("checkInDocumentMenuItemBuilder")
    private DocumentsTableActionsMenuItemBuilder checkInDocumentMenuItemBuilder;

    @Autowired
    @Qualifier("undoCheckOutDocumentMenuItemBuilder")
    private DocumentsTableActionsMenuItemBuilder undoCheckOutDocumentMenuItemBuilder;

    @Autowired
    private RegisteredDocumentActionsMenuItemBuilder registeredDocumentActionsMenuItemBuilder;

    @Override
    public Menu build(ActivityDocument activityDocument, String procDefId, String actDefId, String userId,
            Locale locale) {
        Menu menu = new Menu();
        menu.setBorder(false);
        menu.setShadow(false);
        menu.setItems(buildItems(activityDocument, procDefId, actDefId, userId, locale));
        return menu;
    }

    private List<Component> buildItems(ActivityDocument activityDocument, String procDefId, String actDefId,
            String userId, Locale locale) {
        // The file, its version and its document class are dereferenced directly, so the activity
        // document must carry all three.
        WfFile file = activityDocument.getFile();
        WfFileVersion fileVersion = file.getVersion();
        List<Component> items = new ArrayList<>();
        items.add(buildShowDocumentItem(locale));
        // Detach rights are checked against the activity document, the user and the file's
        // document class id.
        if (Authorization.hasRightsToDetachDocument(activityDocument, userId, file.getDocumentClass().getId())) {
            items.add(buildDetachItem(locale));
        }
        // A version counts as checked out only when its state string equals STATE_EDIT's text.
        if (isDocumentCheckedOut(fileVersion)) {
            // The holder of the check-out gets check-in and undo; another user with global archive
            // rights gets only undo; anyone else gets neither.
            if (isCheckedOutUser(fileVersion, userId)) {
                items.add(buildCheckInItem(locale));
                items.add(buildUndoCheckOutItem(locale));
            } else if (Authorization.hasGlobalArchiveRights(userId)) {
                items.add(buildUndoCheckOutItem(locale));
            }
        } else {
            // An unchecked-out file offers check-out only to users allowed to modify files of its
            // document class.
            if (Authorization.hasRightsToModifyFile(userId, file.getDocumentClass().getId())) {
                items.add(buildCheckOutItem(locale));
            }
        }
        // Registered actions are appended after every built-in item, keyed by the definition ids
        // and the file.
        items.addAll(buildRegisteredDocumentActions(procDefId, actDefId, file));
        return items;
    }

    private boolean isDocumentCheckedOut(WfFileVersion fileVersion) {
        return fileVersion.getState().equals(WfFileVersion.State.STATE_EDIT.toString());
    }

    private boolean isCheckedOutUser(WfFileVersion fileVersion, String userId) {
        // The null-safe comparison means a missing check-out user name never matches a non-null
        // userId.
        return StringUtils.equals(fileVersion.getCheckOutUserName(), userId);
    }

    private MenuItem buildShowDocumentItem(Locale locale) {
        return showDocumentMenuItemBuilder.build(locale);
    }

    private MenuItem buildDetachItem(Locale locale) {
        return detachDocumentMenuItemBuilder.build(locale);
    }

    private MenuItem buildCheckOutItem(Locale locale) {
        return checkOutDocumentMenuItemBuilder.build(locale);
    }

    private MenuItem buildCheckInItem(Locale locale) {
        return checkInDocumentMenuItemBuilder.build(locale);
    }

    private MenuItem buildUndoCheckOutItem(Locale locale) {
        return undoCheckOutDocumentMenuItemBuilder.build(locale);
    }

    private List<Component> buildRegisteredDocumentActions(String procDefId, String actDefId, WfFile file) {
        return registeredDocumentActionsMenuItemBuilder.build(procDefId, actDefId, file);
    }

}
