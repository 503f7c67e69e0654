/*
 * Finds documents for a PZ search. getPZ hands the request to seek, which turns the configured
 * search criteria into arrays of index values and passes them to PZTools.getFromDocClass for one
 * document class. Before that, seek looks up the process's supplier number through
 * getNewSupplierNumber. When a different mapped number exists, it widens the supplier criterion so
 * it matches both numbers. Criteria are copied from the configuration first, so these edits stay
 * local to one call, and any location not of type docclass yields null.
 */
package com.valdador.pwfl.client.util.extension.pz;

import com.talrarex.PZ.util.Configuration;
import com.talrarex.PZ.util.FileConfig;
import com.talrarex.PZ.util.FileConfigHolder;
import com.talrarex.PZ.util.PZTools;
import com.talrarex.PZ.util.exception.SearchException;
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

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.hibernate.type.StandardBasicTypes;

public class PzSeeker implements PZDownloader {
	public static Logger log = Logger.getLogger(PzSeeker.class);

	/**
	 * Logs the request and delegates to seek. On any exception it logs the message and rethrows
	 * the same exception unchanged.
	 */
	@Override
	public PZResultSet getPZ(boolean bAttached, Configuration conf, Map<String, String> processParams, int iOffset, int iLimit, String sortBy, String sortDir, String[] filterIdsTab,
	      String[] filterTypesTab, String[] filterFromsTab, String[] filterTosTab, String[] attachedKeysTab, String groupValue) throws Exception {
		log.info("Wyszukiwanie za pomoca klasy PZSeeker");
		log.info("bAttached:" + bAttached + ",attachedKeysTab:" + attachedKeysTab);
		log.info("processParams:" + processParams.toString());
		try {
			return seek(conf, bAttached, processParams, iOffset, iLimit, sortBy, sortDir, filterIdsTab, filterTypesTab, filterFromsTab, filterTosTab, attachedKeysTab,
			      groupValue);
		}
		catch (Exception e) {
			log.error(e.getMessage(), e);
			throw e;
		}

	}

