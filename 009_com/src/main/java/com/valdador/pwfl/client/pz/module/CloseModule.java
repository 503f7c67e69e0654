/*
 * Handles a record save by picking a decree strategy from the configuration id, running a
 * SupplyDecree over the records with the current process and activity ids, and then rewriting each
 * record's orderprocessid into a link to that order process's last matching activity. The link
 * rewrite runs only after supplyDecree returns, so the decree works on the records before their
 * orderprocessid values change.
 */
package com.valdador.pwfl.client.pz.module;

import com.valdador.plugin.pzmodule.api.dto.configuration.ConfigurationDto;
import com.valdador.plugin.pzmodule.api.info.SaveInfo;
import com.valdador.plugin.pzmodule.api.record.Record;
import com.valdador.plugin.pzmodule.api.result.CustomSaveResult;
import com.valdador.plugin.pzmodule.api.saver.record.CustomRecordSaver;
import com.valdador.pwfl.client.pz.SupplayDecreeStrategy;
import com.valdador.pwfl.client.pz.SupplayDecreeStrategyGraffiti;
import com.valdador.pwfl.client.pz.SupplayDecreeStrategyNavision;
import com.valdador.pwfl.client.pz.SupplyDecree;
import com.valdador.pwfl.client.tools.ClientTools;

import java.util.List;

import org.enhydra.shark.api.SharkTransaction;

public class CloseModule implements CustomRecordSaver {

	public CustomSaveResult save(SharkTransaction st, ConfigurationDto conf, SaveInfo info, List<Record> records) {

		CustomSaveResult customSaveResult = new CustomSaveResult();
		// The success flag is set once here and is not changed later in this method.
		customSaveResult.setSuccess(true);
		customSaveResult.setErrorMessage("PZ Error");
		
		String activityId = info.getActivityId();
		String processId = info.getProcessId();
		
		SupplayDecreeStrategy startegy = getStrategyByModule(conf);
		
		SupplyDecree supplyDecree = new SupplyDecree(records, processId, activityId, startegy);
		supplyDecree.supplyDecree();
		
		setLinkToOrderProcesses(records);
		return customSaveResult;
	}
	
	private void setLinkToOrderProcesses(List<Record> records) {
		
		for(Record record: records) {
			String orderProcessId = (String) record.get("orderprocessid");
			
			// Only values shorter than 50 characters are replaced; a null value throws
			// NullPointerException here.
			if (orderProcessId.length() < 50) {
				String linkToTask = ClientTools.getLastActivityLink(orderProcessId, "potwierdzenie_odboru_czesciowego", "potwierdzenie_odboru");
				record.put("orderprocessid", linkToTask);
			}			
		}
		
	}
		
	private SupplayDecreeStrategy getStrategyByModule(ConfigurationDto conf) {
		String confId = conf.getConfigurationId();
		
		// An id containing pzNAV at any position picks SupplayDecreeStrategyNavision; every other
		// id gets SupplayDecreeStrategyGraffiti, and a null id throws.
		if (confId.indexOf("pzNAV")>-1) {
			return new SupplayDecreeStrategyNavision();
		}

		return new SupplayDecreeStrategyGraffiti();
	}
	

}
