package com.valdador.pwfl.client.accept;

import com.talrarex.database.hibernate.HibernateUtil;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

/**
 * Loads the limit row for this company symbol and process. It never returns null.
 */
public class AcceptLimitGetter {

	private String companySymbol;
	private String process;
	private static Logger log = Logger.getLogger(AcceptLimitGetter.class);

	public AcceptLimitGetter(String companySymbol, String process) {
		this.companySymbol = companySymbol;
		this.process = process;
	}

	public AcceptLimit getAcceptLimit() {

		// The default has only process and company symbol set and all limits null. A missing
		// row returns it, so every level then reads as unlimited.
		AcceptLimit result = getDefaultAcceptLimit();
		Session session = null;
		try {
			session = HibernateUtil.getSessionFactory().openSession();

			Criteria criteria = session.createCriteria(AcceptLimit.class);
			criteria.add(Restrictions.eq("companySymbol", this.companySymbol));
			criteria.add(Restrictions.eq("process", this.process));
			// uniqueResult throws when more than one row matches. That exception, like a
			// database failure, is logged and rethrown.
			Object dbResult = criteria.uniqueResult();
			if (dbResult == null) {
				throw new Exception(
						"Nie występuje w bazie konfiguracja dla process: "
								+ this.process + " companySymbol: "
								+ this.companySymbol);
			}
			result = (AcceptLimit) dbResult;

		} catch (HibernateException ex) {
			log.error(ex.getMessage(), ex);
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		} finally {
			// The session is closed whether the query succeeded or failed.
			if (session != null && session.isOpen()) {
				session.close();
			}
		}

		return result;
	}

	private AcceptLimit getDefaultAcceptLimit() {
		AcceptLimit defaultLimit = new AcceptLimit();
		defaultLimit.setProcess(this.process);
		defaultLimit.setCompanySymbol(this.companySymbol);

		return defaultLimit;
	}
}
