/*
 * Provides static create, read, update and delete helpers, through Hibernate, for operation panels
 * and their ordered parameter rows. Most operations come in two forms. One takes a Session and
 * only does the work, inside whatever transaction the caller has open. The other gets its own
 * session from HibernateUtil, begins a transaction, delegates to the first form and commits. If a
 * HibernateException is thrown, that wrapper rolls back, logs any rollback failure and rethrows
 * the original exception. Deleting a single parameter row instead goes through Spring's
 * TransactionTemplate in inTransaction.
 */
package com.talrarex.database.operationPanel;

import com.talrarex.database.SessionAwareTransactionCallback;
import com.talrarex.database.hibernate.HibernateUtil;
import com.valdador.pwfl.transaction.TransactionManagerFactory;

import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Example;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

public class OperationPanelMethods {

    /**
     * Shared by every method for trace-level entry and exit messages, info-level HQL text on
     * deletes and error-level rollback failures.
     */
    public static Logger log = Logger.getLogger(OperationPanelMethods.class);
//---------------------------------------------------------------------------
//dodanie panelu operacji
    public static void addOperationPanel(Session session, String name, String description,
            String userId) {
        // Nothing is committed here: the caller owns the session and transaction and decides when
        // the new panel is flushed and committed.
        log.trace("*** addOperationPanel( Session session, String name=" + name + ","
                + "String description=" + description + ", String userId="
                + userId + " ) ***");

        // The new panel has no id yet; save assigns the generated identifier to it.
        OperationPanelTable operationPanel = 
                new OperationPanelTable(name, description, userId);
        session.save(operationPanel);

        log.trace("*** addOperationPanel finished ***");
    }
//---------------------------------------------------------------------------

    public static void addOperationPanel(String name, String description,
            String userId) {
        // Standalone form: each call gets a session from HibernateUtil and runs in its own
        // transaction, so the insert is committed before the method returns; use the Session
        // overload to group several writes into one atomic unit.
        log.trace("*** addOperationPanel( String name=" + name + ","
                + "String description=" + description + ", String userId="
                + userId + " ) ***");

        Session session = null;
        Transaction transaction = null;

        try {
            session = HibernateUtil.getSession();
            transaction = session.beginTransaction();

            // Delegating keeps one implementation of the insert, so both overloads differ only in
            // who owns the transaction.
            addOperationPanel(session,name,description,userId);

            transaction.commit();
        } catch (HibernateException he) {
            try {
                // transaction stays null if getSession or beginTransaction threw, and then there
                // is nothing to roll back.
                if (transaction != null) transaction.rollback();
            } catch (HibernateException he1) {
                // A failed rollback is only logged, with the original message and the rollback
                // error as cause, so the caller still receives the first exception.
                log.error(he.getMessage(), he1);
            }
            throw he;            
        }
        log.trace("*** addOperationPanel finished ***");
    }
//---------------------------------------------------------------------------
//dodanie elementu do panelu operacji
    public static void addOperationPanelParameters(Session session, Long operation_panel_id, String name,
            String type, String params, Boolean is_count, Long position) {
        // Precondition: operation_panel_id must be non-null, because the trace message calls
        // toString on it before any database work; the same holds for every id logged with
        // toString further down.
        log.trace("*** addOperationPanelParameters( Session session, Long operation_panel_id="
                + operation_panel_id.toString() + ","
                + "String name=" + name + ", String type="
                + type + ", String params=" + params + ", Boolean is_count=" + is_count
                + ", Long position=" + position + " ) ***");

        // load need not query the panel row and can return an uninitialised reference that is
        // enough to set the link, so an id that matches no panel may only fail at flush or on
        // first access.
        OperationPanelTable operation_panel =
                session.load(OperationPanelTable.class, operation_panel_id);
        if (operation_panel == null) {
            throw new NullPointerException();
        }
        // position is stored as given and is the value
        // getAllOperationPanelParametersForOperationPanel later sorts by; nothing here checks for
        // duplicate positions within one panel.
        OperationPanelParametersTable operationPanelParameters =
                new OperationPanelParametersTable(operation_panel, name, type, params, is_count, position);
        session.save(operationPanelParameters);

        log.trace("*** addOperationPanelParameters finished ***");
    }
//---------------------------------------------------------------------------

