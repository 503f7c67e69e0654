/*
 * Paged data finder configured through named parameters; its private helper opens a Hibernate
 * session and loads PZ entities filtered by company symbol and supplier tax number.
 */
package com.valdador.pwfl.client.servlet;

import com.talrarex.database.hibernate.HibernateUtil;
import com.valdador.cuf.search.custom.ParameterizedSimpleDataFinder;
import com.valdador.cuf.search.custom.SimpleDataFinder;
import com.valdador.pwfl.client.pz.PZ;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.SimpleFilter;
import com.valdador.pwfl.search.Sorter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

public class OknoZapotrzebowania extends ParameterizedSimpleDataFinder implements SimpleDataFinder {

	/**
	 * Key under which the company symbol is read with getParameter.
	 */
	private static final String COMPANY_SYMBOL_PARAM_ID = "companySymbol";

	private static Logger log = Logger.getLogger(OknoZapotrzebowania.class);

	@Override
	public CountedResult<Map<String, Object>> find(List<SimpleFilter> filters,
			List<Sorter> sorters, Integer start, Integer limit) {

		return null;
	}

	
	private List<PZ> getAllFromSupplayerAndCompany() {

		String companySymbol = (String) getParameter(COMPANY_SYMBOL_PARAM_ID);
		String nip = (String) getParameter(COMPANY_SYMBOL_PARAM_ID);
		
		List<PZ> result = new ArrayList<PZ>();
		
		Session session = null;
		try
		{
			// A fresh session is opened per call and closed in finally, so the returned entities
			// are detached.
			session = HibernateUtil.getSessionFactory().openSession();
			Criteria criteria = session.createCriteria(PZ.class);
			// Both restrictions are equality matches combined with AND, so only rows matching both
			// values are returned.
			criteria.add(Restrictions.eq("companySymbol",companySymbol));
			criteria.add(Restrictions.eq("supplierTaxNo",nip));
			result = criteria.list();
		}
		catch (Exception e)
		{
			// On a query failure the error is logged and the empty list is returned instead of
			// throwing.
			log.error(e.getMessage(), e);
			return result;
		}
		finally
		{
			if(session!=null && session.isOpen())
				session.close();
		}
		
		return result;
	}
}
