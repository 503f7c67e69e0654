/*
 * Creates the authorize-user button. On each call build makes a new button and sets only its text,
 * which buildText gets from the injected translator for the activity under a fixed key.
 */
package com.valdador.pwfl.form.component.button.builder;

import com.valdador.pwfl.form.component.button.AuthorizeUserButton;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("authorizeUserButtonBuilder")
public class AuthorizeUserButtonBuilderImpl implements AuthorizeUserButtonBuilder {

    /**
     * Spring injects this field, so an instance made with new has no translator and cannot build
     * text.
     */
    @Autowired
    private FormTranslator formTranslator;

    @Override
    public AuthorizeUserButton build(ActivityInfo activityInfo) {
        AuthorizeUserButton button = new AuthorizeUserButton();
        button.setText(buildText(activityInfo));
        return button;
    }

    private String buildText(ActivityInfo activityInfo) {
        return formTranslator.translateMessage(activityInfo, "Autoryzuj");
    }
}
