package com.valdador.pwfl.client.util.extension.documents;

import com.talrarex.util.SharkFunctions;
import com.talrarex.util.XpdlPackageManager;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassIndex;

import java.util.HashMap;
import java.util.Map;

import org.enhydra.shark.xpdl.elements.DataField;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;

/**
 * Klasa odpowiedzialna za indeksy do dokumentów
 */
public class IndexesUtil {

	/**
	 * Zbiera wartosci z mapy do nowo utworzonej mapy która jest zestawieniem indeksów z dokumentu i zmiennych z procesu
	 * 
	 * @param docClass obiekt klasy dokumentów
	 * @param activityContextMap mapa wartości z aktywności lub procesu
	 * @param sProcessId ID procesu
	 * 
	 * @return mapa z nowymi indeksami
	 */
	public static Map<Long, Object> generateIndexesFromProcess(
					// Obiekt klasy dokumentów
					DocumentClass docClass, 
					// Mapa wartości z aktywności / procesu
					Map<String, Object> activityContextMap,
					// Process ID
					String sProcessId) {
		// The process definition is resolved from the process instance id, to learn which context
		// keys are declared data fields.
		WorkflowProcess wp = null;
		org.enhydra.shark.xpdl.elements.Package p = XpdlPackageManager.getInstance().getPackageByProcessId(sProcessId);
		String processDefId = SharkFunctions.getProcessDefId(sProcessId);
		wp = p.getWorkflowProcess(processDefId);
		// ustawiam nową mapę indeksów
		Map<Long, Object> indexes = new HashMap<Long, Object>();
		
		// przesiewam wszystkie indeksy z klasy dokumentów
		for (DocumentClassIndex index : docClass.getIndexes()) {
			
			// przesiewam wszystkie wartosci z mapy activityContextMap
			for (String key : activityContextMap.keySet()) {
				
				// jezeli wartosc to dataField
				DataField df = wp.getDataField(key);
				if (df != null) {
					String sVarName = df.getName();
					
					// jeżeli nazwa indeksu z klasy dokumentów jest taka sama jak nazwa obecnie pobranej zmiennej z aktywności
					if (index.getName().equalsIgnoreCase(sVarName)) {
						indexes.put(index.getId(), activityContextMap.get(key));
						break;
					}
				}
			}
		}
		
		return indexes;
	}
	
	/**
	 * Pobiera ID indeksu
	 * 
	 * @param indexName nazwa indeksu
	 * @param docClass obiekt klasy dokumentów
	 * @return ID indeksu o podanej nazwie
	 */
	public static Long getDocClassIndexId(String indexName, DocumentClass docClass) {
		// Unlike generateIndexesFromProcess, the name must match exactly, including case. If
		// several indexes share the name, the first one's id is returned.
		for (DocumentClassIndex index : docClass.getIndexes()) {
			if (index.getName().equals(indexName))
				return index.getId();
		}
		
		// A missing index name is reported as NullPointerException, not by returning null.
		throw new NullPointerException("Nie ma takiego indeksu");
	}
	
}
