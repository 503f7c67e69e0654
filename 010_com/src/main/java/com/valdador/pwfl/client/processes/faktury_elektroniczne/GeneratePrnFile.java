/*
 * Appends one invoice to a fixed-width PRN text file as three lines: the negated gross amount, the
 * net amount and the VAT amount, all taken from a workflow process context. The invoice type picks
 * either the regular or the correction sequences and file prefix. The current file-sequence value
 * locates the file still being filled. If that file exists, the invoice is appended as a new
 * group. If not, the file sequence is advanced, the group sequence is dropped and group 1 starts.
 * Dates are stripped of separators and saved back to the context before the file is written.
 */
package com.valdador.pwfl.client.processes.faktury_elektroniczne;

import com.talrarex.database.dbspecific.NativeDatabase;
import com.valdador.cuf.sql.query.DMLQuery;
import com.valdador.cuf.sql.query.QueryExecutor;
import com.valdador.cuf.util.CufComponentFactory;
import com.valdador.pwfl.database.sequence.SequenceUtils;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.internal.toolagent.AppParameter;
import org.hibernate.type.StandardBasicTypes;

public class GeneratePrnFile {

	private static Logger logger = Logger.getLogger(GeneratePrnFile.class);

	/**
	 * The amounts, dates, responsible person and VAT amount read below must be present and
	 * non-null, because they are unboxed or dereferenced without checks.
	 */
	public static void execute(AppParameter processId,
			AppParameter activityId) throws Exception {

		String sProcessId = (String) processId.the_value;
		long lGroupNo = 1;
		String sPrnFileSeq = "seq_prelim_prn";
		String sGroupSeq = "seq_groupno";
		String sFilePrefix = "prel";

		//возьмите значения контекста по номеру процесса
		ProcessService processService = ServiceFactory
				.getProcessService();
		Map<String, Object> processContext = processService
				.getProcessContext(sProcessId);

		// Only "faktura korygująca", compared ignoring case, switches to the correction sequences
		// and the "corr" prefix; any other or missing value keeps the preliminary ones.
		if (processContext.containsKey("rodzaj_faktury")) {
			String sInvoiceType = (String) processContext.get("rodzaj_faktury");
			//Если тип счета - фактура коррекции,
			//установите дополнительные значения
			if (sInvoiceType.length() > 0 && sInvoiceType.equalsIgnoreCase("faktura korygująca")) {

				sPrnFileSeq = "seq_prelim_corr_prn";
				sGroupSeq = "seq_groupno_corr";
				sFilePrefix = "corr";
			}
		}		
		
		// No separator is added between the directory and the prefix, so the configured value must
		// end with one.
		String sUserDirectory = Shark.getInstance().getProperties()
				.getProperty("P0008.UserDirectory").replaceAll("[\"]", "");
		
		logger.debug("UserDirectory:" + sUserDirectory);

		// The current value, not the next one, names the open file: prefix "prel" and value 7 give
		// "prel7.prn".
		Long lPrnNr = getCurrentSequenceValue(sPrnFileSeq);
		File file = new File(sUserDirectory + sFilePrefix + String.valueOf(lPrnNr) + ".prn");

		// A new file always starts at group 1, so later invoices in the same file take the next
		// group-sequence value plus one.
		if (file.exists()) {
			lGroupNo = SequenceUtils.nextValue(sGroupSeq) + 1;
			logger.info("File " + file.getAbsolutePath()	+ " exist. lGroupNo: " + lGroupNo);
			
		} else {
			//Начнем с первого
			lPrnNr = SequenceUtils.nextValue(sPrnFileSeq);
			// Dropping the group sequence restarts group numbering for the new file, whose number
			// was just taken from the advanced file sequence.
			removeSequence(sGroupSeq);
			lGroupNo = 1;
			file = new File(sUserDirectory + sFilePrefix + String.valueOf(lPrnNr) + ".prn");
			logger.info("System will create a new PRN file: "
					+ file.getAbsolutePath());
		}
		//получить значения из переменной процесса
		String sInvoiceDate = (String) processContext.get("data_wystawienia_faktury");
		String sPaymentDate = (String) processContext.get("termin_platnosci");
		Double dNettoAmount = (Double) processContext.get("kwota_netto");
		Double dBruttoAmount = (Double) processContext.get("kwota_brutto");
		String sCurrency = (String) processContext.get("waluta");
		Double dCurrencyRate = (Double) processContext.get("kurs_waluty");
		String sDate = (String) processContext.get("data_wplywu_dokumentu");
		String sProviderNr = (String) processContext.get("nr_dostawcy");
		String sInvoiceNr = (String) processContext.get("nr_faktury");
		String sResponsible = (String) processContext.get("osoba_odpowiedzialna");
		String sVatRate = (String) processContext.get("stawka_vat");
		String sVatAmount = (String) processContext.get("kwota_vat");
		// An empty VAT amount counts as zero, and any other value must parse as a Double, so
		// "12.50" works but "12,50" throws NumberFormatException.
		if(sVatAmount.equals(""))
			sVatAmount = "0";

		Double dVatAmount = Double.valueOf(sVatAmount);

		//округляем значения до 2 десятичных знаков
		dNettoAmount = round2(dNettoAmount);
		dBruttoAmount = round2(dBruttoAmount);
		dCurrencyRate = round2(dCurrencyRate);
		dVatAmount = round2(dVatAmount);

		//изменить ответственный контекст переменной
		if (sResponsible.contains("/"))
			sResponsible = sResponsible.split("/")[1].toUpperCase();

		//изменить формат дат
		sDate = sDate.replaceAll("(-)", "").replaceAll("(/)", "");
		// Only dashes and slashes are removed, so "YYYY-MM-DD" becomes "YYYYMMDD" to fit the
		// 8-character date fields.
		sInvoiceDate = sInvoiceDate.replaceAll("(-)", "").replaceAll("(/)", "");
		sPaymentDate = sPaymentDate.replaceAll("(-)", "").replaceAll("(/)", "");
		
		//сохранить даты в форматированном формате 
		processContext.put("termin_platnosci", sPaymentDate);
		processContext.put("data_wystawienia_faktury", sInvoiceDate);
		// The stripped dates are persisted here even if the VAT lookup or the file write below
		// fails.
		processService.setProcessContext(sProcessId, processContext);

		//получить код НДС по поставщику и ставке НДС
		String sVatCode = getVatCode(sProviderNr, sVatRate);

		//инициалзируем файловый писатель
		FileWriter fileWriter = new FileWriter(file, true);
		// The writer opens in append mode, so the three lines follow any groups already in the
		// file.
		BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);

