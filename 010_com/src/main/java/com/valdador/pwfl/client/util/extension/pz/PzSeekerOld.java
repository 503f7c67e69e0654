/*
 * Looks up PZ documents for a workflow process. getPZ turns the configured search criteria and the
 * process parameters into a map from document class indexes to accepted values, counts the
 * conditions, and passes all of it to PZTools.getFromDocClass along with the paging, sorting,
 * filtering and grouping arguments. Before that, getNewSupplierNumber looks up the supplier number
 * from the process parameters in a mapping table, and when an original and a new number differ the
 * supplier criterion is widened to accept both. getIndexByNameInDocClass2 resolves index names
 * against the loaded document class. Only a location of type docclass is searched; any other
 * location gives null.
 */
package com.valdador.pwfl.client.util.extension.pz;

import com.talrarex.PZ.util.Configuration;
import com.talrarex.PZ.util.FileConfig;
import com.talrarex.PZ.util.FileConfigHolder;
import com.talrarex.PZ.util.PZTools;
import com.talrarex.PZ.util.form.pzdownloader.PZDownloader;
import com.talrarex.PZ.util.objects.PZResultSet;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.mail.search.SearchException;

import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.hibernate.type.StandardBasicTypes;

/**
 * Implements PZDownloader, so the PZ module calls getPZ. The class keeps no state besides its
 * logger, so each call works only on its arguments and on its own copies of the criteria maps.
 */
public class PzSeekerOld implements PZDownloader {

    private Logger logger = Logger.getLogger(PzSeekerOld.class);

