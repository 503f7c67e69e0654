/*
 * Builds the data map for a periodic report of every vehicle that has confirmed entries between
 * the begin and end dates held in the activity context. getMap first selects the distinct
 * registration numbers of confirmed entries in that range. For each vehicle it then looks up the
 * owner, sums kilometres and value inside the range, and computes a running total from earlier
 * confirmed entries plus the carried-over amounts stored for the vehicle. Each output column is
 * one string with one semicolon-separated cell per vehicle, and the owner and numeric columns end
 * with a grand-total cell.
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

public class AllCarsPeriodicReport implements CarsReport {

	private static Logger logger = Logger.getLogger(AllCarsPeriodicReport.class);
	
	  /**
	   * Reference to the caller's parameters, read only inside getMap, so data_początkowa and
	   * data_koncowa must be present as strings by the time getMap is called.
	   */
	  private Map<String, Object> activityContext;
	  
	  public AllCarsPeriodicReport(Map<String, Object> activityContext) {
		    this.activityContext=activityContext;
	  }
	  
	  public String getDocClassName() {
		    return "Ewidencja okresowa wszystkich samochodów";
	  }
	  
	  // Doubles single quotes so the value can be placed inside an SQL string literal
	  private static String escapeSql(String value) {
		    // A null value stays null, and String.format then writes the text null into the query.
		    return value == null ? null : value.replace("'", "''");
	  }
	  
	  public Map<String, Object> getMap() {	    
		    // Formats sums with grouping and exactly two decimals using the default locale's
		    // symbols, so 1350.5 becomes 1,350.50 under an English locale.
		    DecimalFormat df = new DecimalFormat("#,##0.00");
		    Map<String, Object> resultMap=new HashMap<>();
		    
		    String sLp="";
		    String sRegisterNr="";
		    String sOwners="";
		    String sKms="";
		    String sValue="";
		    String sTotalKms="";
		    String sTotalValue="";

			// The plain and Total sums hold one vehicle's figures and are zeroed at the end of
			// each iteration, while the Global sums accumulate across all vehicles for the closing
			// cell.
			Double dKmsSum = 0D;
		    Double dValueSum = 0D;		    
		    Double dKmsSumGlobal = 0D;
		    Double dValueSumGlobal = 0D;
		    Double dTotalKmsSum = 0D;
		    Double dTotalValueSum = 0D;
		    Double dTotalKmsSumGlobal = 0D;
		    Double dTotalValueSumGlobal = 0D;
		    
		    String beginDate = (String) activityContext.get("data_początkowa");
		    String endDate = (String) activityContext.get("data_koncowa");
		    
		    resultMap.put("data", String.format("od %s do %s", beginDate, endDate));
		    // Both bounds are inclusive, and DISTINCT lists each registration number once however
		    // many entries it has, which fixes the order and count of the report rows.
		    String query = String.format("SELECT DISTINCT nr_rejestracyjny FROM pm_idx_pr_ewi_poj WHERE data >= '%s' and data <= '%s' and potwierdzenie = 'TAK'",
		    		escapeSql(beginDate),escapeSql(endDate));
		    logger.info("Query1 - all cars, month data: "+query);
		    
			SQLFinder finder=FinderFactory.getSQLFinder();
			SQLBuilder builder= new SQLBuilder(query);	
			
			builder.addScalar("nr_rejestracyjny",StandardBasicTypes.STRING);			
			List<Map<String, Object>> data=finder.find(builder);
	
			// Row numbers start at 1 and follow the order in which the distinct query returns the
			// vehicles.
			int i=1;
			for(Map<String,Object> record:data) {
				String sRegisterNrOneRecord = (String) record.get("nr_rejestracyjny");
				
				sLp= sLp+ i+ ";";
				sRegisterNr = sRegisterNr + sRegisterNrOneRecord +";";
				
			    query = String.format("SELECT nazwisko FROM pm_custom_pojazdy WHERE nr_rejestracyjny='%s'", escapeSql(sRegisterNrOneRecord));
			    logger.info("Query2 - all cars, month data: "+query);
				builder= new SQLBuilder(query);
				builder.addScalar("nazwisko",StandardBasicTypes.STRING);
				List<Map<String, Object>> ownerData=finder.find(builder);
				// Only the first matching vehicle row is used for the owner; with no row the cell
				// is filled with a fixed placeholder so the columns stay aligned.
				if(ownerData.isEmpty()) {
					sOwners = sOwners + "brak danych;";
				}
				else{
					UserService userService=ServiceFactory.getUserService();
					sOwners = sOwners + userService.getUser((String) ownerData.get(0).get("nazwisko"))
																.getFullName()+";";
					}
				
				query = String.format("SELECT ilosc_km, wartosc FROM pm_idx_pr_ewi_poj WHERE data >= '%s' and data <= '%s' and nr_rejestracyjny ='%s' and potwierdzenie = 'TAK'",
				    		escapeSql(beginDate), escapeSql(endDate), escapeSql(sRegisterNrOneRecord));
				logger.info("Query3 - all cars, month data: "+query);
				builder= new SQLBuilder(query);		
				builder.addScalar("ilosc_km",StandardBasicTypes.DOUBLE);			
				builder.addScalar("wartosc",StandardBasicTypes.DOUBLE);
				
				List<Map<String, Object>> in_data=finder.find(builder);
				// Each confirmed entry must have non-null ilosc_km and wartosc, because the Double
				// cast is unboxed for the addition and a null would throw.
				for(Map<String,Object> map:in_data) {
			    	dKmsSum += (Double)map.get("ilosc_km");
			    	dValueSum += (Double)map.get("wartosc");
			    }
				
				// Each vehicle's sum is rounded before it is added to the global sum, so the grand
				// total is the sum of the rounded per-vehicle cells.
				dKmsSum = ReportUtils.round(dKmsSum, 2);
				dValueSum = ReportUtils.round(dValueSum, 2);
				dKmsSumGlobal += dKmsSum;
				dValueSumGlobal += dValueSum;
				
				sKms = sKms + df.format(dKmsSum)+";";
				sValue = sValue + df.format(dValueSum)+";";
				
				// Selects all confirmed entries dated strictly before the period, which together
				// with the stored carry-over form the balance at the start of the period.
				query = String.format("SELECT ilosc_km, wartosc FROM pm_idx_pr_ewi_poj WHERE data <'%s' and nr_rejestracyjny ='%s' and potwierdzenie = 'TAK'",
				    		escapeSql(beginDate), escapeSql(sRegisterNrOneRecord));
				logger.info("Query4 - all cars, month data: "+query);
				builder= new SQLBuilder(query);		
				builder.addScalar("ilosc_km",StandardBasicTypes.DOUBLE);			
				builder.addScalar("wartosc",StandardBasicTypes.DOUBLE);
				
				in_data=finder.find(builder);
				for(Map<String,Object> map:in_data) {
					dTotalKmsSum += (Double)map.get("ilosc_km");
					dTotalValueSum += (Double)map.get("wartosc");
				}
				
			    // Adds the carried-over kilometres and value stored on the vehicle record; if
			    // several rows match, all of them are summed.
			    query = String.format("SELECT przeniesienie_km, przeniesienie_wartosc FROM pm_custom_pojazdy WHERE nr_rejestracyjny ='%s'",
				    		escapeSql(sRegisterNrOneRecord));
			    logger.info("Query5 - all cars, month data, przeniesienie before processes data: "+query);
			    builder= new SQLBuilder(query);		
			    builder.addScalar("przeniesienie_km",StandardBasicTypes.DOUBLE);			
			    builder.addScalar("przeniesienie_wartosc",StandardBasicTypes.DOUBLE);
				    
			    in_data=finder.find(builder);
			    for(Map<String,Object> map:in_data) {
			    	dTotalKmsSum += (Double)map.get("przeniesienie_km");
			    	dTotalValueSum += (Double)map.get("przeniesienie_wartosc");
				 }
			    
			    // The period sum is added last, so the total is earlier entries plus carry-over
			    // plus period, e.g. 1000 + 200 + 150.75 = 1350.75.
			    dTotalKmsSum += dKmsSum;
				dTotalKmsSum = ReportUtils.round(dTotalKmsSum, 2);
				dTotalValueSum += dValueSum;
				dTotalValueSum = ReportUtils.round(dTotalValueSum, 2);
				dTotalKmsSumGlobal += dTotalKmsSum;
				dTotalValueSumGlobal += dTotalValueSum;
				
				sTotalKms = sTotalKms + df.format(dTotalKmsSum)+";";
				sTotalValue = sTotalValue + df.format(dTotalValueSum)+";";

				// Without this reset, the next vehicle's sums would include the previous vehicle's
				// figures.
				dTotalKmsSum=dTotalValueSum=dValueSum=dKmsSum=0D;
				i++;
			}
			
			// The owner column gets a closing label cell that lines up with the grand totals
			// appended to the numeric columns; the lp and registration columns get no extra cell.
			sOwners = sOwners + "RAZEM:";
			
			dKmsSumGlobal = ReportUtils.round(dKmsSumGlobal, 2);
			sKms = sKms + df.format(dKmsSumGlobal);
			// dTotalKmsSum and dTotalValueSum are reused here to hold the rounded grand totals,
			// because the loop has already zeroed them.
			dTotalKmsSum = ReportUtils.round(dTotalKmsSumGlobal, 2);
			sTotalKms = sTotalKms + df.format(dTotalKmsSum);
			dValueSumGlobal = ReportUtils.round(dValueSumGlobal, 2);
			sValue = sValue + df.format(dValueSumGlobal);
			dTotalValueSum = ReportUtils.round(dTotalValueSumGlobal, 2);
			sTotalValue = sTotalValue + df.format(dTotalValueSum);

		    resultMap.put("lp", sLp);
		    resultMap.put("nr_rejestracyjny", sRegisterNr);
		    resultMap.put("nazwisko", sOwners);
		    resultMap.put("liczbaKm", sKms);
		    resultMap.put("wartosc", sValue);
		    resultMap.put("razemKm", sTotalKms);
		    resultMap.put("razemWartosc", sTotalValue);
		    
		    return resultMap;
	  }
}
