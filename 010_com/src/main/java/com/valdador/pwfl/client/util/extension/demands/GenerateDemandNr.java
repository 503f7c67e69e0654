/*
 * Creates the next demand number and writes it to the output parameter. The number has the form
 * "Z-yy-nnnnnn". For example, when the year formats as "24" and the sequence returns 57, the
 * result is "Z-24-000057".
 */
package com.valdador.pwfl.client.util.extension.demands;

import com.valdador.pwfl.database.sequence.SequenceUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.enhydra.shark.api.internal.toolagent.AppParameter;

/**
 * Skrypt generujacy numer seryjny zapotrzebowania
 */
public class GenerateDemandNr {

	public static void execute(
					// Numer zapotrzebowania wyjściowy
					AppParameter demandNumber) {

		SimpleDateFormat sdf = new SimpleDateFormat("yy");
		Date date = new Date();
		String sYear = sdf.format(date);
		// The sequence name includes the two-digit year, so each year draws from its own counter.
		Long lSeqNr = SequenceUtils.nextValue("seq_zz_" + sYear);
		
		// Pads the number to at least six digits; values above 999999 print in full.
		DecimalFormat df = new DecimalFormat("000000");
		
		String demandNr = "Z-"+sYear+"-"+df.format(lSeqNr);
		
		demandNumber.the_value = demandNr;
	}
	
}