	private PZResultSet seek(Configuration configuration, boolean bAttached, Map<String, String> processParams, int iOffset, int iLimit, String sortBy, String sortDir,
	      String[] filterIdsTab, String[] filterTypesTab, String[] filterFromsTab, String[] filterTosTab, String[] attachedKeysTab, String groupValue) throws SearchException, Exception {
		log.info("Wyszukiwanie za pomoca klasy PZSeeker");
		log.info("bAttached:" + bAttached + ",attachedKeysTab:" + attachedKeysTab);
		log.info("processParams:" + processParams.toString());

		PZResultSet finalPZ = null;
		// The same pattern parses both the caller's dateTo and the module start time from the file
		// config, so the two are compared to the second.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Map<String, String> location = configuration.getLocation();
		List<Map<String, String>> oldSearchCriteria = configuration.getSearchCriteria();

		// Each criterion map is copied so that the supplier rewrite below changes only these
		// copies, not the maps held by configuration.
		List<Map<String, String>> searchCriteria = new ArrayList<Map<String, String>>();
		for (Map<String, String> m : oldSearchCriteria) {
			searchCriteria.add(new HashMap(m));
		}

		List<String> forResults = configuration.getForResults();

		int iNoOfConditions = 0;
		String locationType = location.get("type");

		String groupBy = "";
		String groupDir = "";
		//Pobranie domyslnego grupowania z pliku konfiguracyjnego
		if (bAttached) {
			groupBy = configuration.getGroupAttachedBy();
			groupDir = configuration.getGroupAttachedDirection();
		}
		else {
			groupBy = configuration.getGroupNotAttachedBy();
			groupDir = configuration.getGroupNotAttachedDirection();
		}

		String nr_dostawcy = processParams.get("nr_dostawcy");
		log.info("Numer dostawcy: " + nr_dostawcy);
		// getNewSupplierNumber always returns a two-element array. Both elements are null when no
		// mapping row exists, which makes the checks below skip the rewrite.
		Object[] supplierMapping = getNewSupplierNumber(nr_dostawcy);

		if (supplierMapping != null && supplierMapping.length > 1) {
			String org_suppnumber = (String) supplierMapping[0];
			String new_suppnumber = (String) supplierMapping[1];

			// Example: the process gives "B7" and the row holds org "A3", new "B7". nr_dostawcy
			// becomes "A3", and since "B7" differs, the supplier criterion becomes "A3;B7". If the
			// new number is empty or equals the original, the criterion is left as configured.
			if (org_suppnumber != null && org_suppnumber.length() > 0) {
				nr_dostawcy = new String(org_suppnumber);
			}
			log.info("Zmapowany numer dostawcy: " + new_suppnumber);

			if (new_suppnumber != null && new_suppnumber.length() > 0 && !new_suppnumber.equalsIgnoreCase(nr_dostawcy)) {

				// Only the first criterion mapped to "Numer dostawcy" (case-insensitive) is
				// rewritten. Switching its type to fixedsemicolonsplit makes the fixed branch
				// below split the pair into two values.
				for (Map<String, String> oneCriteria : searchCriteria) {
					String indexName = oneCriteria.get("mapping");

					if (indexName.equalsIgnoreCase("Numer dostawcy")) {
						oneCriteria.put("type", "fixedsemicolonsplit");
						oneCriteria.put("value", nr_dostawcy + ";" + new_suppnumber);
						break;
					}
				}
			}
		}

		if (locationType != null && locationType.equalsIgnoreCase("docclass")) {
			String docClassName = location.get("name");
			DocumentClassService docClassService = ServiceFactory.getDocumentClassService();
			DocumentClass docClass = docClassService.getDocumentClass(docClassName, new String[] {"indexes"});
			if (docClass == null) {
				throw new SearchException("W systemie nie istnieje klasa dokument\u00f3w o nazwie " + docClassName + ".");
			}
			String docClassId = docClass.getId().toString();
			log.info("Wyszukiwanie w klasie dokumentow " + docClassName + " o id " + docClassId);
			HashMap<Object, String[]> hmIndecies = new HashMap<Object, String[]>();
			String userName = "";
			String dateFrom = "";
			String dateTo = "";
			// A criterion is used only when its "attached" flag matches bAttached. A missing flag
			// parses as false, so such criteria apply only to not-attached searches.
			for (Map<String, String> oneCriteria : searchCriteria) {
				String attachedCriteria = oneCriteria.get("attached");
				boolean bAttachedCriteria = Boolean.parseBoolean(attachedCriteria);
				log.info("attachedCriteria:" + attachedCriteria);

				if (bAttachedCriteria == bAttached)
				{
					String[] indexValues = null;
					String searchType = oneCriteria.get("type");
					log.info("searchType:" + searchType);
					if (searchType.equalsIgnoreCase("fixed") || searchType.equalsIgnoreCase("fixedcomasplit") || searchType.equalsIgnoreCase("fixedsemicolonsplit"))
					{
						String indexValue = oneCriteria.get("value");
						if (indexValue == null) {
							indexValue = "";
						}

						if (searchType.equalsIgnoreCase("fixed")) {
							indexValues = new String[] {indexValue};
						}
						else if (searchType.equalsIgnoreCase("fixedcomasplit")) {
							// A limit of -1 keeps trailing empty strings: "a,b," gives
							// ["a","b",""], which hasNonEmptyValues then rejects.
							indexValues = indexValue.split(",", -1);
						}
						else if (searchType.equalsIgnoreCase("fixedsemicolonsplit")) {
							indexValues = indexValue.split(";", -1);
						}

						String mappingName = oneCriteria.get("mapping");
						String allowEmpty = oneCriteria.get("allowEmpty");
						// A criterion whose values include an empty string is left out of
						// hmIndecies unless allowEmpty is "true". It still counts toward
						// iNoOfConditions either way.
						if (hasNonEmptyValues(indexValues) || Boolean.parseBoolean(allowEmpty)) {
							// "fileid" goes in under a plain string key. Every other mapping must
							// name an index of the class, or the whole search fails.
							if (mappingName.equalsIgnoreCase("fileid")) {
								hmIndecies.put("fileid", indexValues);
							}
							else {
								DocumentClassIndex oneIndex = getIndexByNameInDocClass(mappingName, docClass);
								if (oneIndex == null) {
									throw new SearchException("W systemie nie istnieje indeks o nazwie " + mappingName + " w klasie dokument\u00f3w o nazwie " + docClassName + ".");
								}
								hmIndecies.put(oneIndex, indexValues);

							}
						}
						iNoOfConditions++;

					}
					else {
						// For variable types, the criterion's value names a process parameter. A
						// missing parameter aborts the whole search rather than skipping this
						// criterion.
						if (searchType.equalsIgnoreCase("variable") || searchType.equalsIgnoreCase("variablecomasplit") || searchType.equalsIgnoreCase("variablesemicolonsplit")) {
							String indexValue = "";
							String processVariable = oneCriteria.get("value");
							log.debug("processVariable:" + processVariable);
							indexValue = processParams.get(processVariable);
							log.debug("indexValue:" + indexValue);
							if (indexValue == null) {
								throw new SearchException("Nie pobrano wszystkich wymaganych zmiennych z procesu.");
							}

							if (searchType.equalsIgnoreCase("variable")) {
								indexValues = new String[] {indexValue};
							}
							else if (searchType.equalsIgnoreCase("variablecomasplit")) {
								indexValues = indexValue.split(",", -1);
							}
							else if (searchType.equalsIgnoreCase("variablesemicolonsplit")) {
								indexValues = indexValue.split(";", -1);
							}
							log.debug("indexValues:" + indexValues.toString());
							String mappingName = oneCriteria.get("mapping");
							String allowEmpty = oneCriteria.get("allowEmpty");
							if (hasNonEmptyValues(indexValues) || Boolean.parseBoolean(allowEmpty)) {
								if (mappingName.equalsIgnoreCase("fileid")) {
									hmIndecies.put("fileid", indexValues);
									log.debug("add fileid:" + indexValues.toString());
								}
								else {
									DocumentClassIndex oneIndex = getIndexByNameInDocClass(mappingName, docClass);
									if (oneIndex == null) {
										throw new SearchException("W systemie nie istnieje indeks o nazwie " + mappingName + " w klasie dokument\u00f3w o nazwie " + docClassName + ".");
									}
									log.debug("oneIndex:" + oneIndex.getName());
									hmIndecies.put(oneIndex, indexValues);
								}
							}
							iNoOfConditions++;

						}
						else {
							// These three types do not go into hmIndecies; they become separate
							// arguments to PZTools. If a type repeats, the last value read wins,
							// and any unknown type aborts the search.
							if (searchType.equalsIgnoreCase("datefrom")) {
								dateFrom = oneCriteria.get("value");
								iNoOfConditions++;
							}
							else if (searchType.equalsIgnoreCase("dateto")) {
								dateTo = oneCriteria.get("value");
								iNoOfConditions++;
							}
							else if (searchType.equalsIgnoreCase("owner")) {
								userName = oneCriteria.get("value");
								iNoOfConditions++;
							}
							else {
								throw new SearchException("Nieznany typ kryterium wyszukiwania PZ (" + searchType + ").");
							}
						}
					}

				}
			}

			// Every forResults name must exist in the class or the search fails. Each is put into
			// hmIndecies with an empty value array.
			for (String oneForResult : forResults) {
				DocumentClassIndex oneIndex = getIndexByNameInDocClass(oneForResult, docClass);
				if (oneIndex == null) {
					throw new SearchException("W systemie nie istnieje indeks o nazwie " + oneForResult + " w klasie dokument\u00f3w o nazwie " + docClassName + ".");
				}
				hmIndecies.put(oneIndex, new String[0]);

			}
			// The config path comes from the workflow engine's PZ_CONF property, with a fixed path
			// used when that property is unset or empty. FileConfigHolder then returns the config
			// held for that path.
			String configPath = Shark.getInstance().getProperties().getProperty("PZ_CONF");
			if (StringUtils.isEmpty(configPath)) {
				configPath = "d:\\PlusWorkflow\\apache-tomcat-7.0.52\\webapps\\PlusWorkflow\\pzmodule\\conf\\PZModuleConfig_OF.xml";
			}
			log.debug("Try open configPath:" + configPath);
			FileConfig fileConfig = FileConfigHolder.getInstance().get(configPath);

			// dateTo is capped at the module start time: a later value is replaced by the
			// start-time string from the file config. dateFrom is not capped, and an empty dateTo
			// skips this check.
			if (!dateTo.equalsIgnoreCase("")) {

				Date dModuleStartDate = sdf.parse(fileConfig.getModuleStartTime());
				Date dDateTo = null;
				try {
					dDateTo = sdf.parse(dateTo);
				}
				catch (ParseException e) // Date nie parsowalo dostaje "2014-10-10" a musi "2014-10-10 00:00:00"
				{
					// A date-only value is retried with midnight appended. A value that fails both
					// parses throws ParseException out of seek.
					dDateTo = sdf.parse(dateTo + " 00:00:00");
				}
				if (dDateTo.after(dModuleStartDate)) {
					dateTo = fileConfig.getModuleStartTime();
				}
			}

			log.debug("Wyszukuje dokumenty z parametrami:");
			log.debug("hmIndecies:" + hmIndecies.toString());
			log.debug("docClassName:" + docClassName);
			log.debug("userName:" + userName);
			log.debug("filterIdsTab:" + arrayToSting(filterIdsTab));
			log.debug("filterTypesTab:" + arrayToSting(filterTypesTab));
			log.debug("filterFromsTab:" + arrayToSting(filterFromsTab));
			log.debug("filterTosTab:" + arrayToSting(filterTosTab));
			log.debug("attachedKeysTab:" + arrayToSting(attachedKeysTab));
			log.debug("iNoOfConditions:" + iNoOfConditions);
			// The owner defaults to "admin" when no owner criterion was given or its value is
			// empty.
			userName = StringUtils.defaultIfEmpty(userName, "admin");
			finalPZ = PZTools.getFromDocClass(bAttached, hmIndecies, docClassName, docClassId, userName, dateFrom, dateTo, iOffset, iLimit, groupBy, groupDir, sortBy, sortDir,
			      filterIdsTab, filterTypesTab, filterFromsTab, filterTosTab, attachedKeysTab, groupValue, iNoOfConditions, fileConfig);

			// iSize stays -1 when the records cannot be read, for example when finalPZ is null. It
			// is used only for the log line.
			int iSize = -1;
			try {
				iSize = finalPZ.getRecords().size();
			}
			catch (Exception e) {

			}
			log.debug("Liczba dokument\u00f3w:" + iSize);
		}

		// Still null when the location type is not docclass.
		return finalPZ;
	}

