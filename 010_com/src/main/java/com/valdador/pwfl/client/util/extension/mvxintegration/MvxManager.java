/*
 * Runs a list of M3 transactions over one MvxSockJ connection that is built from five Shark
 * properties. createOrder connects, then passes each transaction to createTransaction either once
 * or once per ';'-separated element of a table variable, along with that element's index.
 * createTransaction fills the input fields through getValue, runs the transaction and copies the
 * output fields into the shared variables map, so a later transaction can read an earlier one's
 * results through a "Variable" mapping. The connection is closed in a finally block whatever
 * happens.
 */
package com.valdador.pwfl.client.util.extension.mvxintegration;

import MvxAPI.MvxSockJ;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;

public class MvxManager {

	public static Logger log = Logger.getLogger(MvxManager.class);

	/**
	 * Transactions run strictly in list order, and the first failure throws and stops the rest.
	 * processContextMap is only read, while variables is both read and written.
	 */
	public static void createOrder(List<M3TransactionConf> mappings, Map<String, Object> processContextMap,
			Map<String, String> variables) throws Exception {
		MvxSockJ mvxSock = null;
		try {

			log.debug("Tworzenie zamówienia w M3.");
			log.debug("Tworzenie obiektu MvxSockJ");
			mvxSock = new MvxSockJ();

			log.debug("Pobranie konfiguracji połączenia z MvxApi.");
			String mvxApiIp = Shark.getInstance().getProperties().getProperty("MVXAPI_IP");
			String mvxApiPort = Shark.getInstance().getProperties().getProperty("MVXAPI_PORT");
			String mvxApiUser = Shark.getInstance().getProperties().getProperty("MVXAPI_USER");
			String mvxApiPassword = Shark.getInstance().getProperties().getProperty("MVXAPI_PASSWORD");
			String mvxApiProgramName = Shark.getInstance().getProperties().getProperty("MVXAPI_PROGRAM_NAME");

			// All five settings must be present and non-empty, or the method throws before
			// connecting; the finally block still calls mvxClose because mvxSock already exists.
			if (mvxApiIp == null || mvxApiIp.length() <= 0 || mvxApiPort == null || mvxApiPort.length() <= 0
					|| mvxApiUser == null || mvxApiUser.length() <= 0 || mvxApiPassword == null
					|| mvxApiPassword.length() <= 0 || mvxApiProgramName == null || mvxApiProgramName.length() <= 0) {
				throw new Exception("Problem z pobraniem parametrów do połączenia z M3 - któryś z parametrów jest pusty.");
			}

			log.debug("Pobranie konfiguracji powiodło się.");

			log.debug("Tworzenie połączenia z MvxAPI.");
			// The port must be a decimal integer, or Integer.valueOf throws NumberFormatException;
			// any return value above zero counts as a failed connection, and its text comes from
			// mvxGetLastError.
			int currentMessage = mvxSock.mvxConnect(mvxApiIp, Integer.valueOf(mvxApiPort), mvxApiUser, mvxApiPassword,
					mvxApiProgramName, null);
			if (currentMessage > 0) {
				String errorMessage = mvxSock.mvxGetLastError();
				log.error("Błąd w mvxConnect. Zwrócił message=" + currentMessage + ": " + errorMessage);
				throw new Exception("Wystąpił błąd w mvxConnect (message=" + currentMessage + "). Komunikat błędu: "
						+ errorMessage);
			}

			log.debug("Tworzenie połączenia powiodło się.");
			log.debug("mvxSock version: " + mvxSock.mvxVersion());

			mvxSock.TRIM = true;

			log.debug("Zapis zamówienia w M3.");
			String tableVar;
			for (M3TransactionConf transaction : mappings) {
				String tableVarExample = transaction.getTableVarExample();
				if (tableVarExample == null) {
					createTransaction(mvxSock, transaction, processContextMap, null, variables);
				} else {
					if (processContextMap.containsKey(tableVarExample)) {
						tableVar = (String) processContextMap.get(tableVarExample);
						// The row count is the number of ';'-separated elements, e.g. "A;B;C"
						// gives indexes 0, 1 and 2; String.split drops trailing empty elements, so
						// "A;B;" gives only 0 and 1.
						for (int i = 0; i < tableVar.split(";").length; i++) {
							createTransaction(mvxSock, transaction, processContextMap, i, variables);
						}
					} else {
						throw new Exception(
								"Transakcja jest typu \"table\", ale podana zmienna" + tableVarExample + " nie występuje w systemie.");
					}
				}
			}

		} catch (Exception e) {
			throw e;
		} finally {
			log.debug("Zamykanie połączenia do MvxAPI.");
			if (mvxSock != null) {
				// A non-zero close status is only logged, so it never replaces an exception
				// already thrown from the try block.
				int mvxClose = mvxSock.mvxClose();
				if (mvxClose == 0) {
					log.debug("Zamykanie połączenia powiodło się.");
				} else {
					log.error("Wystąpił problem podczas zamykania połączenia do MvxAPI -> status=" + mvxClose);
				}
			} else {
				log.debug("mvxSock==null - zamykanie połączenia nie jest konieczne.");
			}
		}
	}

