/*
 * Builds the barcode print button from the button.print_barcode value. Each newline-separated line
 * is split once at '=', and its name selects a config option. LabelPath and SOURCE lines fill the
 * label path and the source list. The label path also ends the error text for an incorrect path,
 * so parsing must finish before that text is built.
 */
package com.valdador.pwfl.form.component.button.builder;

import com.valdador.pwfl.form.component.button.BarcodePrintButton;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.enumeration.BarcodePrintButtonConfig;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("barcodePrintButtonBuilder")
public class BarcodePrintButtonBuilderImpl implements BarcodePrintButtonBuilder {

    @Autowired
    private FormTranslator formTranslator;

    @Override
    public BarcodePrintButton build(ActivityInfo activityInfo, String extAttrValue) {
        BarcodePrintButton button = new BarcodePrintButton();
        button.setText(buildText(activityInfo));
        button.setActionName("drukuj_kod_kreskowy");
        // Stays empty if no LabelPath line occurs, and a later LabelPath line replaces an earlier
        // one.
        String labelPath = "";
        List<String> sources = new ArrayList<>();
        for (String oneExtAttr : extAttrValue.split("\n")) {
            // The limit of 2 keeps any further '=' inside the value, so SOURCE=a=b yields a=b.
            String[] oneExtAttrSplit = oneExtAttr.split("=", 2);
            String oneExtAttrName = oneExtAttrSplit[0];
            BarcodePrintButtonConfig config = BarcodePrintButtonConfig.getConfigOption(oneExtAttrName);
            switch (config) {
                case LabelPath:
                    labelPath = new String(oneExtAttrSplit[1]);
                    break;
                case SOURCE:
                    // Each SOURCE line adds one entry, its value (a line without '=' adds itself),
                    // so repeated lines are all kept, in order.
                    sources.add(oneExtAttrSplit.length > 1 ? oneExtAttrSplit[1] : oneExtAttrName);
                default:
                    break;
            }
        }
        button.setLabelPath(labelPath);
        button.setSources(sources);
        button.setIncorrectLabelPathErrorMessage(buildIncorrectLabelPathErrorMessage(activityInfo, labelPath));
        return button;
    }

    private String buildText(ActivityInfo activityInfo) {
        return formTranslator.translateMessage(activityInfo, "Drukuj_kod_kreskowy");
    }

    /**
     * Joins the translated message, two HTML line breaks and the path, so the path /x gives the
     * message, then <br><br>, then /x.
     */
    private String buildIncorrectLabelPathErrorMessage(ActivityInfo activityInfo, String labelPath) {
        StringBuilder errorMessage = new StringBuilder();
        errorMessage.append(formTranslator.translateMessage(activityInfo, "Niepoprawna_sciezka_do_etykiety"));
        errorMessage.append("<br>");
        errorMessage.append("<br>");
        errorMessage.append(labelPath);
        return errorMessage.toString();
    }
}
