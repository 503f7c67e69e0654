package com.valdador.pwfl.client.processes.reklamacja_jakosciowa;

import com.valdador.pwfl.database.sequence.SequenceUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.enhydra.shark.api.internal.toolagent.AppParameter;

public class GenerateComplaintNr 
{
    public static void execute(AppParameter complaintNr) 
    {
    	SimpleDateFormat sdf= new SimpleDateFormat("yyMM");
    	Date date= new Date();
    	String sMonthYear=sdf.format(date); // yyMM, ex. 1205
    	
    	// Each month draws from its own sequence, e.g. seq_1205. The number is unique only
    	// together with the yyMM prefix.
    	Long lSeqNr= SequenceUtils.nextValue("seq_"+sMonthYear); // get next sequence value for sequence name: seq_1205 
    	
    	// Values above 9999 print in full, so the result can be longer than 8 characters, e.g.
    	// 12345 gives '120512345'.
    	DecimalFormat df=new DecimalFormat("0000"); // format number as minimum 4 char long, unused characters replaces by '0', ex. 47 --> '0047'
    	String sSeqNr=df.format(lSeqNr);
    	
    	complaintNr.the_value = sMonthYear+sSeqNr; // return '12050047'
    }
}
