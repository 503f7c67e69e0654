/*
 * Builds the description tab: a panel from the shared tab builder, with id description_tab_panel
 * and a translated title, scrolls its content and renders it through an HTML template. The
 * template's {label} and {description} placeholders are filled from the panel's data map. The
 * label is a translated message, and the description is the activity's translated description with
 * newlines turned into HTML line breaks.
 */
package com.valdador.pwfl.form.tab.description;

import com.valdador.pwfl.form.component.panel.Panel;
import com.valdador.pwfl.form.component.panel.builder.TabBuilder;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("descriptionTabBuilder")
public class DescriptionTabBuilderImpl implements DescriptionTabBuilder {

    /**
     * The keys put into the panel data map must match these placeholder names, label and
     * description.
     */
    private static final String TEMPLATE = "<div class=\"content-header form-tab-header\">"
            + "<p>{label}</p>"
            + "</div>"
            + "<div>{description}</div>";


    @Autowired
    private TabBuilder tabBuilder;

    @Autowired
    private FormTranslator formTranslator;

    @Override
    public Panel build(ActivityInfo activityInfo) {
        Panel panel = tabBuilder.build("description_tab_panel", buildTitle(activityInfo));
        panel.setAutoScroll(true);
        panel.setTpl(TEMPLATE);
        panel.setData(buildTemplateData(activityInfo));

        Map<String, String> data = new HashMap<>();
        data.put("label", formTranslator.translateMessage(activityInfo, "Opis_zadan_do_wykonania"));
        data.put("description", buildDescription(activityInfo));
        panel.setData(data);

        return panel;
    }

    private String buildTitle(ActivityInfo activityInfo) {
        return formTranslator.translateMessage(activityInfo, "Opis");
    }

    private Map<String, String> buildTemplateData(ActivityInfo activityInfo) {
        Map<String, String> data = new HashMap<>();
        data.put("label", formTranslator.translateMessage(activityInfo, "Opis_zadan_do_wykonania"));
        data.put("description", buildDescription(activityInfo));
        return data;
    }

    /**
     * Only newline characters are replaced, so "a\nb" becomes "a<br>b"; a carriage return before a
     * newline stays in the text.
     */
    private String buildDescription(ActivityInfo activityInfo) {
        String descrption = formTranslator.translateActivityDescription(activityInfo);
        return descrption.replaceAll("\n", "<br>");
    }
}