    /**
     * One call handles either attached or not-attached documents, as bAttached says, and criteria
     * of the other kind are skipped. processParams must hold nr_dostawcy and every variable named
     * by a variable-type criterion, or the call ends with an exception.
     */
    @Override
    public PZResultSet getPZ(boolean bAttached,
                             Configuration configuration,
                             Map<String, String> processParams,
                             int iOffset,
                             int iLimit,
                             String sortBy,
                             String sortDir,
                             String[] filterIdsTab,
                             String[] filterTypesTab,
                             String[] filterFromsTab,
                             String[] filterTosTab,
                             String[] attachedKeysTab,
                             String groupValue) throws Exception {
    	
        PZResultSet finalPZ = null;
        // Used for both the module start time and dateTo, so both must follow this pattern; dateTo
        // may also be a date alone, which is handled further down.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        //pobierz info o lokalizacji danych
        Map<String, String> location = configuration.getLocation();

        //pobierz wszystkie kryteria wystukiwania dokumentów
        List<Map<String, String>> oldSearchCriteria = configuration.getSearchCriteria();
        // Each criteria map is copied because the supplier step below rewrites the type and value
        // of one of them; the copies keep those edits local to this call.
        List<Map<String, String>> searchCriteria = new ArrayList<Map<String, String>>(); //a tu kopia

        for(Map<String, String> m : oldSearchCriteria)
        	searchCriteria.add(new HashMap<String, String>(m));

        //pobierz indeksy, dla których mają być zwrócone informacje
        List<String> forResults = configuration.getForResults();
        // Fixed, variable, datefrom, dateto and owner criteria each add one; result-only indexes
        // added later do not. The total goes to PZTools with the index map.
        int iNoOfConditions = 0; //liczba wszystkich warunków, po spełnieniu których zostanie zwrócona lista z PZ

        //sprawdź co do co ma być przeszukiwane, czy puste repozytorium, czy
        //klasa dokumentów
        String locationType = location.get("type");

        String groupBy = "";
        String groupDir = "";
        if(bAttached)
        {
        	groupBy = configuration.getGroupAttachedBy();
            groupDir = configuration.getGroupAttachedDirection();
        }
        else
        {
        	groupBy = configuration.getGroupNotAttachedBy();
        	groupDir = configuration.getGroupNotAttachedDirection();
        }

        // Only the part before the first semicolon is used, so a parameter "123;456" gives "123".
        String nr_dostawcy = processParams.get("nr_dostawcy").split(";")[0];
        logger.info("Numer dostawcy: "+ nr_dostawcy);
        // The lookup always returns a two-element array; both elements stay null when no mapping
        // row matches, and then the branches below change nothing.
        Object[] supplierMapping = getNewSupplierNumber(nr_dostawcy);
        if(supplierMapping!=null && supplierMapping.length>1){
			String org_suppnumber = (String) supplierMapping[0];
			String new_suppnumber = (String) supplierMapping[1];

			// If the table holds an original number, it replaces the one from the process, so a
			// process that carries the new number is still searched by the original one.
			if(org_suppnumber!=null && org_suppnumber.length()>0)
				nr_dostawcy = new String(org_suppnumber);

			logger.info("Zmapowany numer dostawcy: "+ new_suppnumber);

			// Example: nr_dostawcy 123 with a mapped row 123 → 456 turns the first criterion
			// mapped to Numer dostawcy into fixedsemicolonsplit with value "123;456". The fixed
			// branch below then splits it into two accepted values. Only the first such criterion
			// changes, because of the break, and every criterion needs a mapping key for this
			// comparison.
			if(new_suppnumber!=null && new_suppnumber.length()>0 && !new_suppnumber.equalsIgnoreCase(nr_dostawcy)){
		        for(Map<String, String> oneCriteria : searchCriteria){
		        	String indexName = oneCriteria.get("mapping");
		        	if(indexName.equalsIgnoreCase("Numer dostawcy"))
		        	{
		        		oneCriteria.put("type", "fixedsemicolonsplit");
		        		oneCriteria.put("value",  nr_dostawcy+";"+new_suppnumber);
		        		break;
		        	}
		        }

			}
		}
        
        // Any other type, including a missing one, skips the search, so the method returns null.
        if(locationType!=null && locationType.equalsIgnoreCase("docclass")) //jeśli przeszukiwane są klasy dokumentów
        {
            //pobierz nazwę przeszukiwanej klasy dokumentów
            String docClassName = location.get("name");

            //pobierz usługę zarządzania klasami dokumentów
            DocumentClassService docClassService = ServiceFactory.getDocumentClassService();

            DocumentClass docClass = docClassService.getDocumentClass(docClassName, new String[] {"indexes"});
            if(docClass==null)
                throw new SearchException("W systemie nie istnieje klasa dokumentów o nazwie "+docClassName+".");

            String docClassId = docClass.getId().toString();
            logger.info("Wyszukiwanie w klasie dokumentow "+docClassName+" o id "+docClassId);

            //gdzieś zapisz indesky wraz z wartościami, które mają przDokeane mieć na sobie (bądź bez)
            //czyli potrzebna jest mapa, która pod kluczem indeksem ma wartości
            HashMap<Object,String[]> hmIndecies = new HashMap<Object,String[]>();

            // Empty strings mean there is no owner or date bound. Owner, datefrom and dateto
            // criteria overwrite them, and a later criterion of the same type replaces an earlier
            // one while still adding to the count.
            String userName = "";
            String dateFrom = "";
            String dateTo = "";

            for(Map<String, String> oneCriteria : searchCriteria) //dla kazdego kryterium wyszukiwania
            {
                //pobierz informację o tym, czydotyczy załączników czy nie
                String attachedCriteria = oneCriteria.get("attached");

                //zmapuj string na wartość boolowską
                boolean bAttachedCriteria = Boolean.parseBoolean(attachedCriteria);

                // A criterion without an attached key parses as false, so it applies only to
                // not-attached searches.
                if(bAttachedCriteria==bAttached) //jeśli powyższe spełnione, to warunek (kryterium) dotyczy zapytania
                {
                    String[] indexValues = null;

                    //pobierz typ
                    String searchType = oneCriteria.get("type");
                    // Example: value "A,B" with fixedcomasplit gives {"A","B"}. A missing value
                    // becomes "", which gives one empty value. String.split drops trailing empty
                    // parts, so "A,B," also gives two values.
                    if(searchType.equalsIgnoreCase("fixed") || searchType.equalsIgnoreCase("fixedcomasplit") || searchType.equalsIgnoreCase("fixedsemicolonsplit"))
                    { //jeśli fixed, to wyciagnij wartość i zanieś do taba
                        String indexValue = oneCriteria.get("value");
                        if(indexValue==null) indexValue = "";

                        if(searchType.equalsIgnoreCase("fixed"))
                            indexValues = new String[] {indexValue};
                        else if(searchType.equalsIgnoreCase("fixedcomasplit"))
                            indexValues = indexValue.split(",");
                        else if(searchType.equalsIgnoreCase("fixedsemicolonsplit"))
                            indexValues = indexValue.split(";");

                        //zapisz pod kluczem obiektem indeksu (kryterium) jego wartości
                        String mappingName = oneCriteria.get("mapping");
                        // fileid is stored under a plain String key instead of an index object, so
                        // the map mixes String and DocumentClassIndex keys. A second criterion on
                        // the same index replaces the earlier values.
                        if(mappingName.equalsIgnoreCase("fileid"))
                            hmIndecies.put("fileid", indexValues);
                        else
                        {
                            DocumentClassIndex oneIndex = getIndexByNameInDocClass2(mappingName, docClass);
                            if(oneIndex==null)
                                throw new SearchException("W systemie nie istnieje indeks o nazwie "+mappingName+" w klasie dokumentów o nazwie "+docClassName+".");

                            hmIndecies.put(oneIndex, indexValues);
                        }
                        iNoOfConditions++; //zwiększłam liczbę sprawdzanych warunków (czyli liczbę zwaliderowanych indeksów oraz dat
                    }
                    else if(searchType.equalsIgnoreCase("variable") || searchType.equalsIgnoreCase("variablecomasplit") || searchType.equalsIgnoreCase("variablesemicolonsplit"))
                    {
                        String indexValue = "";

                        //pobierz nazwę zmiennej, na której ma bazować wyszukanie danych
                        String processVariable = oneCriteria.get("value");

                        //pobierz z mapy parametrów procesu wartość wyszukiwanej zmiennej
                        indexValue = processParams.get(processVariable);


                        // Unlike a fixed criterion, a variable criterion cannot fall back to an
                        // empty value.
                        if(indexValue == null) throw new SearchException("Nie pobrano wszystkich wymaganych zmiennych z procesu.");

                        iNoOfConditions++;

                        if(searchType.equalsIgnoreCase("variable"))
                            indexValues = new String[] {indexValue};
                        else if(searchType.equalsIgnoreCase("variablecomasplit"))
                            indexValues = indexValue.split(",");
                        else if(searchType.equalsIgnoreCase("variablesemicolonsplit"))
                            indexValues = indexValue.split(";");

                        //zapisz pod kluczem obiektem indeksu (kryterium) jego wartości
                        String mappingName = oneCriteria.get("mapping");
                        if(mappingName.equalsIgnoreCase("fileid"))
                            hmIndecies.put("fileid", indexValues);
                        else
                        {
                            DocumentClassIndex oneIndex = getIndexByNameInDocClass2(mappingName, docClass);
                            if(oneIndex==null)
                                throw new SearchException("W systemie nie istnieje indeks o nazwie "+mappingName+" w klasie dokumentów o nazwie "+docClassName+".");

                            hmIndecies.put(oneIndex, indexValues);
                        }
                    }
                    else if(searchType.equalsIgnoreCase("datefrom"))
                    {
                        //wyciagnij wartość
                        dateFrom = oneCriteria.get("value");

                        iNoOfConditions++;
                    }
                    else if(searchType.equalsIgnoreCase("dateto"))
                    {
                        //wyciagnij wartość
                        dateTo = oneCriteria.get("value");

                        iNoOfConditions++;
                    }
                    else if(searchType.equalsIgnoreCase("owner"))
                    {
                        //wyciagnij wartość
                        userName = oneCriteria.get("value");

                        iNoOfConditions++;
                    }
                    else
                        throw new SearchException("Nieznany typ kryterium wyszukiwania PZ ("+searchType+").");
                }
            }

            //przejdź po wszystkich wynikach, które mają być zwarócone i sprawdź czy już są w mapie indecies, jeśli nie to dopisz
            for(String oneForResult : forResults)
            {
                // Every index wanted in the result must exist in the class, even when no criterion
                // uses it.
                DocumentClassIndex oneIndex = getIndexByNameInDocClass2(oneForResult, docClass);
                if(oneIndex==null)
                    throw new SearchException("W systemie nie istnieje indeks o nazwie "+oneForResult+" w klasie dokumentów o nazwie "+docClassName+".");

                // Result-only indexes get a single empty value so they travel in the same map
                // without replacing values set by a criterion.
                if(!hmIndecies.containsKey(oneIndex))
                {
                    hmIndecies.put(oneIndex, new String[] {""});
                }
            }

            // The configuration path comes from the Shark property PZ_CONF, with a fixed file path
            // as fallback. The loaded FileConfig supplies the module start time and is also passed
            // on to PZTools.
            String configPath = Shark.getInstance().getProperties().getProperty("PZ_CONF", "/home/user/workspace/project/src/main/webapp/pzmodule/conf/PZModuleConfig_OF.xml");
            FileConfig fileConfig = FileConfigHolder.getInstance().get(configPath);

            // An upper date bound later than the module start time is cut back to that start time,
            // so the search never reaches past it. dateFrom is never changed. A start time that
            // does not match the pattern makes parse throw out of getPZ.
            if(!dateTo.equalsIgnoreCase("")){
                Date dModuleStartDate = sdf.parse(fileConfig.getModuleStartTime());

                Date dDateTo = null;

                try{
                    dDateTo  = sdf.parse(dateTo);
                }
                catch(ParseException e){
                    // A date without a time (yyyy-MM-dd) gets midnight appended; if that parse
                    // also fails, the ParseException leaves the method.
                    dDateTo  = sdf.parse(dateTo+" 00:00:00");
                }

                if(dDateTo.after(dModuleStartDate)){
                    dateTo = fileConfig.getModuleStartTime();
                }

            }
            // PZTools does the actual lookup; the paging, sort, filter and group arguments pass
            // through unchanged.
            finalPZ = PZTools.getFromDocClass(bAttached, hmIndecies, docClassName, docClassId, userName, dateFrom, dateTo, iOffset,iLimit, groupBy, groupDir, sortBy, sortDir, filterIdsTab, filterTypesTab, filterFromsTab, filterTosTab, attachedKeysTab, groupValue, iNoOfConditions, fileConfig);

        }


        return finalPZ;
    }

