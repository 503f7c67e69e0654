/*
 * Prepares a new verification process: it loads the requirement rows of four kinds from
 * pm_ch_zakres_wymagan into three parallel semicolon-joined context lists, assigns an
 * identification number and saves the context back. GenerateQuestionnaire later splits and
 * regroups these lists, so every position must refer to the same row in all three. Kinds are
 * appended in a fixed order after whatever the context already holds.
 */
package com.valdador.pwfl.client.processes.kwsc;

import com.valdador.pwfl.database.sequence.SequenceUtils;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;
import org.hibernate.type.StandardBasicTypes;

public class GetInitData {
    private static Logger log = Logger.getLogger(GetInitData.class);

    public static void execute(AppParameter s_processid, AppParameter s_activityid) {
        String sProcessId = (String)s_processid.the_value;
        String sActivityId = (String)s_activityid.the_value;
        log.info("processid: " + sProcessId + ", activityid: " + sActivityId);
        
        ProcessService processService = ServiceFactory.getProcessService();

        Map<String, Object> processContextMap = processService.getProcessContext(sProcessId);

        log.debug("Pobieram liste pytan do tabeli weryfikacji");
        // Call order matters: each call appends after the previous kind, so index positions in
        // zakres_wymagan, rodzaj_wymagania and klucz keep pointing at the same row.
        addTypeOfRequirementsToMap(processContextMap, "ikea");
        addTypeOfRequirementsToMap(processContextMap,"bhp");
        addTypeOfRequirementsToMap(processContextMap,"ochrona przeciwpożarowa");
        addTypeOfRequirementsToMap(processContextMap,"ochrona środowiska");
        log.debug("Lista pytan pobrana: " + processContextMap.get("zakres_wymagan"));

        String identityNr = getNewIdentityNr();
        processContextMap.put("nr_identyfikacyjny", identityNr);
        log.info("Nadano nr_identyfikacyjny: " + identityNr);
        
        // The context is written back in one call, after all four kinds and the number are in the
        // map.
        processService.setProcessContext(sProcessId, processContextMap);
        log.info("GetInitData finished successful");
        
    }

    /**
     * Builds CH-<yy><MM>-<NNNN> from one Date, so year and month always agree. A separate sequence
     * is used per two-digit year. A sequence value of 7 gives 0007 as the last part; values above
     * 9999 print all their digits, since "0000" only sets a minimum width.
     */
    private static String getNewIdentityNr() {
        SimpleDateFormat sdf = new SimpleDateFormat("MM");
        Date date = new Date();
        String sMonth = sdf.format(date);

        sdf = new SimpleDateFormat("yy");
        String sYear = sdf.format(date);

        log.debug("Pobieram nowy numer identyfikacji (rok: " + sYear + ")");
        long lNr = SequenceUtils.nextValue("seq_ch_numer" + sYear);
        DecimalFormat df = new DecimalFormat("0000");
        return String.format("CH-%s%s-%s",sYear, sMonth, df.format(lNr));
    }

    /**
     * Runs one query for the given kind and appends, for each returned row, its scope, the kind
     * name and a key mark. The mark is "*" when pozycja_kluczowa equals tak ignoring case, and an
     * empty string for any other or null value.
     */
    private static void addTypeOfRequirementsToMap(Map<String, Object> processContextMap, String sRequirement) {
        List<String> rangeList = new ArrayList<String>();
        List<String> typeList = new ArrayList<String>();
        List<String> keyList = new ArrayList<String>();

        log.info("Pobieranie danych z tabeli: pm_ch_zakres_wymagan (rodzaj_wymagan="+sRequirement+")");
        String sQuery =
            String.format(
                "SELECT * FROM pm_ch_zakres_wymagan WHERE rodzaj_wymagan='%s'",
                sRequirement
            );


        SQLFinder finder = FinderFactory.getSQLFinder();
        SQLBuilder builder = new SQLBuilder(sQuery);
        // Only these two scalar columns are read from each row, even though the query selects all
        // columns.
        builder.addScalar("pozycja_kluczowa", StandardBasicTypes.STRING);
        builder.addScalar("zakres_wymagan", StandardBasicTypes.STRING);
        List<Map<String, Object>> data = finder.find(builder);

        for (Map<String, Object> record : data) {
            rangeList.add((String) record.get("zakres_wymagan"));
            typeList.add(sRequirement);
            String sTmpKey = (String) record.get("pozycja_kluczowa");
            if(sTmpKey != null &&  sTmpKey.compareToIgnoreCase("tak") == 0 ){
            	sTmpKey = "*";
            }
            else{
            	sTmpKey = "";
            }
            keyList.add(sTmpKey);
        }

        // The choice between appending and starting fresh depends only on zakres_wymagan. When it
        // is non-empty, the other two keys are appended to as well and should already be present,
        // or the text "null" is prefixed. A kind with no rows still adds a separator, giving one
        // empty entry in each list.
        String rangeBefore = (String) processContextMap.get("zakres_wymagan");
        if ((rangeBefore != null) && (!(rangeBefore.isEmpty()))) {
            processContextMap.put(
                "zakres_wymagan",
                processContextMap.get("zakres_wymagan") + ";" + StringUtils.join(rangeList, ";")
            );
            processContextMap.put(
            	"rodzaj_wymagania",
            	processContextMap.get("rodzaj_wymagania") + ";" + StringUtils.join(typeList, ";")
            );
            processContextMap.put(
            	"klucz",
                processContextMap.get("klucz") + ";" + StringUtils.join(keyList, ";")
            );
        }
        else {
            processContextMap.put("zakres_wymagan", StringUtils.join(rangeList, ";"));
            processContextMap.put("rodzaj_wymagania", StringUtils.join(typeList, ";"));
            processContextMap.put("klucz", StringUtils.join(keyList, ";"));
        }

    }

}
