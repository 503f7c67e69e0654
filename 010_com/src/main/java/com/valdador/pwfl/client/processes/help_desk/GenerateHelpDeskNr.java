package com.valdador.pwfl.client.processes.help_desk;

import com.valdador.pwfl.database.sequence.SequenceUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

/**
 * Generowanie unikalnego numeru zgłoszenia. Format: [dwie cyfry miesiąca
 * powstania zgłoszenia]-[dwie cyfry roku powstania zgłoszenia]-[czterocyfrowy
 * numer z sekwencji danego miesiąca]. Dla każdego miesiąca używana jest osobna
 * sekwencja o nazwie seq_[MMyy].
 */

public class GenerateHelpDeskNr {

	private static Logger logger = Logger.getLogger(GenerateHelpDeskNr.class);

	public static void execute(AppParameter nr) {

		logger.info("GenerateHelpDeskNr ivnoked");

		SimpleDateFormat sdf = new SimpleDateFormat("MMyy");

		Date date = new Date();
		// MMyy gives each month its own sequence, e.g. March 2017 uses seq_0317.
		String sYearMonth = sdf.format(date);

		Long lSeqNr = SequenceUtils.nextValue("seq_" + sYearMonth);

		DecimalFormat df = new DecimalFormat("0000");
		// The number is padded to at least four digits, so value 7 in March 2017 gives 03-17-0007.
		String sSeqNr = df.format(lSeqNr);

		sdf = new SimpleDateFormat("MM-yy");
		sYearMonth = sdf.format(date);

		nr.the_value = sYearMonth + "-" + sSeqNr;

		logger.info("GenerateHelpDeskNr finished successful");
	}

}
