/*
 * Builds a SearchDocumentsInArchiveButton. It copies the process and activity ids from the given
 * ActivityInfo onto the button and takes its label from FormTranslator.
 */
package com.valdador.pwfl.form.component.documents.builder;

import com.valdador.pwfl.form.component.documents.SearchDocumentsInArchiveButton;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("searchDocumentsInArchiveButtonBuilder")
public class SearchDocumentsInArchiveButtonBuilderImpl implements SearchDocumentsInArchiveButtonBuilder {

    @Autowired
    private FormTranslator formTranslator;

    @Override
    public SearchDocumentsInArchiveButton build(ActivityInfo activityInfo) {
        SearchDocumentsInArchiveButton button = new SearchDocumentsInArchiveButton();
        // Both ids come from the same ActivityInfo, so the button carries the process and activity
        // context it was built for.
        button.setProcessId(activityInfo.getProcessId());
        button.setActivityId(activityInfo.getActivityId());
        button.setText(buildText(activityInfo));
        return button;
    }

    private String buildText(ActivityInfo activityInfo) {
        // The label key is translated with the ActivityInfo on each call instead of being stored.
        return formTranslator.translateMessage(activityInfo, "Szukaj");
    }

}
