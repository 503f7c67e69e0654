/*
 * Looks up supplier number, name and address for the nip input with the nip_efakt query and writes
 * them to the output parameters. It then copies the PLN net and gross amounts into the currency
 * amount outputs unchanged. Any failure is rethrown with the class name prefixed to the message.
 */
package com.valdador.client.invoices.automatictasks;

import com.valdador.client.utils.DBTools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

/*
	* Pobranie początkowych ustawień dla procesu.
	* Informacje o dostawcy pobierane są z bazy danych na podstawie NIP.
	* Pola kwota netto/brutto w walucie ustawiane są wartościami kwot w PLN.
	* ---------------------------------------
	* | Wejścia							  |
	*	------------------------------------
	* | i_nip								|
	* | i_kwota_netto_pln					|
	* | i_kwota_brutto_pln					|
	*	------------------------------------
	* | Wyjścia							  |
	*	------------------------------------
	*   | o_dostawca							|
	*   | o_nr_dostawcy						|
	*   | o_adres							|
	*   | o_kwota_netto_waluta				|
	*   | o_kwota_brutto_waluta				|
	*	------------------------------------
*/

public class SetInitialDataForEInvoice {

	public static Logger log = Logger.getLogger(SetInitialDataForEInvoice.class);

	
	public static void execute(AppParameter i_nip,AppParameter i_kwota_netto_pln,
		AppParameter i_kwota_brutto_pln,
		AppParameter o_dostawca,AppParameter o_nr_dostawcy,AppParameter o_adres,
		AppParameter o_kwota_netto_waluta,AppParameter o_kwota_brutto_waluta)
			throws Exception {
		
		log.debug("SetInitialDataForEInvoice started");
		
		try{
			Map<String,String> criteria=new HashMap<String,String>();
			String nip=(String) i_nip.the_value;
			log.debug("nip:"+nip);
			criteria.put("nip",nip);
			List<Map<String, String>> result = DBTools.GetDataFromDB("nip_efakt",criteria);
			// Each row overwrites the outputs, so the last row wins. When there are no rows, the
			// supplier outputs keep whatever values they already held.
			for(Map<String, String> map : result) {
				o_nr_dostawcy.the_value=map.get("nr_dostawcy");
				o_dostawca.the_value=map.get("dostawca");
				o_adres.the_value=map.get("adres");
			}
			// The amounts are copied as the same objects, with no currency conversion.
			o_kwota_netto_waluta.the_value=i_kwota_netto_pln.the_value;
			o_kwota_brutto_waluta.the_value=i_kwota_brutto_pln.the_value;
			
		}
		catch (Exception ex){
			throw new Exception("Error in SetInitialDataForEInvoice:"+ex.getLocalizedMessage(),ex);
		}
	}
}
