/*
 * Creates the button that closes the authorization window. It is labelled through the injected
 * translator using a fixed message key and the given activity, and a fresh button with no other
 * property set is returned on every call.
 */
package com.valdador.pwfl.form.component.button.builder;

import com.valdador.pwfl.form.component.button.CloseAuthorizationWindowButton;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("closeAuthorizationWindowButtonBuilder")
public class CloseAuthorizationWindowButtonBuilderImpl implements CloseAuthorizationWindowButtonBuilder {

    @Autowired
    private FormTranslator formTranslator;

    @Override
    public CloseAuthorizationWindowButton build(ActivityInfo activityInfo) {
        // A new instance is made on each call, so callers never share one button.
        CloseAuthorizationWindowButton button = new CloseAuthorizationWindowButton();
        button.setText(buildText(activityInfo));
        return button;
    }

    private String buildText(ActivityInfo activityInfo) {
        return formTranslator.translateMessage(activityInfo, "Anuluj");
    }
}
