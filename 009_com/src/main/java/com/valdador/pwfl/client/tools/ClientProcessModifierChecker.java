/*
 * Detects whether process variables have changed since the last run of a given activity
 * definition. It compares the current context map with the context that ClientActivityFinder
 * returns for that activity. compareValuesByLastProcessActivityByActivityDefId gives a yes or no
 * answer. setVaraibleErrors reports each changed variable as a field error and adds one global
 * error, plus per-row errors when values are ";"-separated. Comparison is String equality after
 * the previous value is turned into text with String.valueOf.
 */
package com.valdador.pwfl.client.tools;

import com.valdador.pwfl.form.util.object.ValidationErrors;

import java.util.Map;

import org.apache.log4j.Logger;

public class ClientProcessModifierChecker {

	private String processId;
	private Map<String, String> currentContext;
	private static Logger	log		= Logger.getLogger(ClientProcessModifierChecker.class);
	
	private static final String CHANGE_VALUE_FIELD_MSG = "Zmieniono warto\u015b\u0107 z: %s";
	private static final String CHANGE_VALUE_GLOBAL_MSG = "Jedna ze zmiennych uleg\u0142a zmianie. Podaj w komentarzu procesu przyczyn\u0119 zmiany.";
	private static final String DIFERENT_VALUE_NO_MSG = "Jedna ze zmiennych uleg\u0142a zmianie. Podaj w komentarzu procesu przyczyn\u0119 zmiany.";

	
	public ClientProcessModifierChecker(String processId,
			Map<String, String> currentContext) {
		this.processId = processId;
		this.currentContext = currentContext;
	}
	
	public boolean compareValueByLastActivity(String id,String activityDefId){
		return false;
	}

	/**
	 * Returns true when no previous context is found or every id matches, and stops at the first
	 * id that differs.
	 */
	public boolean compareValuesByLastProcessActivityByActivityDefId(String activityDefId, String... ids) {
		boolean result = true;

		ClientActivityFinder activityFinder = new ClientActivityFinder();
		
		Map<String, Object> findPrevoriusActivity = activityFinder.getLastActivityContextByActivityDefId(this.processId, activityDefId);
		
		if(findPrevoriusActivity!=null){
		
		for (String id : ids) {
			
			boolean checkResult=compareValueByProcessContext(id,findPrevoriusActivity);
			if(!checkResult){
				log.debug("processId: "+processId +" id: "+id +" variablesAreDifferent ");
				result = false;
				return result;
			}
		}
	}
		return result;
	}

	/**
	 * Metoda do ustawienia błędów dla zmiennych, które uległy wcześniejszej zmianie.
	 * 
	 * @param validationErrors
	 * @param idTabeli
	 * @param activityDefId
	 * @param ids
	 */
	public void setVaraibleErrors(ValidationErrors validationErrors, String idTabeli,String activityDefId, String ... ids ){
		
		// For each changed id, this adds a field error quoting the previous value and row errors
		// when the previous value is non-null. The global message is added only once, however many
		// ids differ.
		ClientActivityFinder activityFinder = new ClientActivityFinder();
		
		Map<String, Object> findPrevoriusActivity = activityFinder.getLastActivityContextByActivityDefId(this.processId, activityDefId);
		
		boolean isAddGlobalError = false;
		
		
		
		if(findPrevoriusActivity!=null){
			
			for (String id : ids) {
				
				boolean checkResult=compareValueByProcessContext(id,findPrevoriusActivity);
				
				if(!checkResult){
					Object value =findPrevoriusActivity.get(id);
					// The previous value must be a String or null, or the cast throws
					// ClassCastException.
					String sValue = (String)value;
					String sCurentValue = currentContext.get(id);
					validationErrors.addFormFieldError(id, String.format(CHANGE_VALUE_FIELD_MSG, sValue));
					if(sValue != null){
						addTableError(id,sCurentValue,sValue,validationErrors,isAddGlobalError,idTabeli);
					}
					if(!isAddGlobalError){
						validationErrors.addGlobalError(DIFERENT_VALUE_NO_MSG);
						isAddGlobalError = true;
					}
				}
			}
		}
	}
	
	/**
	 * Splits on ";" with limit -1 so trailing empty cells count, which makes "a;b;" three cells.
	 * When the cell counts differ, it adds a global error. When they are equal, each differing
	 * index gets a row error; for example, previous "a;b;c" and current "a;x;c" mark row 1.
	 */
	private void addTableError(String id,String currentValue,String prevValue,ValidationErrors validationErrors,boolean isAddGlobalError,String idTabeli ){
		String[] aCurrentValue = currentValue.split(";",-1);
		String[] aPrevValue = prevValue.split(";",-1);
		
		int currentValueSize = aCurrentValue.length;
		int prevValueSize = aPrevValue.length;
		
		if(currentValueSize != prevValueSize){
			validationErrors.addGlobalError(CHANGE_VALUE_GLOBAL_MSG);
		}else{
			for (int i=0; i<currentValueSize;i++){
				String currentCellValue = aCurrentValue[i];
				String prevCellValue = aPrevValue[i];
				if(!prevCellValue.equals(currentCellValue)){
					validationErrors.addVariableSetFieldError(idTabeli, i, id, "");
				}
			}	
		}
	}
	
	/**
	 * The current value must be a non-null String, since the debug line calls getClass on it. A
	 * missing previous value becomes the text "null" and is compared as such.
	 */
	public boolean compareValueByProcessContext(String id,Map<String, Object> prevoriusContext){
		boolean result=false;
		
		Object oCurentValue = currentContext.get(id);
		Object oPrevoriusValue = prevoriusContext.get(id);
		
		log.debug("id: "+id+ " " +"oCurentValue.getClass().toString(): "+oCurentValue.getClass().toString() + " " +"oCurentValue: "+oCurentValue+ " " +"oPrevoriusValue: "+oPrevoriusValue);
		
		String sCurentValue = (String)oCurentValue;
		String sPrevoriusValue = String.valueOf(oPrevoriusValue) ;
	 
			
				if(sCurentValue.equals(sPrevoriusValue)){
					result = true;
				}
				
		return result;
	}
	
}
