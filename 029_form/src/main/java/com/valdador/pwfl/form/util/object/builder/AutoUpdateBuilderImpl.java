/*
 * Turns a multi-line extended attribute of name=value lines into auto-update definitions, one for
 * each action source. The build method first parses every line into local settings. It resolves
 * destination ids against the activity's data fields through the DestinationBuilder and adds the
 * kept ids to the request params. It then copies the same settings into each AutoUpdate. The error
 * and loading texts come from the FormTranslator for the given activity.
 */
package com.valdador.pwfl.form.util.object.builder;

import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.stereotype.Builder;
import com.valdador.pwfl.form.util.enumeration.AutoUpdateConfig;
import com.valdador.pwfl.form.util.enumeration.EventType;
import com.valdador.pwfl.form.util.object.ActivityInfo;
import com.valdador.pwfl.form.util.object.AutoUpdate;
import com.valdador.pwfl.form.util.object.Destination;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

@Builder("autoUpdateBuilder")
public class AutoUpdateBuilderImpl implements AutoUpdateBuilder {

	@Autowired
	private DestinationBuilder destinationBuilder;

	@Autowired
	private FormTranslator formTranslator;

	@Override
	public List<AutoUpdate> build(ActivityInfo activityInfo, String extAttrValue) {
		List<AutoUpdate> autoUpdates = new ArrayList<AutoUpdate>();
		List<String> actionSources = new ArrayList<String>();
		String errorMessage = buildErrorMessage(activityInfo);
		String loadingText = buildLoadingText(activityInfo);
		// These defaults stay in effect when no matching line exists: BLUR events, an empty params
		// map, no data sources or destinations, and empty task and button names.
		EventType eventType = EventType.BLUR;
		Map<String, String> params = new HashMap<String, String>();
		List<String> datasources = new ArrayList<String>();
		List<Destination> destinations = new ArrayList<Destination>();
		String taskName = new String("");
		String buttonName = new String("");

		for (String oneExtAttr : extAttrValue.split("\n")) {
			// A limit of 2 keeps any further '=' inside the value, so "p=a=b" gives the name "p"
			// and the value "a=b".
			String[] oneExtAttrSplit = oneExtAttr.split("=", 2);
			String oneExtAttrName = oneExtAttrSplit[0];
			switch (AutoUpdateConfig.getConfigOption(oneExtAttrName)) {
			case actionsource:
				actionSources = buildActionSources(oneExtAttrSplit[1]);
				break;
			case datasource:
				datasources = buildDataSources(oneExtAttrSplit[1]);
				// One comma-separated value feeds both the data-source list and the positional
				// params, so the two always share the same order.
				params = buildParams(oneExtAttrSplit[1]);
				break;
			case destination:
				destinations = buildDestinations(activityInfo, oneExtAttrSplit[1]);
				break;
			case eventType:
				eventType = buildEventType(oneExtAttrSplit[1]);
				break;
			case taskName:
				taskName = new String(oneExtAttrSplit[1]);
				break;	
			case buttonName:
				buttonName = new String(oneExtAttrSplit[1]);
				break;
			default:
				break;
			}
		}
		// The dest entry is added after the loop, so it reflects the final destination line
		// whatever the line order; with no kept destinations it holds the empty join "".
		params.put("dest", buildDestinationParamValue(destinations));

		if (CollectionUtils.isNotEmpty(actionSources)) {
			for (String actionSource : actionSources) {
				AutoUpdate autoUpdate = new AutoUpdate();
				autoUpdate.setActionSource(actionSource);
				autoUpdate.setErrorMessage(errorMessage);
				autoUpdate.setLoadingText(loadingText);
				autoUpdate.setEventType(eventType);
				// Every AutoUpdate receives the same params map and the same list instances, so a
				// change made through one of them is seen by all.
				autoUpdate.setParams(params);
				autoUpdate.setDatasources(datasources);
				autoUpdate.setDestinations(destinations);
				autoUpdate.setTaskName(taskName);
				autoUpdate.setButtonName(buttonName);
				autoUpdates.add(autoUpdate);
			}
		}
		return autoUpdates;
	}

	/**
	 * The message key is resolved for this activity by the FormTranslator; the same text goes to
	 * every AutoUpdate built in one call.
	 */
	private String buildErrorMessage(ActivityInfo activityInfo) {
		return formTranslator.translateMessage(activityInfo, "Blad_autouzupelnienia");
	}

	private String buildLoadingText(ActivityInfo activityInfo) {
		return formTranslator.translateMessage(activityInfo, "Wczytywanie");
	}

	/**
	 * Arrays.asList returns a fixed-size list backed by the split array, so adding to or removing
	 * from it fails.
	 */
	private List<String> buildActionSources(String oneExtAttrValue) {
		return Arrays.asList(oneExtAttrValue.split(","));
	}

	private List<String> buildDataSources(String oneExtAttrValue) {
		return Arrays.asList(oneExtAttrValue.split(","));
	}

	/**
	 * Keys are positional and the first one has no index: "x,y,z" gives param=x, param1=y,
	 * param2=z.
	 */
	private Map<String, String> buildParams(String oneExtAttrValue) {
		Map<String, String> params = new HashMap<String, String>();
		String[] parametersValues = oneExtAttrValue.split(",");
		params.put("param", parametersValues[0]);
		for (int i = 1; i < parametersValues.length; i++) {
			params.put("param" + i, parametersValues[i]);
		}
		return params;
	}

	/**
	 * Ids not found among the activity's data fields are dropped silently, and the kept ones stay
	 * in their original order.
	 */
	private List<Destination> buildDestinations(ActivityInfo activityInfo, String oneExtAttrValue) {
		List<Destination> destinations = new ArrayList<Destination>();
		for (String destinationId : buildDestinationIds(oneExtAttrValue)) {
			if (shouldBuildDestination(activityInfo, destinationId)) {
				destinations.add(buildDestination(activityInfo, destinationId));
			}
		}
		return destinations;
	}

	private boolean shouldBuildDestination(ActivityInfo activityInfo, String destinationId) {
		return activityInfo.getDataFields().containsElement(destinationId);
	}

	/**
	 * A comma anywhere makes it the only separator: "a;b" gives [a, b], but "a,b;c" gives [a,
	 * b;c].
	 */
	private String[] buildDestinationIds(String oneExtAttrValue) {
		if (StringUtils.contains(oneExtAttrValue, ",")) {
			return oneExtAttrValue.split(",");
		}
		return oneExtAttrValue.split(";");
	}

	private Destination buildDestination(ActivityInfo activityInfo, String destinationId) {
		return destinationBuilder.build(activityInfo, destinationId);
	}

	private EventType buildEventType(String oneExtAttrValue) {
		return EventType.getByName(oneExtAttrValue);
	}

	/**
	 * Joins the ids of the kept destinations with ';', so the ids f1 and f2 give "f1;f2".
	 */
	private String buildDestinationParamValue(List<Destination> destinations) {
		List<String> values = new ArrayList<String>();
		for (Destination destination : destinations) {
			values.add(destination.getId());
		}
		return org.apache.commons.lang3.StringUtils.join(values, ";");
	}

}