		String sDim1 = "244031";

		//первая линия
		String[] row1 = { "I1", String.valueOf(lPrnNr),
				String.valueOf(lGroupNo), sProviderNr, sProviderNr,
				sInvoiceNr, sInvoiceDate, sPaymentDate,
				BigDecimal.valueOf(-dBruttoAmount).toPlainString(), "", "", sCurrency, "01",
				String.valueOf(dCurrencyRate), sDate, sResponsible, sDim1 };
		// The gross amount is negated, so 123.45 becomes "-123.45". toPlainString avoids exponent
		// notation, for example 1.0E7 is written as "10000000".
		bufferedWriter.append(generateRow(row1));
		bufferedWriter.newLine();

		sDim1 = "249100";
		//вторая линия
		String[] row2 = { "I2", String.valueOf(lPrnNr),
				String.valueOf(lGroupNo), sProviderNr, sProviderNr,
				sInvoiceNr, sInvoiceDate, sPaymentDate,
				BigDecimal.valueOf(dNettoAmount).toPlainString(), sVatCode, "", sCurrency, "01",
				String.valueOf(dCurrencyRate), sDate, sResponsible, sDim1 };
		bufferedWriter.append(generateRow(row2));
		bufferedWriter.newLine();

		sDim1 = "264010";
		//третья линия
		String[] row3 = { "I3", String.valueOf(lPrnNr),
				String.valueOf(lGroupNo), sProviderNr, sProviderNr,
				sInvoiceNr, sInvoiceDate, sPaymentDate,
				BigDecimal.valueOf(dVatAmount).toPlainString(), sVatCode, "", sCurrency, "01",
				String.valueOf(dCurrencyRate), sDate, sResponsible, sDim1 };
		bufferedWriter.append(generateRow(row3));
		bufferedWriter.newLine();	