    public static void addOperationPanelParameters(Long operation_panel_id, String name,
            String type, String params, Boolean is_count, Long position) {
        log.trace("*** addOperationPanelParameters( Long operation_panel_id="
                + operation_panel_id.toString() + ","
                + "String name=" + name + ", String type="
                + type + ", String params=" + params + ", Boolean is_count=" + is_count
                + ", Long position=" + position + " ) ***");

        Session session = null;
        Transaction transaction = null;
        try {
            session = HibernateUtil.getSession();
            transaction = session.beginTransaction();
            addOperationPanelParameters(session,operation_panel_id,name,type,params,is_count,position);

            // Committing flushes the insert, so any failure deferred from load or save surfaces
            // here and goes through the rollback branch below.
            transaction.commit();

        } catch (HibernateException he) {
            try {
                if (transaction != null) transaction.rollback();
            } catch (HibernateException he1) {
                log.error(he.getMessage(), he1);
            }
            throw he;
        }
        log.trace("*** addOperationPanelParameters finished ***");
    }
//---------------------------------------------------------------------------
//zmiana panelu operacji
    public static void changeOperationPanel(Session session, OperationPanelTable operationPanel) {
        log.trace("*** changeOperationPanel( Session session, OperationPanelTable operationPanel ) ***");

        // update attaches a detached object, which must carry an existing id, and schedules an
        // UPDATE at flush; it throws if the session already holds another instance with the same
        // id.
        session.update(operationPanel);

        log.trace("*** changeOperationPanel finished ***");
    }
//---------------------------------------------------------------------------

    public static void changeOperationPanel(OperationPanelTable operationPanel) {
        log.trace("*** changeOperationPanel( OperationPanelTable operationPanel ) ***");

        Session session = null;
        Transaction transaction = null;

        try {
            session = HibernateUtil.getSession();
            transaction = session.beginTransaction();
            // The fresh session holds no other copy of the panel, so update can attach the passed
            // object without an id conflict.
            changeOperationPanel(session, operationPanel);

            transaction.commit();
        } catch (HibernateException he) {
            try {
                if (transaction != null) transaction.rollback();
            } catch (HibernateException he1) {
                log.error(he.getMessage(), he1);
            }
            throw he;
        }
        log.trace("*** changeOperationPanel finished ***");
    }
//---------------------------------------------------------------------------
//zmiana elementu operacji
    public static void changeOperationPanelParameters(Session session, 
            OperationPanelParametersTable operationPanelParameters) {
        log.trace("*** changeOperationPanelParameters( Session session, OperationPanelParametersTable "
                + "operationPanelParameters ) ***");

        // Same contract as changeOperationPanel: the object must carry an existing id and must not
        // clash with another instance already in this session.
        session.update(operationPanelParameters);

        log.trace("*** changeOperationPanelParameters finished ***");
    }
//---------------------------------------------------------------------------

    public static void changeOperationPanelParameters(OperationPanelParametersTable operationPanelParameters) {
        log.trace("*** changeOperationPanelParameters( OperationPanelParametersTable "
                + "operationPanelParameters ) ***");

        Session session = null;
        Transaction transaction = null;
        try {
            session = HibernateUtil.getSession();
            transaction = session.beginTransaction();

            changeOperationPanelParameters(session,operationPanelParameters);

            transaction.commit();
        } catch (HibernateException he) {
            try {
                if (transaction != null) transaction.rollback();
            } catch (HibernateException he1) {
                log.error(he.getMessage(), he1);
            }
            throw he;
        }
        log.trace("*** changeOperationPanelParameters finished ***");
    }
//---------------------------------------------------------------------------
//pobranie panelu operacji
    public static OperationPanelTable getOperationPanel(Session session, Long lId) {
        // get returns null when no row has this id, unlike load, which hands back a reference
        // without checking.
        log.trace("*** getOperationPanel( Session session, Long lId=" + lId.toString() + " ) ***");

        OperationPanelTable operationPanel = session.get(OperationPanelTable.class, lId);

        log.trace("*** getOperationPanel finished ***");
        return operationPanel;
    }
//---------------------------------------------------------------------------

