/*
 * Hands out consecutive numbers for each symbol, stored in ClientSequence rows, with optional zero
 * padding. Each call opens its own session and transaction, locks the row, returns the stored
 * number and saves that number plus one. The first call for a new symbol creates the row, returns
 * 1 and stores 2.
 */
package com.valdador.pwfl.client.tools;

import com.talrarex.database.hibernate.HibernateUtil;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.LockMode;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Restrictions;

public class ClientSequenceGenerator {

	private String sequenceSymbol;

	private static Logger log = Logger.getLogger(ClientSequenceGenerator.class);

	public ClientSequenceGenerator(String sequenceSymbol) {
		this.sequenceSymbol = sequenceSymbol;
	}

	/**
	 * Metoda generuje numer sekwencji uzupełniony z przodu zerami.
	 * 
	 * @param zeroNo
	 *            ilość znaków, do której ma być wypełniony numer sekwencji
	 */
	public String generateNextNumberBySymbolWithPrevZerosString(int zeroNo) {

		// If the next number is 7 and zeroNo is 4, the result is "0007". Longer values are not
		// cut, so 12345 with 4 stays "12345".
		int generateNo = generateNextNumberBySymbol();

		return addZeroInString(String.valueOf(generateNo), zeroNo);
	}

	/**
	 * Metoda generuje następny numer sekwencji dla danej wartości symbolu
	 */
	public int generateNextNumberBySymbol() {

		Session session = HibernateUtil.getSessionFactory().openSession();
		Transaction transaction = null;
		
		
		// The class lock serialises callers within one JVM, and LockMode.UPGRADE locks the
		// existing row for update in the database until commit.
		synchronized (ClientSequenceGenerator.class) {
		try {

			ClientSequence sequence = null;

			transaction = session.beginTransaction();
			
			Criteria dc = session.createCriteria(ClientSequence.class);

			dc.add(Restrictions.eq("sequenceSymbol", this.sequenceSymbol));
			dc.setLockMode(LockMode.UPGRADE);

			// uniqueResult throws when more than one row has the same symbol.
			Object oNextSequence = dc.uniqueResult();

			if (oNextSequence == null) {
				sequence = new ClientSequence(this.sequenceSymbol, 1);
			} else {
				sequence = (ClientSequence) oNextSequence;
			}

			int result = sequence.getCurrentNo();

			sequence.setCurrentNo(result + 1);

			session.saveOrUpdate(sequence);
			transaction.commit();
			
			// The session is closed in finally, after the commit and before the value reaches the
			// caller.
			return result;
		} catch (RuntimeException e) {

			log.debug("Nie powiod\u0142o si\u0119 generownaie numeru " + e.getMessage(), e);
			// A failed rollback is only logged, and the original exception is still rethrown.
			try {
				transaction.rollback();
			} catch (RuntimeException rbe) {
				log.error("Nie mog\u0119 wycofa\u0107 tarnzakcji", rbe);
			}
			throw e;
		} finally {
			if (session != null) {
				session.close();
			}
		}
		}

	}

	/**
	 * Prepends zeros until the length reaches noOfSign and adds none when the value is already
	 * that long or longer.
	 */
	private String addZeroInString(String value, int noOfSign) {

		int valueLength = value.length();
		StringBuilder sb = new StringBuilder();
		for (int i = valueLength; i < noOfSign; i++) {
			sb.append("0");
		}

		return sb.toString() + value;
	}

}
