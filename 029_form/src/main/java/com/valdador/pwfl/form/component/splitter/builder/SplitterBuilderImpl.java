/*
 * Builds the form's splitter from shared base settings: it is collapsible, has zero tolerance, and
 * is hidden in visibility mode when the activity has no documents. The three-argument build starts
 * from that base, then adds a width and a collapse target chosen from the template's documents
 * view location.
 */
package com.valdador.pwfl.form.component.splitter.builder;

import com.valdador.pwfl.form.component.splitter.Splitter;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.template.FormTemplate;
import com.valdador.pwfl.form.template.Settings;
import com.valdador.pwfl.form.util.enumeration.CollapseTarget;
import com.valdador.pwfl.form.util.enumeration.DocumentsViewLocation;
import com.valdador.pwfl.form.util.object.ActivityInfo;

import org.apache.commons.collections.CollectionUtils;

@Builder("splitterBuilder")
public class SplitterBuilderImpl implements SplitterBuilder {

	@Override
	public Splitter build(ActivityInfo activityInfo) {
		return buildBase(activityInfo);
	}

	/**
	 * Both public builds go through this method, so the id, collapsible flag, tolerance and hiding
	 * rule are always the same.
	 */
	private Splitter buildBase(ActivityInfo activityInfo) {
		Splitter splitter = new Splitter();
		splitter.setItemId("formSplitter");
		splitter.setCollapsible(true);
		splitter.setTolerance(0);
		splitter.setHidden(buildHidden(activityInfo));
		splitter.setHideMode("visibility");
		return splitter;
	}

	/**
	 * CollectionUtils.isEmpty is true for a null list as well as an empty one, so an activity
	 * without a document list also hides the splitter.
	 */
	private Boolean buildHidden(ActivityInfo activityInfo) {
		return CollectionUtils.isEmpty(activityInfo.getDocuments());
	}

	@Override
	public Splitter build(ActivityInfo activityInfo, FormTemplate formTemplate, int width) {
		Splitter splitter = buildBase(activityInfo);
		splitter.setCollapseTarget(buildCollapseTarget(formTemplate));
		splitter.setWidth(width);
		return splitter;
	}

	/**
	 * Only a LEFT location yields PREV. Every other location falls through to NEXT.
	 */
	private CollapseTarget buildCollapseTarget(FormTemplate formTemplate) {
		Settings settings = formTemplate.getSettings();
		switch (DocumentsViewLocation.getByName(settings.getDocumentsViewLocation())) {
			case LEFT:
				return CollapseTarget.PREV;
			default:
				return CollapseTarget.NEXT;
		}
	}

}
