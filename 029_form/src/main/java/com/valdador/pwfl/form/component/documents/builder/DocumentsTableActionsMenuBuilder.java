/*
 * Contract for building the actions menu of one activity document for a user, process and activity
 * definition, and locale.
 */
package com.valdador.pwfl.form.component.documents.builder;

import com.valdador.pwfl.form.component.menu.Menu;
import com.valdador.pwfl.workflow.activity.ActivityDocument;

import java.util.Locale;

public interface DocumentsTableActionsMenuBuilder {

    Menu build(ActivityDocument activityDocument, String procDefId, String actDefId, String userId, Locale locale);

}
