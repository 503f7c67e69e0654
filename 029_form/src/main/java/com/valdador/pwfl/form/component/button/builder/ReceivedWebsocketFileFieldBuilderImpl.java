/*
 * Builds a hidden, disabled file field with a translated label through the generic FieldBuilder.
 * shouldBuild allows it only when the license grants the "qr-document-upload" feature, so callers
 * are expected to check that first.
 */
package com.valdador.pwfl.form.component.button.builder;

import com.valdador.pwfl.form.component.documents.ReceivedWebsocketFileField;
import com.valdador.pwfl.form.component.field.builder.FieldBuilder;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.object.ActivityInfo;
import com.valdador.pwfl.license.LicenseService;

import org.springframework.beans.factory.annotation.Autowired;

@Builder
public class ReceivedWebsocketFileFieldBuilderImpl implements ReceivedWebsocketFileFieldBuilder {

    private static final String FEATURE_KEY = "qr-document-upload";
    @Autowired
    private LicenseService licenseService;
    @Autowired
    private FieldBuilder fieldBuilder;
    @Autowired
    private FormTranslator formTranslator;

    @Override
    public ReceivedWebsocketFileField build(ActivityInfo activityInfo) {
        ReceivedWebsocketFileField field = new ReceivedWebsocketFileField();
        // The cast works only if fieldBuilder returns an object of this type, such as the instance
        // passed in; any other type would throw a ClassCastException.
        field = (ReceivedWebsocketFileField) fieldBuilder.build(field,
                formTranslator.translateMessage(activityInfo, "Odebrany_plik"));
        // Set after the generic build so that these flags override whatever FieldBuilder applied.
        field.setHidden(true);
        field.setDisabled(true);
        return field;
    }

    @Override
    public Boolean shouldBuild() {
        return licenseService.hasFeature(FEATURE_KEY);
    }

}
