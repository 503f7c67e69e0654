/*
 * Creates the button that adds another document field. Its only configured property is a label
 * fetched from the injected translator for the given activity, and no extended attribute value is
 * read.
 */
package com.valdador.pwfl.form.component.button.builder;

import com.valdador.pwfl.form.component.documents.AddFileFieldButton;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("addFileFieldButtonBuilder")
public class AddFileFieldButtonBuilderImpl implements AddFileFieldButtonBuilder {

    @Autowired
    private FormTranslator formTranslator;

    @Override
    public AddFileFieldButton build(ActivityInfo activityInfo) {
        AddFileFieldButton addFileFieldButton = new AddFileFieldButton();
        addFileFieldButton.setText(buildText(activityInfo));
        return addFileFieldButton;
    }

    /**
     * The key is fixed, so the resulting label varies only with the activity passed in.
     */
    private String buildText(ActivityInfo activityInfo) {
        return formTranslator.translateMessage(activityInfo, "Dodaj_nastepny_dokument");
    }
}
