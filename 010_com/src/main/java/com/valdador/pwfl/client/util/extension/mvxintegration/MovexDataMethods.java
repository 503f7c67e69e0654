/*
 * Stores MovexDataTable rows through Hibernate and refuses to insert a row that an existing row
 * already matches by example. Each method opens its own session, runs one transaction and closes
 * the session in finally. On a HibernateException it rolls back and rethrows. addMovexData calls
 * getMovexDataByExample first, so the duplicate check and the insert run in two separate sessions
 * and transactions.
 */
package com.valdador.pwfl.client.util.extension.mvxintegration;

import com.talrarex.database.hibernate.HibernateUtil;
import com.talrarex.i18n.I18N;

import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Example;

public class MovexDataMethods {

	public static Logger log = Logger.getLogger(MovexDataMethods.class);
    /**
     * Supplies the localized message used when the session is null or closed.
     */
    private static I18N oMessage = new I18N();

    public static long addMovexData(MovexDataTable movexDataTable) throws HibernateException
    {
    	log.debug("************************* MovexDataMethods.addMovexData ********************");
		Session session = null;
		Transaction transaction = null;

        try {
        	// Example matching ignores null properties and the id. Any stored row that equals the
        	// argument on all its non-null fields is therefore a duplicate; for example, a probe
        	// with only nrfaktury set clashes with every row having that nrfaktury.
        	List<MovexDataTable> movexDocumentList = getMovexDataByExample(movexDataTable);
        	if (movexDocumentList != null && movexDocumentList.size() > 0)
        	{
        		throw new HibernateException(" Wpis o podanych danych juz istnieje ");
        	}
        	session = HibernateUtil.getSession(); 
			if(session == null || !session.isOpen())
			{	
				throw new HibernateException(""+oMessage.getString("Sesja_jest_null_lub_zamknieta")+"!");
			}
			transaction = session.beginTransaction();
            session.save(movexDataTable);
            transaction.commit();
            // Hibernate assigns the id on save and sets it on the passed object, which is changed
            // in place.
            return movexDataTable.getId();
        } catch (HibernateException he) {
        	try
            {
        		if(transaction != null && session.isOpen())
        		{
        			transaction.rollback();
        		}
            }
            catch (HibernateException he1)
            {
            	// A failed rollback is only logged, under the original error's message, so the
            	// caller still receives the first exception.
            	log.error(he.getMessage(), he1);
            }
            throw he;
        } finally {
        	try
        	{
        		if(session != null && session.isOpen())
        		{
        			session.close();
        		}
        	}
        	catch (HibernateException he)
        	{
        		log.error(he.getMessage(), he);
        	}
        }
    }
    
    @SuppressWarnings("unchecked")
	public static List<MovexDataTable> getMovexDataByExample(MovexDataTable movexDataTable) throws HibernateException
    {
    	log.debug("************************* MovexDataMethods.getMovexDataByExample ********************");
		Session session = null;
		Transaction transaction = null;		
		try {
			session = HibernateUtil.getSession();
			if(session == null || !session.isOpen())
			{	
				throw new HibernateException(""+oMessage.getString("Sesja_jest_null_lub_zamknieta")+"!");
			}
			transaction = session.beginTransaction();
	    	
			Example example = Example.create(movexDataTable);
			Criteria criteria = session.createCriteria(MovexDataTable.class).add(example);
			
	    	// The lookup runs inside a transaction that is committed only to end it; the method
	    	// writes nothing itself.
	    	List<MovexDataTable> result = criteria.list();
	    	transaction.commit();
	    	return result;
	     } catch (HibernateException he) {
	    	 try
	            {
	        		if(transaction != null && session.isOpen())
	        		{
	        			transaction.rollback();
	        		}
	            }
	            catch (HibernateException he1)
	            {
	            	log.error(he.getMessage(), he1);
	            }
	            throw he;
	        } finally {
	        	try
	        	{
	        		if(session != null && session.isOpen())
	        		{
	        			session.close();
	        		}
	        	}
	        	catch (HibernateException he)
	        	{
	        		log.error(he.getMessage(), he);
	        	}
	        }
    }
}
