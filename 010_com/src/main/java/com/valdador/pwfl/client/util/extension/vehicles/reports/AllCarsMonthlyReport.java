/*
 * Builds the data for a monthly register of all cars that have confirmed trip records in a chosen
 * month. getMap takes the year and month name from the activity context and lists each distinct
 * registration number with confirmed rows in that month. For each car it looks up the owner, sums
 * this month's kilometres and value, and adds earlier confirmed months plus the transferred
 * starting values to get running totals. Each column is returned as one semicolon-separated string
 * with one entry per car, the numeric columns ending with an extra grand-total entry. The per-car
 * sums live outside the loop and are cleared after each car.
 */
package com.valdador.pwfl.client.util.extension.vehicles.reports;

import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.type.StandardBasicTypes;

public class AllCarsMonthlyReport implements CarsReport{

	private static Logger logger = Logger.getLogger(AllCarsMonthlyReport.class);
	
    /**
     * Supplies rok as a Long and miesiac as a month name that is looked up in ReportUtils.MONTHS.
     */
    private Map<String, Object> activityContext;

    public AllCarsMonthlyReport(Map<String, Object> activityContext) {
		this.activityContext = activityContext;
	}
    
    @Override
	public String getDocClassName() {
		// Display name of the document class this report produces.
		return "Ewidencja miesięczna wszystkich samochodów";
	}
	
