/*
 * Builds a chart save button with the translated "Zapisz" label and the save icon. It depends only
 * on FormTranslator, under the bean name "saveChartButtonBuilder".
 */
package com.valdador.pwfl.form.component.button.builder;

import com.valdador.pwfl.form.component.button.SaveChartButton;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("saveChartButtonBuilder")
public class SaveChartButtonBuilderImpl implements SaveChartButtonBuilder {

    @Autowired
    private FormTranslator formTranslator;

    @Override
    public SaveChartButton build(ActivityInfo activityInfo) {
        SaveChartButton button = new SaveChartButton();

        button.setText(buildText(activityInfo));
        button.setIconCls("dvnt-icon-save");

        return button;
    }

    private String buildText(ActivityInfo activityInfo) {
        return formTranslator.translateMessage(activityInfo, "Zapisz");
    }

}
