/*
 * Builds a GroupingSummaryFeature and fills both of its label texts through FormTranslator. Each
 * label is produced by translating a fixed message key in the context of the given ActivityInfo,
 * so the text follows whatever language that context resolves to. The feature object is new on
 * every call and is not cached.
 */
package com.valdador.pwfl.form.feature.builder;

import com.valdador.pwfl.form.feature.GroupingSummaryFeature;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("groupingSummaryFeatureBuilder")
public class GroupingSummaryFeatureBuilderImpl implements GroupingSummaryFeatureBuilder {

    @Autowired
    private FormTranslator formTranslator;

    @Override
    public GroupingSummaryFeature build(ActivityInfo activityInfo) {
        GroupingSummaryFeature feature = new GroupingSummaryFeature();
        feature.setGroupByText(buildGroupByText(activityInfo));
        feature.setShowGroupsText(buildShowGroupsText(activityInfo));
        return feature;
    }

    private String buildGroupByText(ActivityInfo activityInfo) {
        // Both labels use fixed message keys, and the translator receives the ActivityInfo
        // together with each key.
        return formTranslator.translateMessage(activityInfo, "Grupuj_po_polu");
    }

    private String buildShowGroupsText(ActivityInfo activityInfo) {
        return formTranslator.translateMessage(activityInfo, "Pokaz_w_grupach");
    }

}
