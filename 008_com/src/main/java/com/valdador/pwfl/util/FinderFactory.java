/*
 * Gives static code access to finder beans. Spring creates this component and calls setContext,
 * which stores the ApplicationContext in a static field that every getter reads. A getter called
 * before that injection fails with a NullPointerException. Most getters look beans up by type. The
 * document and activity finders instead pick between two named beans, depending on whether a Shark
 * transaction is active.
 */
package com.valdador.pwfl.util;

import com.valdador.pwfl.administration.archive.DocumentClassAssociationFinder;
import com.valdador.pwfl.administration.configuration.SystemParameterFinder;
import com.valdador.pwfl.administration.structure.OrganizationalUnitFinder;
import com.valdador.pwfl.administration.structure.PositionFinder;
import com.valdador.pwfl.administration.structure.RoleFinder;
import com.valdador.pwfl.administration.substitution.SubstitutionFinder;
import com.valdador.pwfl.administration.user.UserFinder;
import com.valdador.pwfl.administration.user.UserGroupFinder;
import com.valdador.pwfl.archive.DocumentClassActionFinder;
import com.valdador.pwfl.archive.DocumentClassIndexFinder;
import com.valdador.pwfl.archive.DocumentFinder;
import com.valdador.pwfl.archive.FileFinder;
import com.valdador.pwfl.audit.AuditFinder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.transaction.SharkTransactionManager;
import com.valdador.pwfl.transaction.TransactionManagerFactory;
import com.valdador.pwfl.workflow.activity.ActivityFinder;
import com.valdador.pwfl.workflow.process.ProcessFinder;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

@Component
public class FinderFactory {

    /**
     * Static so that getters need no instance. If several instances are created, the last injected
     * context wins.
     */
    private static ApplicationContext ctx;

    @Autowired
    public void setContext(ApplicationContext ctx) {
        FinderFactory.ctx = ctx;
    }

    public static UserFinder getUserFinder() {
        // A by-type lookup throws when no bean, or more than one candidate bean, of that type
        // exists.
        return ctx.getBean(UserFinder.class);
    }

    public static UserGroupFinder getUserGroupFinder() {
        return ctx.getBean(UserGroupFinder.class);
    }

    public static DocumentFinder getDocumentFinder() {
        // The choice is made on each call, so the returned finder matches the transaction state at
        // call time and should not be kept across transactions. Looking the bean up by name avoids
        // a by-type lookup that would see both DocumentFinder beans.
        SharkTransactionManager tm = TransactionManagerFactory.getSharkTransactionManager();
        if (tm.isSharkTransactionActive()) {
            // The cast throws ClassCastException if the named bean is not a DocumentFinder.
            return (DocumentFinder) ctx.getBean("sharkDocumentFinder");
        }
        return (DocumentFinder) ctx.getBean("documentFinder");
    }

    public static FileFinder getFileFinder() {
        return ctx.getBean(FileFinder.class);
    }

    public static ProcessFinder getProcessFinder() {
        return ctx.getBean(ProcessFinder.class);
    }

    public static ActivityFinder getActivityFinder() {
        // Uses the same transaction-dependent choice as getDocumentFinder, between the two named
        // activity finder beans.
        SharkTransactionManager tm = TransactionManagerFactory.getSharkTransactionManager();
        if (tm.isSharkTransactionActive()) {
            return (ActivityFinder) ctx.getBean("sharkActivityFinder");
        }
        return (ActivityFinder) ctx.getBean("activityFinder");
    }

    public static PositionFinder getPositionFinder() {
        return ctx.getBean(PositionFinder.class);
    }

    public static OrganizationalUnitFinder getOrganizationalUnitFinder() {
        return ctx.getBean(OrganizationalUnitFinder.class);
    }

    public static DocumentClassActionFinder getDocumentClassActionFinder() {
        return ctx.getBean(DocumentClassActionFinder.class);
    }

    public static DocumentClassIndexFinder getDocumentClassIndexFinder() {
        return ctx.getBean(DocumentClassIndexFinder.class);
    }

    public static SQLFinder getSQLFinder() {
        return ctx.getBean(SQLFinder.class);
    }

    public static RoleFinder getRoleFinder() {
        return ctx.getBean(RoleFinder.class);
    }

    public static SubstitutionFinder getSubstitutionFinder() {
        return ctx.getBean(SubstitutionFinder.class);
    }

    public static SystemParameterFinder getSystemParameterFinder() {
        return ctx.getBean(SystemParameterFinder.class);
    }

    public static DocumentClassAssociationFinder getDocumentClassesAssociationFinder() {
        return ctx.getBean(DocumentClassAssociationFinder.class);
    }

    public static AuditFinder getAuditFinder() {
        return ctx.getBean(AuditFinder.class);
    }

}