    public static OperationPanelTable getOperationPanel(Long lId) {
        log.trace("*** getOperationPanel( Long lId=" + lId.toString() + " ) ***");

        Session session = null;
        Transaction transaction = null;
        OperationPanelTable operationPanel = null;
        try {
            session = HibernateUtil.getSession();
            transaction = session.beginTransaction();

            // The parameter collection is not fetched here; getOperationPanelById loads the panel
            // together with its parameters in one query.
            operationPanel = getOperationPanel(session, lId);

            transaction.commit();
        } catch (HibernateException he) {
            try {
                if (transaction != null) transaction.rollback();
            } catch (HibernateException he1) {
                log.error(he.getMessage(), he1);
            }
            throw he;
        }
        log.trace("*** getOperationPanel finished ***");
        return operationPanel;
    }
//---------------------------------------------------------------------------
//pobranie panelu operacji po obiekcie
    public static List<OperationPanelTable> getOperationPanelByExample(Session session, 
            OperationPanelTable operationPanelExample) {
        log.trace("*** getOperationPanelByExample( Session session, OperationPanelTable operationPanelExample="
                + operationPanelExample.toString() + " ) ***");

        // Example.create matches every non-null simple property of the example with AND, while
        // identifiers and associations are ignored; an example with every property null therefore
        // returns every panel.
        Criteria criteria = session.createCriteria(OperationPanelTable.class).
                add(Example.create(operationPanelExample));

        // list returns an empty list, not null, when nothing matches.
        List<OperationPanelTable> result = criteria.list();

        log.trace("*** getOperationPanelByExample finished ***");
        return result;
    }
//---------------------------------------------------------------------------

    public static List<OperationPanelTable> getOperationPanelByExample(OperationPanelTable operationPanelExample) {
        log.trace("*** getOperationPanelByExample( OperationPanelTable operationPanelExample="
                + operationPanelExample.toString() + " ) ***");

        Session session = null;
        Transaction transaction = null;
        List<OperationPanelTable> result = null;
        try {
            session = HibernateUtil.getSession();
            transaction = session.beginTransaction();

            result = getOperationPanelByExample(session, operationPanelExample);

            transaction.commit();
        } catch (HibernateException he) {
            try {
                if (transaction != null) transaction.rollback();
            } catch (HibernateException he1) {
                log.error(he.getMessage(), he1);
            }
            throw he;
        }
        log.trace("*** getOperationPanelByExample finished ***");
        return result;
    }
//---------------------------------------------------------------------------
//pobranie pierwszego panelu operacji dla uzytkownika
    public static OperationPanelTable getFirstOperationPanelForUser(Session session,  String userId) {
        log.trace("*** getFirstOperationPanelForUser( Session session, String userId="
                + userId + " ) ***");
        // Only userId is set, so the criteria reduce to one equality on the user id; for example,
        // userId "abc" selects every panel of that user.
        OperationPanelTable operationPanelExample =
                new OperationPanelTable(null, null, userId);
        OperationPanelTable operationPanelTable = null;
        List<OperationPanelTable> alOperationPanels = getOperationPanelByExample(session, operationPanelExample);
        // No order is added to the criteria, so the first panel is whichever row the database
        // returns first; if the user has no panel the method returns null.
        if (alOperationPanels.size() > 0) {
            operationPanelTable = alOperationPanels.get(0);
        }
        log.trace("*** getFirstOperationPanelForUser finished ***");
        return operationPanelTable;
    }
//---------------------------------------------------------------------------

