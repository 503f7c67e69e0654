package com.valdador.pwfl.audit.scheduledTasks;

import com.talrarex.database.dbspecific.NativeDatabase;
import com.talrarex.database.dbspecific.Oracle10g;
import com.talrarex.util.scheduledTasks.AbstractAdvancedTask;
import com.talrarex.util.scheduledTasks.annotation.AdvancedTask;
import com.talrarex.util.scheduledTasks.annotation.TaskParam;
import com.valdador.pwfl.audit.Audit;
import com.valdador.pwfl.audit.util.AuditConstants;
import com.valdador.pwfl.transaction.TransactionManagerFactory;
import com.valdador.pwfl.util.ComponentFactory;
import com.valdador.pwfl.util.QueryExecutor;

import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.hibernate.CacheMode;
import org.hibernate.Criteria;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * A scheduled task that strips one named parameter from stored audits' params strings.
 * removeParamsByName runs doRemove in one Hibernate transaction. doRemove counts the candidates,
 * scrolls through them forward-only, rewrites each params string with a regex, and flushes and
 * clears the session every 1000 audits. progress holds count/total for getProgress. On Oracle10g
 * no LIKE pre-filter is added, so every audit is scanned.
 */
public class AuditParamRemover extends AbstractAdvancedTask {

	private QueryExecutor queryExecutor = ComponentFactory.getQueryExecutor();
	
	/**
	 * Written by the task thread and read through getProgress, likely from another thread; it
	 * ranges from 0 toward 1.
	 */
	private volatile double progress = 0;
	
	@AdvancedTask(
			cancelable = false, 
			name = "AUDIT_SCHEDULED_TASK_REMOVE_PARAMS", 
			description = "AUDIT_SCHEDULED_TASK_REMOVE_PARAMS_DESCR",
			translator = AdvancedTask.Translator.I18N)
    public void removeParamsByName(@TaskParam(
            name = "AUDIT_SCHEDULED_TASK_PARAM_REMOVE_PARAMS", 
            description = "AUDIT_SCHEDULED_TASK_PARAM_REMOVE_PARAMS_DESCR") final String name) {
        inTransaction(new TransactionCallbackWithoutResult() {
            protected void doInTransactionWithoutResult(TransactionStatus status) {
                doRemove(name);
            }
        });
    }

	protected void doRemove(final String name) {
		
		// Matches name= at the start or right after a split sign, then the shortest run without a
		// dot, up to the next split sign. Example: "a=1@AUDIT_PARAM@b=2@AUDIT_PARAM@" with name b
		// leaves "a=1@AUDIT_PARAM@". A value containing a dot, or a last entry with no trailing
		// sign, does not match. The name is quoted, so regex characters in it are taken literally.
		String regexp = "(?:^|(?<="+(AuditConstants.auditParamSplitSign)+"))"+Pattern.quote(name)+"=[^.]*?"+(AuditConstants.auditParamSplitSign);

		DetachedCriteria criteria = DetachedCriteria.forClass(Audit.class)
				.setProjection(null)
				.setResultTransformer(Criteria.ROOT_ENTITY);
				
		// LIKE is only a pre-filter; the regex decides what is removed.
		if(!(NativeDatabase.getImplementation() instanceof Oracle10g)){
			criteria.add(Restrictions.like("auditParams","%"+name+"%"));
		}
		
		Session session = queryExecutor.getSession();
		long started = System.currentTimeMillis();
		taskLog.info("Task started...");
		
		// getExecutableCriteria returns the same underlying criteria each time, so this row-count
		// projection stays set until it is reset below.
		long total = (Long) criteria.getExecutableCriteria(session)
				 					.setProjection(Projections.rowCount())
				 					.uniqueResult();
		
		taskLog.info("Total audits to process: "+total);
		
		// Projection and transformer are reset so that Audit entities come back instead of the
		// count; CacheMode.IGNORE keeps the second-level cache out of the scan.
		ScrollableResults results = criteria.getExecutableCriteria(session)
									.setFetchSize(1000)
				                    .setCacheMode(CacheMode.IGNORE)
				                    .setProjection(null)
				                    .setResultTransformer(Criteria.ROOT_ENTITY)
				                    .scroll(ScrollMode.FORWARD_ONLY);
		
		int count = 0;
		int batchSize = 1000;
		
		while(results.next()){
			Audit audit = (Audit)results.get(0);
			// Skipped rows are not counted, so progress can end below 1.
			if(audit == null || StringUtils.isEmpty(audit.getAuditParams())){
				continue;
			}
			String newAuditParams = audit.getAuditParams().replaceAll(regexp, "");
			if(!newAuditParams.equals(audit.getAuditParams())){
				audit.setAuditParams(newAuditParams);
			}
			count++;
			// Every 1000 counted audits, flush writes pending changes and clear evicts them to
			// bound memory. An interrupt is noticed only here; the RuntimeException makes
			// TransactionTemplate roll back the whole run, flushed batches included.
			if (count % batchSize == 0) {
				taskLog.debug("Flushing changes after "+count+"/"+total+" audits...");
				session.flush();
				session.clear();
				if(Thread.interrupted()){
					throw new RuntimeException("Task canceled");
				}
			}
			// Example: 2500 of 10000 gives 0.25.
			progress = (double)count/total;
		}
		
		long elapsed = System.currentTimeMillis() - started;
		taskLog.info("Done in " + elapsed + " [ms]");
	}
	
	  private void inTransaction(TransactionCallbackWithoutResult callback) {
	        // A new template per call; the whole removal runs as a single transaction.
	        TransactionTemplate tx = new TransactionTemplate(TransactionManagerFactory.getHibernateTransactionManager());
	        tx.execute(callback);
	  }
	  
	  @Override
	  public Double getProgress(){
		  return progress;
	  }
}
