/*
 * Builds the process map tab: a titled tab panel holding a header and a borderless inner panel.
 * The inner panel gets its content from a loader pointed at ShowMap.do instead of from items. The
 * loader's request parameters carry the activity's package, process-definition, process,
 * activity-definition and activity ids plus a fixed image size, so the map that is requested
 * belongs to that activity.
 */
package com.valdador.pwfl.form.tab.processmap;

import com.valdador.pwfl.form.component.Component;
import com.valdador.pwfl.form.component.panel.Panel;
import com.valdador.pwfl.form.component.panel.builder.TabBuilder;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.enumeration.Layout;
import com.valdador.pwfl.form.util.object.ActivityInfo;
import com.valdador.pwfl.form.util.object.Loader;
import com.valdador.pwfl.form.util.object.Params;
import com.valdador.pwfl.i18n.MessageHelper;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

@Builder("processMapTabBuilder")
public class ProcessMapTabBuilderImpl implements ProcessMapTabBuilder {

	/**
	 * Request parameter names sent by the loader; renaming one changes the request that ShowMap.do
	 * receives.
	 */
	private static final String PACKAGE_ID_PARAM_NAME = "packageId";
	private static final String PROCESS_DEF_ID_PARAM_NAME = "processDefId";
	private static final String PROCESS_ID_PARAM_NAME = "processId";
	private static final String ACTIVITY_DEF_ID_PARAM_NAME = "activityDefId";
	private static final String ACTIVITY_ID_PARAM_NAME = "activityId";
	private static final String IMAGE_SIZE_PARAM_NAME = "imageSize";
	/**
	 * Passed as a string, like the ids, not as a number.
	 */
	private static final String IMAGE_SIZE_PARAM_VALUE = "900";

	@Autowired
	private TabBuilder tabBuilder;

	@Autowired
	private FormTranslator formTranslator;

	@Override
	public Panel build(ActivityInfo activityInfo) {
		// The title and the header both use the key Mapa_procesu, but only the title is translated
		// in the activity's context.
		Panel panel = tabBuilder.build("process_map_tab_panel", buildTitle(activityInfo));
		List<Component> items = new ArrayList<>();
		items.add(tabBuilder.buildHeader(MessageHelper.getMessage("Mapa_procesu")));
		// The inner panel has a fixed id and no border, and gets no items, because its content
		// arrives through the loader.
		Panel map = new Panel();
		map.setBorder(false);
		map.setId("process_map_panel");
		map.setLayout(Layout.FIT);
		map.setLoader(buildLoader(activityInfo));
		items.add(map);
		panel.setItems(items);
		return panel;
	}

	private String buildTitle(ActivityInfo activityInfo) {
		return formTranslator.translateMessage(activityInfo, "Mapa_procesu");
	}

	private Loader buildLoader(ActivityInfo activityInfo){
		Loader loader = new Loader();
		// Scripts are switched on for the loaded content, and the URL has no leading slash, so it
		// is relative.
		loader.setScripts(true);
		loader.setUrl("ShowMap.do");
		loader.setParams(buildLoaderParams(activityInfo));
		return loader;
	}

	private Params buildLoaderParams(ActivityInfo activityInfo){
		Params params = new Params();
		// Each id is copied from the activity as is, with no null or empty checks here.
		params.setParam(PACKAGE_ID_PARAM_NAME, activityInfo.getPackageId());
		params.setParam(PROCESS_DEF_ID_PARAM_NAME, activityInfo.getProcessDefId());
		params.setParam(PROCESS_ID_PARAM_NAME, activityInfo.getProcessId());
		params.setParam(ACTIVITY_DEF_ID_PARAM_NAME, activityInfo.getActivityDefId());
		params.setParam(ACTIVITY_ID_PARAM_NAME, activityInfo.getActivityId());
		params.setParam(IMAGE_SIZE_PARAM_NAME, IMAGE_SIZE_PARAM_VALUE);
		return params;
	}
}
