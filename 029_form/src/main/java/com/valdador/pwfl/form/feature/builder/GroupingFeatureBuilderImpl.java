/*
 * Creates a GroupingFeature and fills both of its labels by passing the activity and a fixed
 * message key to the injected FormTranslator.
 */
package com.valdador.pwfl.form.feature.builder;

import com.valdador.pwfl.form.feature.GroupingFeature;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("groupingFeatureBuilder")
public class GroupingFeatureBuilderImpl implements GroupingFeatureBuilder {

	@Autowired
	private FormTranslator formTranslator;

	@Override
	public GroupingFeature build(ActivityInfo activityInfo) {
		GroupingFeature feature = new GroupingFeature();
		// Each label is translated separately, so the translator is called twice per build, once
		// with each key.
		feature.setGroupByText(buildGroupByText(activityInfo));
		feature.setShowGroupsText(buildShowGroupsText(activityInfo));
		return feature;
	}

	/**
	 * Translator failures propagate to the caller, since no handling is done here.
	 */
	private String buildGroupByText(ActivityInfo activityInfo) {
		return formTranslator.translateMessage(activityInfo, "Grupuj_po_polu");
	}

	private String buildShowGroupsText(ActivityInfo activityInfo) {
		return formTranslator.translateMessage(activityInfo, "Pokaz_w_grupach");
	}

}
