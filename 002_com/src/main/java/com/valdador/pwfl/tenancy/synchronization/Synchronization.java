/*
 * Base class for jobs that apply a mapping's contents to each listed client database in turn.
 * synchronize hands a worker to TenantAction, which switches the tenant for each client. The
 * worker runs the subclass's doSynchronize, by default inside a new Hibernate transaction, and
 * records success or the unwrapped error in one shared result. Failures are caught per client, so
 * one failing client does not stop the others. The registered context is cleared after every
 * client, so objects cached for one database are not reused for the next.
 */
package com.valdador.pwfl.tenancy.synchronization;

import com.valdador.pwfl.support.WrappedCheckedException;
import com.valdador.pwfl.tenancy.TenancyContext;
import com.valdador.pwfl.tenancy.support.TenantAction;
import com.valdador.pwfl.transaction.TransactionManagerFactory;
import com.valdador.pwfl.util.SpringContext;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.util.Assert;

public abstract class Synchronization<T extends SynchronizationMapping> {

    protected final Logger logger = LoggerFactory.getLogger(getClass());

    protected final T mapping;

    private boolean startHibernateTransaction = true;

    private Context context;

    @Autowired
    private SessionFactory sessionFactory;

    public Synchronization(T mapping) {
        this.mapping = mapping;
        // Instances are created with new rather than by Spring, so injection happens here; it also
        // fills @Autowired fields declared in subclasses.
        SpringContext.getInstance().getAutowireCapableBeanFactory().autowireBean(this);
    }

    public SynchronizationResult synchronize() {
        SynchronizationResult result = new SynchronizationResult();
        // The mapping's client ids decide which databases run. An empty list gives a result with
        // no entries, which isSuccess reports as successful.
        TenantAction.get().tenants(mapping.getClients(), new SynchronizationWorker(result));
        return result;
    }

    protected abstract void doSynchronize() throws Exception;

    public String currentClient() {
        return TenancyContext.getTenant().getIdentifier();
    }

    public void setStartHibernateTransaction(boolean startHibernateTransaction) {
        this.startHibernateTransaction = startHibernateTransaction;
    }

    public SessionFactory getSessionFactory() {
        return sessionFactory;
    }

    public Session getCurrentSession() {
        // Guards callers that switched off the per-client transaction, since the current session
        // is tied to that transaction.
        Assert.state(startHibernateTransaction);
        return sessionFactory.getCurrentSession();
    }

    public void registerContext(Context context) {
        this.context = context;
    }

    public Context context() {
        // Fails when the subclass never registered a context.
        Assert.state(context != null);
        return context;
    }

    protected interface Context {
        void clear();
    }

    private class SynchronizationWorker extends TransactionCallbackWithoutResult implements Runnable {

        SynchronizationResult result;

        SynchronizationWorker(SynchronizationResult result) {
            this.result = result;
        }

        @Override
        public void run() {
            // Captured before the work runs, so that this id labels the result whichever way the
            // run ends.
            String current = TenancyContext.getTenant().getIdentifier();
            try {
                if (startHibernateTransaction) {                
                    TransactionTemplate transactionTemplate = new TransactionTemplate(TransactionManagerFactory.getHibernateTransactionManager());
                    // REQUIRES_NEW gives each client its own transaction, so a rollback in one
                    // client's database leaves the clients already committed untouched.
                    transactionTemplate.setPropagationBehavior(TransactionTemplate.PROPAGATION_REQUIRES_NEW);
                    transactionTemplate.execute(this);
                } else {                
                    doSynchronize();
                }
                result.success(current);
            } catch (Exception e) {
                // Restores the original cause of failures thrown from inside the transaction, so
                // the log and the result show the real exception.
                if (e instanceof WrappedCheckedException)
                    e = ((WrappedCheckedException) e).getWrappedException();
                logger.error("Error during synchronization for client [{}]", current, e);
                result.error(current, e);
            } finally {
                // Runs on both success and failure, emptying the per-client caches before
                // TenantAction moves to the next client.
                if (context != null)
                    context.clear();
            }
        }

        @Override
        protected void doInTransactionWithoutResult(TransactionStatus status) {
            try {                
                doSynchronize();
            } catch (Exception e) {                
                // A transaction callback cannot throw checked exceptions. Throwing an unchecked
                // one makes the template roll back before the error reaches the catch in run.
                throw new WrappedCheckedException(e); // lets rollback this mess
            }
        }

    }
}