    @Override
	public Map<String, Object> getMap() {

        Double dKmsSum = 0.0;
        Double dValueSum = 0.0;
        Double dKmsSumGlobal = 0.0;
        Double dValueSumGlobal = 0.0;

        Double dTotalKmsSum = 0.0;
        Double dTotalValueSum = 0.0;
        Double dTotalKmsSumGlobal = 0.0;
        Double dTotalValueSumGlobal = 0.0;

        DecimalFormat df = new DecimalFormat("#,##0.00");
		Map<String, Object> resultMap = new HashMap<String, Object>();

        String sLp = "";
        String sRegisterNr = "";
        String sOwners = "";
        String sKms = "";
        String sValue = "";
        String sTotalKms = "";
        String sTotalValue = "";
        
        Long lYear = (Long) this.activityContext.get("rok");
		String sMonthName = ( (String) activityContext.get("miesiac") ).toUpperCase();

        // The month's position in ReportUtils.MONTHS plus one, padded to two digits: the fourth
        // entry gives 04, and a name not in the list gives indexOf -1 and so 00.
        String sMonthNr = 
                    String.format("%02d", 
                            (Arrays.asList(ReportUtils.MONTHS).indexOf( (String)activityContext.get("miesiac") ) + 1) );
        
		String sYearMonth = lYear + "-" + sMonthNr;
		resultMap.put("data", String.format("%s %d", sMonthName, lYear));
		
		// dataQuery is passed as a format argument, not as format text, so its %% reaches SQL
		// doubled; two LIKE wildcards match the same as one, selecting every date that starts with
		// year-month-.
		String dataQuery = lYear + "-" + sMonthNr + "-%%";
        // Only rows confirmed with TAK count, and DISTINCT yields one entry per car however many
        // trips it has.
        String query = 
                String.format("SELECT DISTINCT nr_rejestracyjny "
                        + "FROM pm_idx_pr_ewi_poj "
                        + "WHERE data LIKE '%s' and potwierdzenie = 'TAK'", dataQuery);
        logger.info("Query1 - all cars, month data: " + query);
        
        SQLFinder finder = FinderFactory.getSQLFinder();
        SQLBuilder builder = new SQLBuilder(query);
        builder.addScalar("nr_rejestracyjny", StandardBasicTypes.STRING);
        List<Map<String, Object>> data = finder.find(builder);

        // i is the running position shown in the lp column, starting at 1.
        int i = 1;
        for (Map<String, Object> firstQueryRecord : data) {
            
            String sRegisterNrOneRecord = (String)firstQueryRecord.get("nr_rejestracyjny");
            
            // Lp. - loop number
            sLp += (i) + ";";
            
            // Nr Rejestracyjny (Car registration number)
            sRegisterNr += sRegisterNrOneRecord + ";";
            
            // Nazwisko/Nazwa (owner's full name)
            query = "SELECT nazwisko FROM pm_custom_pojazdy WHERE nr_rejestracyjny = :nr_rej";
            logger.info("Query2 - all cars, month data: " + query + " [" + sRegisterNrOneRecord + "]");
            
            builder = new SQLBuilder(query);
            builder.setParameter("nr_rej", sRegisterNrOneRecord);
            builder.addScalar("nazwisko", StandardBasicTypes.STRING);
            List<Map<String, Object>> ownerData = finder.find(builder);
            // A car missing from pm_custom_pojazdy still gets an owner entry, brak danych, so each
            // column keeps one entry per car.
            if ( ownerData.isEmpty() ) {
                sOwners += "brak danych" + ";";
            } else {
            	UserService userService = ServiceFactory.getUserService();
            	// The stored nazwisko is passed to getUser as the user identifier, and the text
            	// shown is that user's full name.
            	sOwners += userService.getUser( (String)ownerData.get(0).get("nazwisko"), new String[]{} ).getFullName()+";";
            }
            
            query = String.format("SELECT ilosc_km, wartosc "
                    + "FROM pm_idx_pr_ewi_poj "
                    + "WHERE data LIKE '%s' and nr_rejestracyjny = :nr_rej and potwierdzenie = 'TAK'",
                    dataQuery);
            logger.info("Query3 - all cars, month data: " + query + " [" + sRegisterNrOneRecord + "]");
            
            builder = new SQLBuilder(query);
            builder.setParameter("nr_rej", sRegisterNrOneRecord);
            builder.addScalar("ilosc_km", StandardBasicTypes.DOUBLE);
            builder.addScalar("wartosc", StandardBasicTypes.DOUBLE);
            List<Map<String, Object>> recordsMonth = finder.find(builder);
            
            // ilosc km dla pracownika
            for (Map<String, Object> recordMonth : recordsMonth) {
                dKmsSum += (double)recordMonth.get("ilosc_km");
                dValueSum = dValueSum + (double)recordMonth.get("wartosc");
            }
            // Each car's sums are rounded before being added to the month totals, so the grand
            // total is a sum of rounded figures.
            dKmsSum = ReportUtils.round(dKmsSum, 2);
            dValueSum = ReportUtils.round(dValueSum, 2);
            
            // sumaryczna ilosc km w miesiacu - caly raport
            dKmsSumGlobal += dKmsSum;
            dValueSumGlobal += dValueSum;
            // DecimalFormat #,##0.00 always prints two decimals with grouping, e.g. 1234.5 as
            // 1,234.50 in an English locale.
            sKms += df.format(dKmsSum) + ";";
            sValue += df.format(dValueSum) + ";";

            // second temporary sum for earlier months
            query = String.format("SELECT ilosc_km, wartosc "
                    + "FROM pm_idx_pr_ewi_poj "
                    + "WHERE data <'%s' and nr_rejestracyjny = :nr_rej and potwierdzenie = 'TAK'",
                    sYearMonth);
            // The comparison is on text: any date inside the chosen month, such as YYYY-MM-15,
            // sorts above YYYY-MM because it extends that prefix, so data < year-month keeps only
            // earlier months.
            logger.info("Query4 - all cars, month data: " + query + " [" + sRegisterNrOneRecord + "]");
            
            builder = new SQLBuilder(query);
            builder.setParameter("nr_rej", sRegisterNrOneRecord);
            builder.addScalar("ilosc_km", StandardBasicTypes.DOUBLE);
            builder.addScalar("wartosc", StandardBasicTypes.DOUBLE);
            List<Map<String, Object>> recordsEarlierMonthsTemp = finder.find(builder);
            
            // ilosc km dla wczesniejszych miesiecy - dla pracownika
            
            for (Map<String, Object> recordEarlierMonthsTemp : recordsEarlierMonthsTemp) {
                dTotalKmsSum += (double)recordEarlierMonthsTemp.get("ilosc_km");
                dTotalValueSum = dTotalValueSum + (double)recordEarlierMonthsTemp.get("wartosc");
            }
            
            // transferred values from the vehicles table
            query = "SELECT przeniesienie_km, przeniesienie_wartosc "
                                + "FROM pm_custom_pojazdy "
                                + "WHERE nr_rejestracyjny = :nr_rej";
            logger.info("Query5 - all cars, month data, przeniesienie before processes data: " + query + " [" + sRegisterNrOneRecord + "]");
            
            builder = new SQLBuilder(query);
            builder.setParameter("nr_rej", sRegisterNrOneRecord);
            builder.addScalar("przeniesienie_km", StandardBasicTypes.DOUBLE);
            builder.addScalar("przeniesienie_wartosc", StandardBasicTypes.DOUBLE);
            List<Map<String, Object>> recordsConstantData = finder.find(builder);
            // Transferred kilometres and value are starting amounts stored with the vehicle; they
            // feed the running total, not the monthly column.
            for (Map<String, Object> recordConstantData : recordsConstantData) {
                dTotalKmsSum += (double)recordConstantData.get("przeniesienie_km");
                dTotalValueSum = dTotalValueSum + (double)recordConstantData.get("przeniesienie_wartosc");
            }
            
            // add this month records
            dTotalKmsSum += dKmsSum; 
            // Running total = earlier months + transfer + this month, e.g. 1,000 earlier, 500
            // transferred and 120 now give 1,620.00.
            dTotalKmsSum = ReportUtils.round(dTotalKmsSum, 2);
            dTotalValueSum = dTotalValueSum + dValueSum;
            dTotalValueSum = ReportUtils.round(dTotalValueSum, 2);
            
            dTotalKmsSumGlobal += dTotalKmsSum; 
            dTotalValueSumGlobal += dTotalValueSum;

            sTotalKms += df.format(dTotalKmsSum) + ";";
            sTotalValue += df.format(dTotalValueSum) + ";";
            
            // All four per-car sums must be reset here because they are declared outside the loop;
            // without it each car would include the previous cars' figures.
            dKmsSum =   dValueSum = 
            dTotalKmsSum =   dTotalValueSum = 0.0;
            
            i++;
        }
        // The owner column ends with a RAZEM: label so that it lines up with the grand totals
        // appended below.
        sOwners += "RAZEM:";
        
        dKmsSumGlobal = ReportUtils.round(dKmsSumGlobal, 2);
        // The grand total is appended without a trailing semicolon, so each numeric column has one
        // more entry than lp and nr_rejestracyjny.
        sKms += df.format(dKmsSumGlobal);
        
        // overall km including earlier months and transfers (total km)
        dTotalKmsSumGlobal = ReportUtils.round(dTotalKmsSumGlobal, 2);
        sTotalKms += df.format(dTotalKmsSumGlobal);
        
        // global value from monthly records (total amount)
        dValueSumGlobal = ReportUtils.round(dValueSumGlobal, 2);
        sValue += df.format(dValueSumGlobal);
        
        // overall value including earlier months and transfers (total value)
        dTotalValueSumGlobal = ReportUtils.round(dTotalValueSumGlobal, 2);
        sTotalValue += df.format(dTotalValueSumGlobal);
        
        // Example with two cars: lp is 1;2; and liczbaKm is 10.00;20.00;30.00, the last entry
        // being the total.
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
