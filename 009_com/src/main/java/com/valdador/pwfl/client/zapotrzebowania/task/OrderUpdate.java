/*
 * Records a delivery update for one process. A builder set to delivered items feeds
 * DeliverOrderSaver, which writes those items into the context and then the database. A second
 * builder set to undelivered items feeds NotDeliverOrderSaver, which writes only to the context.
 * The undelivered count then decides the process status, and the context, changed in place by
 * every step, is written back to the process.
 */
package com.valdador.pwfl.client.zapotrzebowania.task;

import com.valdador.pwfl.client.pz.DeliverOrderSaver;
import com.valdador.pwfl.client.pz.NotDeliverOrderSaver;
import com.valdador.pwfl.client.pz.PZBuilderFromForm;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

public class OrderUpdate {

	public static Logger log = Logger.getLogger(OrderUpdate.class);

	public static void execute(AppParameter transaction, AppParameter processId, AppParameter activityId) {
		String sProcessId = (String) processId.the_value;
		
		//pobieranie kontekstu procesu
		ProcessService ps = ServiceFactory.getProcessService();
		Map<String, Object> context = ps.getProcessContext(sProcessId);

		log.debug("before save in context: " + context);
		PZBuilderFromForm pzb = new PZBuilderFromForm(context, sProcessId, true);
		DeliverOrderSaver pzs = new DeliverOrderSaver(pzb,context);
		pzs.saveInContext();
		log.debug("after save in context: " + context);
		pzs.saveInDB();
		
		// Built after the delivered items were saved, so it reads the context as saveInContext
		// left it; the false flag pairs this builder with the undelivered saver.
		PZBuilderFromForm pzbn = new PZBuilderFromForm(context, sProcessId, false);
		NotDeliverOrderSaver pzsn = new NotDeliverOrderSaver(pzbn,context);
		pzsn.saveInContext();
		log.debug("after save not deliver in context: " + context);
		
		String status = "W potwierdzeniu odbioru częściowego";
		int noPozitionNotDeliver = pzsn.getNotDeliverNo();
		// No undelivered positions gives the finished status; one or more keep the partial-receipt
		// status set above.
		if(noPozitionNotDeliver==0){
			status ="Zakończony";
		}
		context.put("status_procesu", status);
		
		// Until this call every change lives only in the local map; skipping it would lose both
		// saves to the context and the new status.
		ps.setProcessContext(sProcessId, context);

	}
	

	
}