    /**
     * Queries the supplier mapping table for a row whose original or new number equals the given
     * one. Returns {org_nr, nowy_nr} of the first row, or two nulls when no row matches. The query
     * has no ORDER BY, so with several matching rows the database decides which one comes first.
     */
    public static Object[] getNewSupplierNumber(String number) {
		Object[] results = new Object[2];
		//podwojone apostrofy, aby wartość nie zmieniła treści zapytania
		String escapedNumber = number == null ? null : number.replace("'", "''");
		String query = String.format(
				"SELECT distinct org_nr, nowy_nr FROM pm_cust_mapkontrah WHERE org_nr='%s' OR nowy_nr='%s'", escapedNumber, escapedNumber);

		SQLFinder sqlFinder = FinderFactory.getSQLFinder();
        SQLBuilder sqlBuilder = new SQLBuilder(query);
        // Both columns are declared as string scalars, so each row maps the column names to String
        // values, which getPZ casts to String.
        sqlBuilder.addScalar("org_nr", StandardBasicTypes.STRING);
        sqlBuilder.addScalar("nowy_nr", StandardBasicTypes.STRING);
        List<Map<String, Object>> data = sqlFinder.find(sqlBuilder);
        if (data.size() > 0) {
        	results[0] = data.get(0).get("org_nr");
            results[1] = data.get(0).get("nowy_nr");
        }

        return results;
	}

    /**
     * A linear search with an exact, case-sensitive name match. Null tells callers the name is
     * unknown, and they turn it into a SearchException.
     */
    private static DocumentClassIndex getIndexByNameInDocClass2(String indexName, DocumentClass docClass)
    {
    	for(DocumentClassIndex index : docClass.getIndexes())
    		if(index.getName().equals(indexName))
    			return index;

    	return null;

    }

}
