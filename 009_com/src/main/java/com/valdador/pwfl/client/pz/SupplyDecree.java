/*
 * Builds decree rows from the attached PZ records and writes them into an activity's context.
 * supplyDecree first folds each record through the strategy, merging it into a matching row or
 * appending a new one. saveInProcess then reads the activity context, overlays the converted rows,
 * lets the strategy blank fields it does not use and writes the whole context back.
 */
package com.valdador.pwfl.client.pz;

import com.valdador.plugin.pzmodule.api.record.Record;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.ActivityService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class SupplyDecree {

	private static Logger log = Logger.getLogger(SupplyDecree.class);
	private List<Record> attachedPZs;
	private String processId;
	private String activityId;
	private SupplayDecreeStrategy supplayDecreeStrategy;

	public SupplyDecree(List<Record> attachedPZs, String processId, String activityId,
			SupplayDecreeStrategy supplayDecreeStrategy) {
		this.attachedPZs = attachedPZs;
		this.processId = processId;
		this.activityId = activityId;
		this.supplayDecreeStrategy = supplayDecreeStrategy;
	}

	public void supplyDecree() {
		List<Map<String, String>> dataToSaveInProcess = getSupplyDataByPZ();
		saveInProcess(dataToSaveInProcess);
		log.debug("Podlaczone PZ: " + dataToSaveInProcess.toString());
	}

	private List<Map<String, String>> getSupplyDataByPZ() {
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();

		// The double cast is unchecked; each Record must be a Map<String, String> at runtime, or
		// the loop throws ClassCastException.
		for (Map<String, String> record : (List<Map<String, String>>) (List<?>) this.attachedPZs) {
			// result starts empty, so the first record always becomes a new row.
			boolean isInResultRecord = supplayDecreeStrategy.checkLineExistInResult(record, result);
			if (isInResultRecord) {
				supplayDecreeStrategy.addToExistingLine(record, result);
			} else {
				supplayDecreeStrategy.addNewLine(record, result);
			}
		}
		return result;
	}

	private void saveInProcess(List<Map<String, String>> dataToSaveInProcess) {
		Map<String, Object> valuesToSave = supplayDecreeStrategy.convertToMap(dataToSaveInProcess);

		ActivityService activityService = ServiceFactory.getActivityService();
		Map<String, Object> mActivityContext = activityService.getActivityContext(processId, activityId);

		addDataToActivityMap(valuesToSave, mActivityContext);
		
		// Runs after the overlay, so any key it blanks ends up empty even if the converted rows
		// held it.
		supplayDecreeStrategy.cleanOtherFields(mActivityContext);

		/* spublikowanie do procesu */
		activityService.setActivityContext(processId, activityId, mActivityContext);
	}

	public void addDataToActivityMap(Map<String, Object> valuesToSave, Map<String, Object> mActivityContext) {
		log.debug("valuesToSave: " + valuesToSave);

		// Existing keys are overwritten, and keys not in valuesToSave keep their old values.
		for (String sId : valuesToSave.keySet()) {
			mActivityContext.put(sId, valuesToSave.get(sId));
		}
	}

}
