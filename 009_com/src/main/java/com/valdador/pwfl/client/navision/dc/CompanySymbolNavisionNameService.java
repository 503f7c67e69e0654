/*
 * Looks up the configuration row for one company symbol through its own Hibernate session per
 * call. It derives either the company-specific Navision table name or the SOAP endpoint address
 * from that row. A missing row is logged and turns into null, which getTableName absorbs and
 * getSOAPEndpointAdress turns into an exception.
 */
package com.valdador.pwfl.client.navision.dc;

import com.talrarex.database.hibernate.HibernateUtil;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

public class CompanySymbolNavisionNameService {

	private String companySymbol;

	private static Logger log = Logger.getLogger(CompanySymbolNavisionNameService.class);
	private static final String NO_CONF_EXCEPTION_MSG = "Brak konfiguracji dla spółki. Przekaż informację do administartora systemu";

	public CompanySymbolNavisionNameService(String companySymbol) {
		this.companySymbol = companySymbol;
	}

	/**
	 * Returns the matching entity or null. A missing row, more than one match (uniqueResult
	 * throws) and any session error are all logged and give null.
	 */
	public CompanySymbolNavisionName getTableNamePrefix() {
		CompanySymbolNavisionName result = null;
		Session session = null;
		try {

			session = HibernateUtil.getSessionFactory().openSession();
			Criteria criteria = session.createCriteria(CompanySymbolNavisionName.class);
			criteria.add(Restrictions.eq("companySymbol", companySymbol));
			Object dbResult = criteria.uniqueResult();
			if (dbResult == null) {
				throw new Exception("Nie występuje w bazie konfiguracja dla companySymbol: " + companySymbol);
			}
			CompanySymbolNavisionName companySymbolTableName = (CompanySymbolNavisionName) dbResult;
			result = companySymbolTableName;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		} finally {
			// The session is closed on every path so that each lookup leaves none open.
			if (session != null) {
				if (session.isOpen())
					session.close();
			}
		}
		return result;
	}

	public String getTableName(String tableNameSufix) {

		CompanySymbolNavisionName companySymbolTableName = getTableNamePrefix();
		/**
		 * Jesli nie ma zdefiniowanego prefixa dla konkretnej spolki to wstawi
		 * sama nazwe
		 */
		String tableName = tableNameSufix;

		// With no configuration, the bare suffix is returned unbracketed.
		if (companySymbolTableName != null) {
			// Brackets let the name contain $ and spaces. Example: prefix ABC and suffix
			// Dimension_Value - Valdador give [ABC$Dimension_Value - Valdador].
			tableName = "[" + companySymbolTableName.getTablePrefix() + "$" + tableNameSufix + "]";
			log.debug("tableName: " + tableName);
			return tableName;
		}
		return tableName;
	}

	public String getSOAPEndpointAdress() throws Exception {
		CompanySymbolNavisionName companySymbolTableName = getTableNamePrefix();

		// Unlike getTableName, a missing configuration is an error here, because no fallback
		// address exists.
		if (companySymbolTableName == null) {
			throw new Exception(NO_CONF_EXCEPTION_MSG);
		}
		return companySymbolTableName.getSoapAdress();
	}

}
