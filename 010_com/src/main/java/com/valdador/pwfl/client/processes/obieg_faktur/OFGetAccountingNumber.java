/*
 * Data chooser that lets a form pick an IAR request id. It offers distinct ids from accepted
 * pm_idx_iar projects whose budget is not closed, together with all ids from pm_custom_iar_old,
 * filtered by a case-insensitive substring. The size method counts the matches in SQL, and the
 * result method returns one page numbered with ROW_NUMBER. Both methods build the same inner
 * query, so the count and the pages agree.
 */
package com.valdador.pwfl.client.processes.obieg_faktur;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.type.StandardBasicTypes;

/**
 * 
 * Pobiera request_id z tabeli pm_idx_iar dla zaakceptowanych projektów, których
 * pm_custom_budgets.project_status jest różny od Close, oraz z tabeli pm_custom_iar_old.
 * Wybiera wartości z wyłączeniem duplikatów.
 * Zwraca wartości zgodnie z filtrem formatki (zawieranie lub brak)
 */
public class OFGetAccountingNumber implements DataChooser
{
	private static Logger log = Logger.getLogger(OFGetAccountingNumber.class);
	private static int iloscWynikow = 0;

	/**
	 * Returns the number of distinct matching ids across both sources, since UNION removes
	 * duplicates between them; it returns 0 if the query yields no row.
	 */
	@Override
	public int getDataChooserResultSize(
			Map<String, String> mCriteria,
			Map<String, String> mCustomKeys)
	{
		List<Map<String, String>> listaNumerowKontBudzetu = new ArrayList<Map<String, String>>();
		String input = mCriteria.get("GetDataChooserContentServlet_parameter_query");
		// A missing filter becomes empty, so the pattern becomes '%%' and matches every non-null
		// request_id.
		if (input == null){
			input = "";
		}
		//ONLY CHARS TO LOWERCASE
		else{
	        // The input is lowercased to match lower(request_id), and quotes are doubled so the
	        // text stays inside the LIKE literal.
	        input= input.toLowerCase().replace("'", "''");
		}
		// This inner SELECT must stay identical to the one in getDataChooserResult, or the
		// reported size will not match the pages.
		String sQuery= new StringBuilder()
		.append(" SELECT count(*) as cnt FROM ")
		.append(" (SELECT DISTINCT pm_idx_iar.request_id FROM pm_idx_iar JOIN pm_custom_budgets ON pm_idx_iar.project_number ")
        .append("= pm_custom_budgets.project_number WHERE pm_custom_budgets.project_status <> 'Close' AND pm_idx_iar.project_status = 'Accepted' and lower(request_id) like '%")
        .append(input)
        .append("%' ")
        .append("UNION ")
        .append("SELECT request_id FROM pm_custom_iar_old where lower(request_id) like '%")
        .append(input)
        .append("%' ")
        .append(")")
        .append(" AS TempTable1 ").toString();

		log.info("Query - all acceptted accounting numbers and all old accounting numbers: " + sQuery);

		// wykonanie zapytania
		SQLFinder finder = FinderFactory.getSQLFinder();
		SQLBuilder builder = new SQLBuilder(sQuery);
		builder.addScalar("cnt", StandardBasicTypes.INTEGER);
		Integer cnt = 0;
		List<Map<String,Object>> data = finder.find(builder);

	    Iterator iterator = data.iterator();
		if(iterator.hasNext()) {
			Map<String, Object> record = (Map) iterator.next();
			cnt = (Integer) record.get("cnt");
		}
		return cnt;
	}

	/**
	 * nStartItem is zero-based and is turned into a 1-based RowNum range, e.g. start 20 with limit
	 * 10 selects rows 21 to 30. Rows are always ordered by request_id; sOrderProperty and sOrder
	 * are not used.
	 */
	@Override
	public List<Map<String, String>> getDataChooserResult(
			int nStartItem, int nLimit, String sOrderProperty, String sOrder,
			Map<String, String> mCriteria, Map<String, String> mCustomKeys)
			{
		// słownik
		List<Map<String, String>> oneResult = new ArrayList<Map<String, String>>();
		String input = mCriteria.get("GetDataChooserContentServlet_parameter_query");
		
		if (input == null){
			input = "";
		}
		//ONLY CHARS TO LOWERCASE
		else{
	        input= input.toLowerCase().replace("'", "''");
		}
        String sQuery = new StringBuilder()
		.append("SELECT request_id FROM ")
		.append("(SELECT request_id, ROW_NUMBER() OVER (ORDER BY request_id) AS RowNum FROM ")
		.append("(SELECT DISTINCT pm_idx_iar.request_id FROM pm_idx_iar JOIN pm_custom_budgets ON pm_idx_iar.project_number ")
        .append("= pm_custom_budgets.project_number WHERE pm_custom_budgets.project_status <> 'Close' AND pm_idx_iar.project_status = 'Accepted' and lower(request_id) like '%")
        .append(input)
        .append("%' ")
        .append("UNION ")
        .append("SELECT request_id FROM pm_custom_iar_old where lower(request_id) like '%")
        .append(input)
        .append("%' ")
        .append(")")
        .append(" AS TempTable1")
        .append(") AS TempTable2")
        .append(" WHERE TempTable2.RowNum BETWEEN ")
        .append(nStartItem + 1)
        .append(" AND ")
        .append(nStartItem + nLimit)
        .toString();

		log.info("Query - all acceptted accounting numbers and all old accounting numbers: " + sQuery);

		// wykonanie zapytania
		SQLFinder finder = FinderFactory.getSQLFinder();
		SQLBuilder builder = new SQLBuilder(sQuery);
		builder.addScalar("request_id", StandardBasicTypes.STRING);
		List<Map<String,Object>> data = finder.find(builder);



		for(Map<String, Object>  daneZapisu: data)
		{
			Map<String, String> temp = new HashMap<String, String>();
			String nrRachunku = (String) daneZapisu.get("request_id");
			// Each row is returned under the key iar_project, the field the chooser fills on the
			// form.
			temp.put("iar_project", nrRachunku);
			oneResult.add(temp);
		}

		return oneResult;
	}
}
