package com.valdador.pwfl.client.processes.delegacje;

import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentFinder;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.archive.WfFile;
import com.valdador.pwfl.database.sequence.SequenceUtils;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.Set;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

/**
 * Generuje numer wniosku na podstawie sekwencji i podpina do procesu dokumenty klasy 'i_nazwa_klasy'.
 * 
 * NAZWA SEKWENCJI: 'seq_' + PRZED (spacje zamienione na '_') + nr_wniosku ('/' zamienione na '_')
 * WYNIKOWY parametr 'nr_wniosku': PRZED + wartość sekwencji dopełniona zerami do 'liczba_zer' cyfr + '/' + nr_wniosku
 * 
 * przykładowo:
PRZED = 'Delegacja zagraniczna'
nr_wniosku = 'Z_led_BI_finanse'
liczba_zer = 4
wartość sekwencji = 1
WYNIKOWA NAZWA SEKWENCJI to: 'seq_Delegacja_zagranicznaZ_led_BI_finanse'
WYNIKOWY parameter 'nr_wniosku' to: 'Delegacja zagraniczna0001/Z_led_BI_finanse'
 */
public class AGenerateNo {

	public static Logger log = Logger.getLogger(AGenerateNo.class);
	public static DocumentClassService dcs = ServiceFactory.getDocumentClassService();
	public static DocumentFinder df = FinderFactory.getDocumentFinder();
	public static DocumentService ds = ServiceFactory.getDocumentService();

	@SuppressWarnings("deprecation")
	public static void execute(
				AppParameter i_przed,			// podstawa sequence oraz wynikowego numeru wniosku
				AppParameter i_nr_wniosku,		// dołączany do nazwy sequence oraz wynikowego numeru wniosku
				AppParameter i_liczba_zer,		// liczba okreslajaca undnicje zer
				AppParameter o_nr_wniosku,		// PRZED + wartość sequence + / + nr_wniosku 

				AppParameter i_nazwa_klasy,		// nazwa klasy dokumentu, której dokumenty beda przypisane do aktywnosci
				AppParameter i_user,			// uzytkownik (tylko do logu)
				AppParameter i_processid,		// atrybuty do przypisania załącznika do aktywności
				AppParameter i_activityid		// atrybuty do przypisania załącznika do aktywności
			) throws Exception {
		log.info("*** GenerateNo application ***");
		long lNr; 
		String przed = (String)i_przed.the_value;
		String seq_name = przed.replace(" ", "_");
		String mc_rok = (String)i_nr_wniosku.the_value;
		mc_rok = mc_rok.replace("/", "_");

		// Each distinct PRZED and nr_wniosku pair has its own counter. Spaces and slashes both
		// become underscores, so values differing only in those characters share one sequence.
		lNr = SequenceUtils.nextValue("seq_" + seq_name + mc_rok);
		// i_liczba_zer sets the minimum width: 4 and 1 give "0001", while 4 and 12345 give
		// "12345". An empty value leaves "%0d", which String.format rejects.
		String sNr = String.format("%0"+ (String)i_liczba_zer.the_value +"d",lNr).toString();

		// Keeps the original nr_wniosku with its slashes, not the underscored form used in the
		// sequence name.
		String nr_wniosku = przed + sNr + "/" + i_nr_wniosku.the_value;
		o_nr_wniosku.the_value = nr_wniosku;

		String sDocClassName = (String)i_nazwa_klasy.the_value;
		String sUser = (String)i_user.the_value;
		String sProcessId = (String)i_processid.the_value;
		String sActivityId = (String)i_activityid.the_value;
		// The class is read twice with different second arguments. The id comes from this lookup
		// and the file set from the next.
		DocumentClass documentClass = dcs.getDocumentClass(sDocClassName, "indexes");
		Long lClassId = documentClass.getId();
		log.info("*** lClassId: " + lClassId );

		DocumentClass documenty = dcs.getDocumentClass(sDocClassName, "files");
		Set<WfFile> lDokumenty = documenty.getFiles();

		// podpinanie dokumentów klasy o nazwie 'sDocClassName' z archiwum do procesu do aktywnosci
		long documentId = 0;
		// Every file of the class is attached. An empty set attaches nothing, but the sequence
		// value is already consumed.
		for (WfFile plik : lDokumenty) {
			// pobieranie Id dokumentu
			documentId = plik.getId();
			// Always attached as "admin"; i_user only appears in the log.
			ds.attachDocumentToProcess(ds.getDocument(documentId).getId(), lClassId, "admin", sProcessId, sActivityId);
			log.info("*** attachDocumentToProcess: " + documentId + " " + lClassId + " " + sUser + " " + sProcessId + " " + sActivityId);
		}
	}
}