	/**
	 * For a null array, the toString call throws, so the initial "value is null" is returned.
	 * Otherwise each element is followed by ";": ["a","b"] gives "a;b;" and an empty array gives
	 * "".
	 */
	private String arrayToSting(String[] array) {
		String result = "value is null";
		try {
			result = array.toString();
			StringBuilder strBuilder = new StringBuilder();
			for (int i = 0; i < array.length; i++) {
				strBuilder.append(array[i]);
				strBuilder.append(";");
			}
			result = strBuilder.toString();
		}
		catch (Exception e) {

		}
		return result;
	}

	/**
	 * Returns true for an empty array and false as soon as any element is null or "". For example,
	 * ["a",""] gives false.
	 */
	private boolean hasNonEmptyValues(String[] values) {
		for (String value : values) {
			if (StringUtils.isEmpty(value)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Matches the number against both columns, so it is found whether it is an old or a new
	 * number; only the first returned row is used. A null number is formatted into the query as
	 * the text null.
	 */
	public static Object[] getNewSupplierNumber(String number) {
		Object[] results = new Object[2];
		// quotes are doubled so the number cannot break out of the SQL literal
		String safeNumber = number == null ? null : number.replace("'", "''");
		String query = String.format("SELECT distinct org_nr, nowy_nr FROM pm_cust_mapkontrah WHERE org_nr='%s' OR nowy_nr='%s'", safeNumber, safeNumber);
		SQLFinder sqlFinder = FinderFactory.getSQLFinder();
		SQLBuilder sqlBuilder = new SQLBuilder(query);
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
	 * Compares names exactly and case-sensitively, unlike the case-insensitive "fileid" check, and
	 * returns the first match or null when none matches.
	 */
	private static DocumentClassIndex getIndexByNameInDocClass(String indexName, DocumentClass docClass) {
		for (DocumentClassIndex index : docClass.getIndexes()) {
			if (index.getName().equals(indexName))
				return index;
		}
		return null;
	}
}
