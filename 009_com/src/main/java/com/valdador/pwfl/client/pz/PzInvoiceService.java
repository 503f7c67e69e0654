package com.valdador.pwfl.client.pz;

import com.talrarex.database.hibernate.HibernateUtil;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Sets or clears the attach flag on the PZ listed in an invoice process. PZInvoiceGetter returns
 * only PZ whose attach is false.
 */
public class PzInvoiceService {

	private String invoiceProcessId;
	private static Logger log = Logger.getLogger(PzInvoiceService.class);

	public PzInvoiceService(String invoiceProcessId) {
		this.invoiceProcessId = invoiceProcessId;
	}

	public void blockPZ() {
		String[] pzIds = getPzIdsFromProcess();
		log.debug("pzIds to block: " + pzIds);

		setPzBlockStatus(pzIds, true);
	}

	public void unlockPZ() {
		String[] pzIds = getPzIdsFromProcess();
		log.debug("pzIds to unlock: " + pzIds);

		setPzBlockStatus(pzIds, false);
	}

	private String[] getPzIdsFromProcess() {
		ProcessService ps = ServiceFactory.getProcessService();
		Map<String, Object> invoiceContext = ps.getProcessContext(invoiceProcessId);
		String pzIds = (String) invoiceContext.get("id_zapotrzebowania_zap");
		// Trailing empty segments are dropped, and an empty list gives no entries. For example,
		// "12;15;" gives two entries.
		return pzIds.isEmpty() ? new String[0] : pzIds.split(";");
	}

	private void setPzBlockStatus(String[] pzIds, boolean block) {
		Session session = null;
		Transaction tr = null;
		try {
			session = HibernateUtil.getSessionFactory().openSession();
			// All updates run in one transaction. An unparsable id or a missing PZ rolls back
			// every change, and the error is logged and rethrown.
			tr = session.beginTransaction();
			for (String pzId : pzIds) {
				PZ pz = session.get(PZ.class, new Long(pzId));
				pz.setAttach(block);
				session.update(pz);
			}
			tr.commit();
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			if (tr != null) {
				tr.rollback();
			}
			throw new RuntimeException(ex);
		} finally {
			if (session != null && session.isOpen()) {
				session.close();
			}
		}
	}
}
