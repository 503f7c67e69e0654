/*
 * Runs at process start to give the process a yearly number and to record its initiator as buyer.
 * The number comes from a database sequence named per year. The initiator is also reduced to an
 * upper-case user id. All three values are put into the process context, which is then saved.
 */
package com.valdador.pwfl.client.processes.komasowanie_zapotrzebowan;

import com.valdador.pwfl.database.sequence.SequenceUtils;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Map;

import org.enhydra.shark.api.internal.toolagent.AppParameter;

/**
 * Sekwencja numerów procesów: [PKZ]-[dwie cyfry roku powstania]-[numer
 * procesu w danym roku], np. PKZ-17-000001.
 */
public class ProcessStart {
	public static void execute(AppParameter processId) {
		String sProcessId = (String) processId.the_value;
		ProcessService processService = ServiceFactory.getProcessService();
		
		Map<String, Object> processContextMap = processService.getProcessContext(sProcessId);
		
		Calendar calendar = Calendar.getInstance();
		// This is the two-digit year; for example, 2017 gives "17", which names both the sequence
		// and the number.
		String year = String.valueOf(calendar.get(Calendar.YEAR)).substring(2, 4);
		
		DecimalFormat df = new DecimalFormat("000000");
		Long lSeqNr = SequenceUtils.nextValue("pkz_nr_procesu_seq_" + year);
		
		// One is subtracted from the sequence value before padding it to six digits, so nextValue
		// 5 gives "PKZ-17-000004".
		String processNumber = "PKZ-" + year + "-" + df.format(lSeqNr - 1);
		processContextMap.put("nr_procesu", processNumber);
		
		String initiator = (String) processContextMap.get("Initiator");
		processContextMap.put("kupujacy", initiator);

		// The text after the first "/" is trimmed and upper-cased, so "corp/abc " gives "ABC".
		// Without a "/", indexOf gives -1 and the whole string is used. A null Initiator throws
		// NullPointerException.
		String m3UserId = initiator.substring(initiator.indexOf("/") + 1, initiator.length()).trim().toUpperCase();
		processContextMap.put("kupujacy_do_m3", m3UserId);

		processService.setProcessContext(sProcessId, processContextMap);
	}
}
