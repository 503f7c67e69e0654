/*
 * Builds the data map for a log of one vehicle over the begin and end dates in the activity
 * context, together with owner and vehicle header fields. getMap lists every confirmed entry
 * within the range as one semicolon-separated cell per entry in each column. It then computes a
 * carry-over from confirmed entries dated before the range plus the amounts stored on the vehicle
 * record. The km and value columns end with the range sum, the carry-over and their total, and the
 * purpose column ends with the three matching labels.
 */
package com.valdador.pwfl.client.util.extension.vehicles.reports;

import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.type.StandardBasicTypes;

public class OneCarPeriodicReport implements CarsReport {

	private static Logger logger = Logger.getLogger(OneCarPeriodicReport.class);
	
	  private Map<String, Object> activityContext;
	  
	  public OneCarPeriodicReport(Map<String, Object> activityContext) {
		    this.activityContext=activityContext;
	  }
	  
	  public String getDocClassName() {
		    return "Ewidencja okresowa pojedynczego samochodu";
	  }
	  
	  // Doubles single quotes so the value can be placed inside an SQL string literal
	  private static String escapeSql(String value) {
		    return value == null ? null : value.replace("'", "''");
	  }
	  
	  public Map<String, Object> getMap() {	  
		    DecimalFormat df = new DecimalFormat("#,##0.00");
		    Map<String, Object> resultMap=new HashMap<>();
		    
		    UserService userService=ServiceFactory.getUserService();
		    
		    // The nazwisko parameter is the key passed to the user lookup, and the report shows
		    // that user's full name.
		    String sUserFullName=userService.getUser((String) activityContext.get("nazwisko"))
		    															.getFullName();
		    String sRegisterNr=(String) activityContext.get("nr_rejestracyjny");
		    String sAddress=(String) activityContext.get("adres");
		    String sCarType=(String) activityContext.get("typ_pojazdu");
		    String sBrand=(String) activityContext.get("marka");
		    String sModel=(String) activityContext.get("model");
		    // A missing capacity still produces a cell, because String.valueOf renders null as the
		    // text null.
		    String sVolume=String.valueOf(activityContext.get("pojemnosc"))+" cm3";

		    resultMap.put("nazwisko", sUserFullName);
		    resultMap.put("adres", sAddress);
		    resultMap.put("nr_rejestracyjny", sRegisterNr);
		    resultMap.put("typ_pojazdu", sCarType);
		    resultMap.put("marka", sBrand);
		    resultMap.put("model", sModel);
		    resultMap.put("pojemnosc", sVolume);

		    String sLp="";
		    String sStartDate="";
		    String sDescription="";
		    String sGoal="";
		    String sKms="";
		    String sRate="";
		    String sValue="";

		    Double dKmsSum = 0D;
		    Double dValueSum = 0D;
		    Double dKmsSumOfTransfer = 0D;
		    Double dValueSumOfTransfer = 0D;
		    
		    // The dates are used both in the header text and in the queries, so both must be
		    // present as strings.
		    String sBeginDate=(String) activityContext.get("data_początkowa");
		    String sEndDate=(String) activityContext.get("data_koncowa");

		    
		    resultMap.put("data", String.format("od %s do %s",sBeginDate, sEndDate));
		    
		    // Both range bounds are inclusive, and only entries confirmed with TAK are listed.
		    String query = String.format("SELECT data_rozpoczecia, miejsce_docelowe, stawka, miejsce_zakonczenia, miejsce_rozpoczecia, cel_delegacji, opis_celu, ilosc_km, wartosc FROM pm_idx_pr_ewi_poj WHERE data >= '%s' and data <= '%s' and nr_rejestracyjny ='%s' and potwierdzenie = 'TAK'",
		    		escapeSql(sBeginDate),escapeSql(sEndDate),escapeSql(sRegisterNr));
		    logger.info("Query - one car, period data: "+query);
		    SQLFinder finder=FinderFactory.getSQLFinder();
		    SQLBuilder builder= new SQLBuilder(query);
		    
		    String[] sColumns={"data_rozpoczecia",  "miejsce_rozpoczecia",  "miejsce_docelowe",  "miejsce_zakonczenia",  "cel_delegacji",  "opis_celu"};
		    for (String sCol: sColumns) {
		    	builder.addScalar(sCol,StandardBasicTypes.STRING);
		    }
		    builder.addScalar("ilosc_km",StandardBasicTypes.DOUBLE);
		    builder.addScalar("stawka",StandardBasicTypes.DOUBLE);
		    builder.addScalar("wartosc",StandardBasicTypes.DOUBLE);
		    
		    List<Map<String,Object>> data=finder.find(builder);
		    
		    int i=1;
		    // Each entry appends one cell to every column, which keeps the columns aligned by
		    // position.
		    for(Map<String,Object> record:data) {
		    	sLp = sLp + i +";";
		    	sStartDate = sStartDate + record.get("data_rozpoczecia") +";";
		    	sDescription = sDescription + record.get("miejsce_rozpoczecia") + "-" + record.get("miejsce_docelowe") + "-" + record.get("miejsce_zakonczenia") +";";
		    	sGoal = sGoal + record.get("cel_delegacji") + " - " + record.get("opis_celu") +";";
		    	// Per-entry numbers use Double.toString without grouping, unlike the closing sums;
		    	// a null km, rate or value in any entry would throw.
		    	sKms = sKms + record.get("ilosc_km").toString() +";";
		    	sRate = sRate + record.get("stawka").toString() +";";
		    	sValue = sValue + record.get("wartosc").toString() +";";
		    	dKmsSum += (Double)record.get("ilosc_km");
		    	dValueSum += (Double)record.get("wartosc");
		    	i++;
			}

		    // Entries strictly before the begin date make up the carry-over, so no entry is
		    // counted both in the range and in the carry-over.
		    query = String.format("SELECT ilosc_km, wartosc FROM pm_idx_pr_ewi_poj WHERE data <'%s' and nr_rejestracyjny ='%s' and potwierdzenie = 'TAK'",
		    		escapeSql(sBeginDate), escapeSql(sRegisterNr));
		    builder= new SQLBuilder(query);		
		    builder.addScalar("ilosc_km",StandardBasicTypes.DOUBLE);			
		    builder.addScalar("wartosc",StandardBasicTypes.DOUBLE);
			    
		    data=finder.find(builder);
		    for(Map<String,Object> record:data) {
		    	dKmsSumOfTransfer += (Double)record.get("ilosc_km");
		    	dValueSumOfTransfer += (Double)record.get("wartosc");
			 }

		    // Adds the carried-over amounts stored on the vehicle record to the carry-over; every
		    // matching row is summed.
		    query = String.format("SELECT przeniesienie_km, przeniesienie_wartosc FROM pm_custom_pojazdy WHERE nr_rejestracyjny ='%s'",
		    		escapeSql(sRegisterNr));
		    builder= new SQLBuilder(query);		
		    builder.addScalar("przeniesienie_km",StandardBasicTypes.DOUBLE);			
		    builder.addScalar("przeniesienie_wartosc",StandardBasicTypes.DOUBLE);
			    
		    data=finder.find(builder);
		    for(Map<String,Object> record:data) {
		    	dKmsSumOfTransfer += (Double)record.get("przeniesienie_km");
		    	dValueSumOfTransfer += (Double)record.get("przeniesienie_wartosc");
			 }
		    
		    // These labels line up with the three closing cells appended to the km and value
		    // columns.
		    sGoal = sGoal + "SUMA FOLIO:;Z PRZENIESIENIA:;RAZEM:";

		    // Rounding each part before adding keeps the printed total consistent with the printed
		    // parts, e.g. 80.40 + 500.00 = 580.40.
		    dKmsSum = ReportUtils.round(dKmsSum, 2);
		    dKmsSumOfTransfer = ReportUtils.round(dKmsSumOfTransfer, 2);
		    Double dKmsGlobal = dKmsSum+dKmsSumOfTransfer;
		    dKmsGlobal = ReportUtils.round(dKmsGlobal, 2);
		    sKms = sKms + df.format(dKmsSum)+";"+df.format(dKmsSumOfTransfer)+";"+df.format(dKmsGlobal);
		    
		    dValueSum = ReportUtils.round(dValueSum, 2);
		    dValueSumOfTransfer = ReportUtils.round(dValueSumOfTransfer, 2);
		    Double dValueGlobal = dValueSum+dValueSumOfTransfer;
		    dValueGlobal = ReportUtils.round(dValueGlobal, 2);
		    sValue = sValue + df.format(dValueSum)+";"+df.format(dValueSumOfTransfer)+";"+df.format(dValueGlobal);

		    resultMap.put("lp", sLp);
		    resultMap.put("data_rozpoczecia", sStartDate);
		    resultMap.put("opisTrasy", sDescription);
		    resultMap.put("celWyjazdu", sGoal);
		    resultMap.put("liczbaKm", sKms);
		    resultMap.put("stawkaKm", sRate);
		    resultMap.put("wartosc", sValue);

		    return resultMap;  
		  
	  }
}
