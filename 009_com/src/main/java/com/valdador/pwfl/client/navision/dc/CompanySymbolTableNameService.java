/*
 * Builds a bracketed company-specific table name from a suffix fixed at construction, reading only
 * the table prefix from the same configuration rows. The prefix lookup opens and closes its own
 * Hibernate session and logs, rather than throws, any failure.
 */
package com.valdador.pwfl.client.navision.dc;

import com.talrarex.database.hibernate.HibernateUtil;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

public class CompanySymbolTableNameService {

	private String companySymbol;
	private String tableNameSufix;

	private static Logger log = Logger.getLogger(CompanySymbolTableNameService.class);

	/**
	 * 
	 * @param companySymbol
	 * @param tableNameSufix - po znaku dolara
	 */
	public CompanySymbolTableNameService(String companySymbol, String tableNameSufix) {
		this.companySymbol = companySymbol;
		this.tableNameSufix = tableNameSufix;
	}

	public String getTableNamePrefix() {
		// Stays empty when the row is missing or the lookup fails, so getTableName then yields
		// "[$" plus the suffix plus "]".
		String result = "";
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
			result = companySymbolTableName.getTablePrefix();
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		}finally{
			if (session != null) {
				if (session.isOpen())
					session.close();
			}			
		}
		return result;
	}

	public String getTableName() {

		String prefix = getTableNamePrefix();
		// Always bracketed: prefix ABC and suffix T give [ABC$T].
		String tableName = "[" + prefix + "$" + tableNameSufix + "]";
		log.debug("tableName: " + tableName);
		return tableName;
	}

}