	private static void createTransaction(MvxSockJ mvxSock, M3TransactionConf transaction, Map<String, Object> processContextMap, Integer index, Map<String, String> variables) throws Exception {
		log.debug("Transakcja: " + transaction.getName());
		log.debug("Wyczyszczenie poprzednich pól M3.");
		// Clearing first keeps input fields set for the previous transaction or row from being
		// sent with this one.
		mvxSock.mvxClearFields();
		log.debug("Przygotowanie nowych pól do M3.");

		for (M3TransactionConf.InputWorkflowToM3Mapping inputMapping : transaction.getInputMappings()) {
			log.debug("Pole: " + inputMapping.getM3Field());
			String value = getValue(inputMapping, processContextMap, index, variables);
			mvxSock.mvxSetField(inputMapping.getM3Field(), value);
			log.debug("Wartość: " + value);
		}

		log.debug("Wykonanie mvxAccess.");

		int currentMessage = mvxSock.mvxAccess(transaction.getName());

		log.debug("currentMessage=" + currentMessage);

		if (currentMessage > 0) {
			String errorMessage = mvxSock.mvxGetLastError();
			log.error("Błąd w mvxConnect. Zwrócił message=" + currentMessage + ": " + errorMessage);
			throw new Exception("Wystąpił błąd w trakcie wykonywania transakcji " + transaction.getName() + " w M3 (message=" + currentMessage
					+ "). Komunikat błędu: " + errorMessage);
		}

		mvxSock.mvxMore();

		log.debug("Zapis zmiennych wynikowych.");
		for (M3TransactionConf.OutputWorkflowToM3Mapping outputMapping : transaction.getOutputMappings()) {
			if (index == null) {
				variables.put(outputMapping.getVariable(), mvxSock.mvxGetField(outputMapping.getM3Field()));
				log.debug("Pole: " + outputMapping.getM3Field() + ", zmienna: " + outputMapping.getVariable());
			} else {
				// In table mode each row writes its own key, e.g. variable "ORNO" at index 2 is
				// stored as "ORNO_2"; without an index, repeated runs of the same mapping
				// overwrite one key.
				variables.put(outputMapping.getVariable() + "_" + index, mvxSock.mvxGetField(outputMapping.getM3Field()));
				log.debug("Pole: " + outputMapping.getM3Field() + ", zmienna: " + outputMapping.getVariable());
			}
			log.debug("Wartość: " + mvxSock.mvxGetField(outputMapping.getM3Field()));
		}
	}

	/**
	 * Resolves one input value by its value type, compared without regard to case: "Static" uses
	 * the configured value itself, "Variable" looks it up in the variables map, and
	 * "WorkflowField" reads the process context, which must contain that name; any other type
	 * throws.
	 */
	private static String getValue(M3TransactionConf.InputWorkflowToM3Mapping inputMapping, Map<String, Object> processContextMap, Integer index, Map<String, String> variables)
			throws Exception {
		String value = "";
		if (inputMapping.getValueType().equalsIgnoreCase("Static")) {
			value = inputMapping.getValue();
		} else if (inputMapping.getValueType().equalsIgnoreCase("Variable")) {
			value = variables.get(inputMapping.getValue());
		} else if (inputMapping.getValueType().equalsIgnoreCase("WorkflowField")) {
			// sprawdzam, czy w procesie znajduje się dana zmienna
			if (processContextMap.containsKey(inputMapping.getValue())) {

				if (index == null) {
					value = (String) processContextMap.get(inputMapping.getValue());
				} else {
					String tmp = (String) processContextMap.get(inputMapping.getValue());
					if (tmp != null) {
						// For a table row the field holds ';'-separated values and the element at
						// the row index is taken, e.g. "10;20;30" at index 1 gives "20"; fewer
						// elements than rows throws ArrayIndexOutOfBoundsException, and a null
						// field leaves the empty string.
						value = tmp.split(";")[index];
					}
				}

			} else {
				throw new Exception("Błąd mapowania - w procesie nie ma zmiennej: " + inputMapping.getValue());
			}
		} else {
			throw new Exception("Niepoprawny valuetype: " + inputMapping.getValueType() + " w mappingu: " + inputMapping.getM3Field());
		}
		return value;
	}
}
