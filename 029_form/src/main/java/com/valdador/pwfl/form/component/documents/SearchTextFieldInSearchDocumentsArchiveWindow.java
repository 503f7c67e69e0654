/*
 * TextField subclass adding no state; its constructor passes a fixed string to TextField's
 * constructor.
 */
package com.valdador.pwfl.form.component.documents;

import com.valdador.pwfl.form.component.field.TextField;

public class SearchTextFieldInSearchDocumentsArchiveWindow extends TextField {

    public SearchTextFieldInSearchDocumentsArchiveWindow() {
        super("archiveextendedtablesearchtextfield");
    }

}