		//закрыть файл
		bufferedWriter.close();
		fileWriter.close();

	}

	/**
	 * Concatenates the 17 given fields and five blank 8-character fields at fixed widths. The tag
	 * is copied as is, L fields are zero-padded, N fields are right-aligned and T fields are
	 * left-aligned. A 2-character tag gives a 199-character line. No entry may be null, because
	 * setString calls length().
	 */
	private static StringBuffer generateRow(String[] param) {
		StringBuffer sbPrnFileLine = new StringBuffer();

		sbPrnFileLine.append(param[0]);
		sbPrnFileLine.append(setString(param[1], 9, "L"));
		sbPrnFileLine.append(setString(param[2], 8, "L"));
		sbPrnFileLine.append(setString(param[3], 10, "T"));
		sbPrnFileLine.append(setString(param[4], 10, "T"));
		sbPrnFileLine.append(setString(param[5], 24, "T"));
		sbPrnFileLine.append(setString(param[6], 8, "T"));
		sbPrnFileLine.append(setString(param[7], 8, "T"));
		sbPrnFileLine.append(setString(param[8], 17, "N"));
		sbPrnFileLine.append(setString(param[9], 2, "T"));
		sbPrnFileLine.append(setString(param[10], 17, "T"));
		sbPrnFileLine.append(setString(param[11], 3, "T"));
		sbPrnFileLine.append(setString(param[12], 2, "T"));
		sbPrnFileLine.append(setString(param[13], 13, "N"));
		sbPrnFileLine.append(setString(param[14], 8, "T"));
		sbPrnFileLine.append(setString(param[15], 10, "T"));
		sbPrnFileLine.append(setString(param[16], 8, "T"));
		sbPrnFileLine.append(setString("", 8, "T"));
		sbPrnFileLine.append(setString("", 8, "T"));
		sbPrnFileLine.append(setString("", 8, "T"));
		sbPrnFileLine.append(setString("", 8, "T"));
		sbPrnFileLine.append(setString("", 8, "T"));

		return sbPrnFileLine;
	}

	/**
	 * Single quotes in both values are doubled, so "a'b" becomes 'a''b'. The first matching row
	 * wins, and when there is no row a NullPointerException is thrown instead of returning null.
	 */
	private static String getVatCode(String sProviderNr, String sVatRate) {

		String query = String
				.format("SELECT kod_podatku FROM pm_cust_faktelek_stawkivat WHERE dostawca='%s' AND stawka_vat='%s'",
						escapeSqlValue(sProviderNr), escapeSqlValue(sVatRate));
		SQLFinder finder = FinderFactory.getSQLFinder();
		SQLBuilder builder = new SQLBuilder(query);
		builder.addScalar("kod_podatku", StandardBasicTypes.STRING);

		List<Map<String, Object>> resultData = finder.find(builder);

		if (!resultData.isEmpty()) {
			return (String) resultData.get(0).get("kod_podatku");
		}
		throw new NullPointerException("Brak ustalonego kodu podatku dla podanego dostawcy przy podanej stawce vat.");
	}

	/**
	 * Экранирует кавычки для значения внутри строкового литерала SQL
	 */
	private static String escapeSqlValue(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Функция возвращает текущее значение для последовательности
	 */
	private static Long getCurrentSequenceValue(String seqName) {

		// Parses the "currval" column as a Long. An empty result or any failure gives null, and
		// the caller then builds a file name ending in "null.prn".
		try {

			String query = NativeDatabase.getImplementation()
					.getCurrentSequenceValueQuery(seqName);

			SQLFinder finder = FinderFactory.getSQLFinder();
			SQLBuilder builder = new SQLBuilder(query);
			builder.addScalar("currval", StandardBasicTypes.STRING);

			List<Map<String, Object>> resultData = finder.find(builder);

			if (resultData.isEmpty()) {
				return null;
			} else {
				return Long.valueOf((String) resultData.get(0).get("currval"));
			}

		} catch (Exception ex) {
			// No current value (e.g. the sequence is not there yet): the caller starts a new file.
			return null;
		}

	}
	
	/**
	 * Удалить последовательность
	 */
	private static void removeSequence(String seqName){
        // An update count of zero is only logged as a warning.
        QueryExecutor executor = CufComponentFactory.getQueryExecutor();
        DMLQuery query = new DMLQuery();
        query.setQuery(NativeDatabase.getImplementation()
				.getDropSequenceQuery(seqName));

        int deletedCount = executor.executeUpdate(query);

        if (deletedCount == 0)
			logger.warn("Nie ma takiej sekwencji w bazie danych");
	}
	
	/**
	 *  округляем до двух десятичных знаков
	 */
	public static double round2(double value) {
		// Math.round rounds half up, so 3.14159 becomes 314.159, then 314, then 3.14.
		double result = value * 100;
		result = Math.round(result);
		result = result / 100;
		return (result);
	}
	
	/**
	 * Функция обрезает или дополняет строку до заданной длины
	 * 
	 * */
	public static String setString(String string,int liczbaMiejsc,String sType){		
	
		int dlugoscStringa = string.length();
	
	//если длина слова меньше, то дополняем, если больше, то обрезаем
	if ( dlugoscStringa < liczbaMiejsc )
	{

		// Each missing position adds one pad character: "42" at width 9, type L, becomes
		// "000000042", and "AB" at width 4, type T, becomes "AB  ". A null type pads on the right.
		int roznica = liczbaMiejsc - dlugoscStringa;
		for(int i = 0; i < roznica; i++)
		{
			if (sType != null && sType.compareToIgnoreCase("N") == 0)
			{
				//если цифровая строка добавлена пробел в начале
				string = string.replace('.', ',');
				// The dot becomes a comma only when padding happens: "-123.45" at width 17 becomes
				// ten spaces followed by "-123,45", while a value already at full width keeps its
				// dot.
				string = " " + string;
			}
			else if (sType != null && sType.compareToIgnoreCase("L") == 0)
			{
				//если он стоит на начало номера
				string = "0" + string;
			}
			else
			{
				//все остальное добавляем в конце	
				string = string + " ";
			}
		}
		
	}
//если строка длиннее, то обрезаем лишнее
	else if ( dlugoscStringa > liczbaMiejsc )
	{
		// Longer values keep their leading characters, so "ABCDEFGHIJK" at width 10 loses the
		// final "K".
		string = string.substring(0, liczbaMiejsc);
	}	
	return string;		
}
}