    public static OperationPanelTable getFirstOperationPanelForUser(String userId) {
        log.trace("*** getFirstOperationPanelForUser( String userId=" + userId + " ) ***");

        Session session = null;
        Transaction transaction = null;
        OperationPanelTable operationPanelTable = null;
        try {
            session = HibernateUtil.getSession();
            transaction = session.beginTransaction();

            operationPanelTable = getFirstOperationPanelForUser(session,userId);

            transaction.commit();
        } catch (HibernateException he) {
            try {
                if (transaction != null) transaction.rollback();
            } catch (HibernateException he1) {
                log.error(he.getMessage(), he1);
            }
            throw he;
        }
        log.trace("*** getFirstOperationPanelForUser finished ***");
        return operationPanelTable;
    }
//---------------------------------------------------------------------------
//pobranie elementu panelu operacji
    public static OperationPanelParametersTable getOperationPanelParameters(Session session, Long lId) {
        log.trace("*** getOperationPanelParameters( Session session, Long lId="
                + lId.toString() + " ) ***");

        // As with getOperationPanel, an unknown id yields null rather than an exception.
        OperationPanelParametersTable operationPanelParameters = 
                session.get(OperationPanelParametersTable.class, lId);

        log.trace("*** getOperationPanelParameters finished ***");
        return operationPanelParameters;
    }
//---------------------------------------------------------------------------

    public static OperationPanelParametersTable getOperationPanelParameters(Long lId) {
        log.trace("*** getOperationPanelParameters( Long lId=" + lId.toString() + " ) ***");

        Session session = null;
        Transaction transaction = null;
        OperationPanelParametersTable operationPanelParameters = null;
        try {
            session = HibernateUtil.getSession();
            transaction = session.beginTransaction();

            operationPanelParameters = getOperationPanelParameters(session, lId);

            transaction.commit();
        } catch (HibernateException he) {
            try {
                if (transaction != null) transaction.rollback();
            } catch (HibernateException he1) {
                log.error(he.getMessage(), he1);
            }
            throw he;
        }
        log.trace("*** getOperationPanelParameters finished ***");
        return operationPanelParameters;
    }
//---------------------------------------------------------------------------
//pobranie elementu panelu operacji przez obiekt
    public static List<OperationPanelParametersTable> getOperationPanelParametersByExample(Session session, 
            OperationPanelParametersTable operationPanelParametersExample) {
        log.trace("*** getOperationPanelParametersByExample( Session session, "
                + "OperationPanelParametersTable operationPanelParametersExample="
                + operationPanelParametersExample.toString() + " ) ***");

        // Same Example rules: the operation_panel association is ignored, so this cannot filter by
        // owning panel. For example, is_count set to TRUE with everything else null returns every
        // counted row across all panels.
        Criteria criteria = session.createCriteria(OperationPanelParametersTable.class).
                add(Example.create(operationPanelParametersExample));

        List<OperationPanelParametersTable> result = criteria.list();

        log.trace("*** getOperationPanelParametersByExample finished ***");
        return result;
    }
//---------------------------------------------------------------------------

