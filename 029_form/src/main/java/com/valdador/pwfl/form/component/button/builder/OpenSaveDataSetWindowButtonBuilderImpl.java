/*
 * Builds a "save data set" button with a translated label and a save icon. The button carries its
 * own save data set window, which SaveDataSetWindowBuilder builds for the same activity.
 */
package com.valdador.pwfl.form.component.button.builder;

import com.valdador.pwfl.form.component.button.OpenSaveDataSetWindowButton;
import com.valdador.pwfl.form.component.window.Window;
import com.valdador.pwfl.form.component.window.builder.SaveDataSetWindowBuilder;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import org.springframework.beans.factory.annotation.Autowired;

@Builder
public class OpenSaveDataSetWindowButtonBuilderImpl implements OpenSaveDataSetWindowButtonBuilder {

    @Autowired
    private SaveDataSetWindowBuilder saveDataSetWindowBuilder;
    @Autowired
    private FormTranslator formTranslator;

    @Override
    public OpenSaveDataSetWindowButton build(ActivityInfo activityInfo) {
        OpenSaveDataSetWindowButton button = new OpenSaveDataSetWindowButton();

        button.setText(buildText(activityInfo));
        button.setIconCls("dvnt-icon-save");
        // A new window is built with each button rather than shared between buttons, so every call
        // to build also pays for building a window.
        button.setSaveDataSetWindow(buildSaveDataSetWindow(activityInfo));

        return button;
    }

    private String buildText(ActivityInfo activityInfo) {
        return formTranslator.translateMessage(activityInfo, "Zapisz_zestaw_danych");
    }

    private Window buildSaveDataSetWindow(ActivityInfo activityInfo) {
        return saveDataSetWindowBuilder.build(activityInfo);
    }

}
