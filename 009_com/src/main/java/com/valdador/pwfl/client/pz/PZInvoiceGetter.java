/*
 * Lists unattached PZs for one supplier tax number and company symbol, ordered ascending by
 * number, using a Hibernate Criteria query in a session it opens and closes itself.
 */
package com.valdador.pwfl.client.pz;

import com.talrarex.database.hibernate.HibernateUtil;
import com.valdador.pwfl.search.SimpleFilter;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

/**
 * 
 * Klasa, ktora slouzy do pobrania PZ po NIP dostawcy i nazwie spolki.
 * 
 */
public class PZInvoiceGetter {

	private String nip;
	private String companySymbol;
	private static Logger log = Logger.getLogger(PZInvoiceGetter.class);
	private List<SimpleFilter> filters;
	
	public PZInvoiceGetter(String nip, String companySymbol, List<SimpleFilter> filters) {
		super();
		this.nip = nip;
		this.companySymbol = companySymbol;
		this.filters = filters;
	}

	/**
	 * Starts with an empty filter list.
	 */
	public PZInvoiceGetter(String nip, String companySymbol) {
        this.nip = nip;
        this.companySymbol = companySymbol;
        this.filters = new ArrayList<SimpleFilter>();
    }

    public List<PZ> getPz()
	{	
		Session session = null;
		List<PZ> result = new ArrayList<PZ>();
		try {
			session = HibernateUtil.getSessionFactory().openSession();
			Criteria criteria = session.createCriteria(PZ.class);
			criteria.add(Restrictions.eq("supplierTaxNo", nip));
			criteria.add(Restrictions.eq("companySymbol", companySymbol));
			// Only PZs whose attach flag is false are returned, so PZs already attached elsewhere
			// are left out.
			criteria.add(Restrictions.eq("attach", false));
	        criteria.addOrder(Order.asc("number"));
			setCriteriaByFilterValues(criteria, filters);
			result = criteria.list();
		} catch (Exception ex) {
			// Any failure is logged and the method returns the empty list it started with, so
			// callers cannot tell an error from no matches.
			log.error(ex.getMessage(), ex);
		} finally {
			// The session is closed after both success and failure.
			if (session != null && session.isOpen()) {
				session.close();
			}
		}
		
		return result;
	}

	private void setCriteriaByFilterValues(Criteria criteria, List<SimpleFilter> filters) {
	}

}