    public static List<OperationPanelParametersTable> getOperationPanelParametersByExample(
            OperationPanelParametersTable operationPanelParametersExample) {
        log.trace("*** getOperationPanelParametersByExample( OperationPanelParametersTable "
                + "operationPanelParametersExample=" + operationPanelParametersExample.toString() + " ) ***");

        Session session = null;
        Transaction transaction = null;
        List<OperationPanelParametersTable> result = null;
        try {
            session = HibernateUtil.getSession();
            transaction = session.beginTransaction();

            result = getOperationPanelParametersByExample(session, operationPanelParametersExample);

            transaction.commit();
        } catch (HibernateException he) {
            try {
                if (transaction != null) transaction.rollback();
            } catch (HibernateException he1) {
                log.error(he.getMessage(), he1);
            }
            throw he;
        }
        log.trace("*** getOperationPanelParametersByExample finished ***");
        return result;
    }
//---------------------------------------------------------------------------
//pobranie wszystkich elementow panelu operacji
    public static List<OperationPanelParametersTable> getAllOperationPanelParametersForOperationPanel(
            Session session, Long lOperationPanelId) {
        log.trace("*** getAllOperationPanelParametersForOperationPanel( Session session, "
                + "Long lOperationPanelId=" + lOperationPanelId.toString() + " ) ***");

        StringBuilder sbHql = new StringBuilder();
        // The path operation_panel resolves to the link to the owning panel, which is compared
        // with the bound Long id; rows come back ascending by position, so stored positions 3, 1,
        // 2 are returned as 1, 2, 3.
        sbHql.append("from OperationPanelParametersTable where operation_panel = :operation_panel ")
                .append("order by position");
        Query query = session.createQuery(sbHql.toString());
        query.setLong("operation_panel", lOperationPanelId);
        // Empty list, not null, when the panel has no parameters or the id matches no panel.
        List<OperationPanelParametersTable> result = query.list();
        log.trace("*** getAllOperationPanelParametersForOperationPanel finished ***");
        return result;
    }
//---------------------------------------------------------------------------

    public static List<OperationPanelParametersTable> getAllOperationPanelParametersForOperationPanel(Long lOperationPanelId) {
        log.trace("*** getAllOperationPanelParametersForOperationPanel( Long lOperationPanelId="
                + lOperationPanelId.toString() + " ) ***");

        Session session = null;
        Transaction transaction = null;
        List<OperationPanelParametersTable> result = null;
        try {
            session = HibernateUtil.getSession();
            transaction = session.beginTransaction();
            result = getAllOperationPanelParametersForOperationPanel(session, lOperationPanelId);
            transaction.commit();
        } catch (HibernateException he) {
            try {
                if (transaction != null) transaction.rollback();
            } catch (HibernateException he1) {
                log.error(he.getMessage(), he1);
            }
            throw he;
        }
        log.trace("*** getAllOperationPanelParametersForOperationPanel finished ***");
        return result;
    }
//---------------------------------------------------------------------------
//pobranie panelu operacji po identyfikatorze
    public static OperationPanelTable getOperationPanelById(Session session, Long lOperationPanelId) {
        log.trace("*** getOperationPanelById( Session session, Long lOperationPanelId="
                + lOperationPanelId.toString() + " ) ***");

        StringBuilder sbHql = new StringBuilder();
        // The left outer join fetch loads the panel and its operation_panel_parameters collection
        // in one query, so the collection is already initialised on return, and a panel with no
        // parameters is still found.
        sbHql.append("from OperationPanelTable as operationpanel ")
                .append("left outer join fetch operationpanel.operation_panel_parameters ")
                .append("where operationpanel.id = :operation_panel");
        Query query = session.createQuery(sbHql.toString());
        query.setLong("operation_panel", lOperationPanelId);
        // The join yields one row per parameter, all mapping to the same panel instance;
        // uniqueResult accepts repeated references to one object and returns it, or null when no
        // panel has this id.
        OperationPanelTable operationPanel = (OperationPanelTable) query.uniqueResult();
        log.trace("*** getOperationPanelById finished ***");
        return operationPanel;
    }
//---------------------------------------------------------------------------

    public static OperationPanelTable getOperationPanelById(Long lOperationPanelId) {
        log.trace("*** getOperationPanelById( Long lOperationPanelId="
                + lOperationPanelId.toString() + " ) ***");

        Session session = null;
        Transaction transaction = null;
        OperationPanelTable operationPanel = null;
        try {
            session = HibernateUtil.getSession();
            transaction = session.beginTransaction();
            operationPanel = getOperationPanelById(session, lOperationPanelId);
            transaction.commit();
        } catch (HibernateException he) {
            try {
                if (transaction != null) transaction.rollback();
            } catch (HibernateException he1) {
                log.error(he.getMessage(), he1);
            }
            throw he;
        }
        log.trace("*** getOperationPanelById finished ***");
        return operationPanel;
    }
//---------------------------------------------------------------------------
//usuniecie panelu operacji
    public static int deleteOperationPanel(Session session, Long lOperationPanelId) {
        log.trace("*** deleteOperationPanel( Session session, Long lOperationPanelId="
                + lOperationPanelId.toString() + " ) ***");

        StringBuilder sbHql = new StringBuilder();
        // Bulk HQL delete: it runs straight against the table, skips cascade settings and does not
        // evict instances already loaded in the session; the result is the number of rows removed,
        // 0 when the id is absent.
        sbHql.append("delete OperationPanelTable where id = :operation_panel");
        Query query = session.createQuery(sbHql.toString());
        query.setLong("operation_panel", lOperationPanelId);
        log.info("Zapytanie hql: " + query.getQueryString());
        int nDeletedEntities = query.executeUpdate();

        log.trace("*** deleteOperationPanel finished ***");
        return nDeletedEntities;
    }
//---------------------------------------------------------------------------

