/*
 * Creates the button for adding a new comment, with its label translated for the given activity
 * and a fixed icon CSS class. Each call returns a new ShowCommentButton.
 */
package com.valdador.pwfl.form.component.comments.builder;

import com.valdador.pwfl.form.component.comments.ShowCommentButton;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("showCommentButtonBuilder")
public class ShowCommentButtonBuilderImpl implements ShowCommentButtonBuilder {

    @Autowired
    private FormTranslator formTranslator;

    @Override
    public ShowCommentButton build(ActivityInfo activityInfo) {
        final ShowCommentButton button = new ShowCommentButton();
        button.setText(buildText(activityInfo));
        button.setIconCls("dvnt-icon-circle2");
        return button;
    }

    /**
     * Resolves a fixed message key through FormTranslator using the whole ActivityInfo. The
     * removal column, by contrast, translates by Locale only.
     */
    private String buildText(ActivityInfo activityInfo) {
        return formTranslator.translateMessage(activityInfo, "Dodaj_nowy_komentarz");
    }

}