    public static int deleteOperationPanel(Long lOperationPanelId) {
        log.trace("*** deleteOperationPanel( Session session, Long lOperationPanelId="
                + lOperationPanelId.toString() + " ) ***");

        Session session = null;
        Transaction transaction = null;
        int nDeletedEntities = 0;
        try {
            session = HibernateUtil.getSession();
            transaction = session.beginTransaction();
            // The count is returned only after commit succeeds; an unknown id gives 0, not an
            // exception.
            nDeletedEntities = deleteOperationPanel(session, lOperationPanelId);
            transaction.commit();
        } catch (HibernateException he) {
            try {
                if (transaction != null) transaction.rollback();
            } catch (HibernateException he1) {
                log.error(he.getMessage(), he1);
            }
            throw he;
        }
        return nDeletedEntities;
    }
//---------------------------------------------------------------------------
//usuniecie elementu panelu operacji
    public static int deleteOperationPanelParameters(Session session, Long lOperationPanelParametersId) {
        log.trace("*** deleteOperationPanelParameters( Session session, "
                + "Long lOperationPanelParametersId=" + lOperationPanelParametersId.toString() + " ) ***");

        StringBuilder sbHql = new StringBuilder();
        // Same bulk-delete behaviour as deleteOperationPanel, applied to one parameter row by its
        // id.
        sbHql.append("delete OperationPanelParametersTable where id = :operation_panel_parameters");
        Query query = session.createQuery(sbHql.toString());
        query.setLong("operation_panel_parameters", lOperationPanelParametersId);
        log.info("Zapytanie hql: " + query.getQueryString());
        int nDeletedEntities = query.executeUpdate();
        log.trace("*** deleteOperationPanelParameters finished ***");
        return nDeletedEntities;
    }
//---------------------------------------------------------------------------

    public static int deleteOperationPanelParameters(
            final Long lOperationPanelParametersId) {
        // The parameter is declared final so that the anonymous callback can capture it. Here the
        // session passed to doWithSession comes through SessionAwareTransactionCallback instead of
        // HibernateUtil.
        log.trace("*** deleteOperationPanelParameters( Session session, "
                + "Long lOperationPanelParametersId=" + lOperationPanelParametersId.toString() + " ) ***");
        // The callback returns the boxed row count, which is unboxed to int on return.
        return inTransaction(new SessionAwareTransactionCallback<Integer>() {
            @Override
            public Integer doWithSession(Session session) {
                return deleteOperationPanelParameters(session, lOperationPanelParametersId);
            }
        });
    }

    /**
     * Builds a new TransactionTemplate on each call, over the manager from
     * TransactionManagerFactory; with default settings it joins a transaction already bound to the
     * thread or starts a new one.
     */
    private static <T> T inTransaction(TransactionCallback<T> transactionCallback) {

        PlatformTransactionManager transactionManager = TransactionManagerFactory.getHibernateTransactionManager();
        TransactionTemplate tx = new TransactionTemplate(transactionManager);

        // execute commits when the callback returns normally; it rolls back on a RuntimeException
        // or Error and then rethrows it.
        return tx.execute(transactionCallback);
    }
}
