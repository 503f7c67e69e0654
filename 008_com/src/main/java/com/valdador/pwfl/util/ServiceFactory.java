/*
 * Gives code outside Spring's injection static access to service beans held in an
 * ApplicationContext. Spring creates this component and injects the context through setContext,
 * which stores it in a static field; every getter then looks a bean up by name or by type on each
 * call. The activity and process getters pick a Shark-bound bean or a plain one depending on
 * whether the Shark transaction manager reports an active transaction at call time.
 * getCustomService builds a new bean per call rather than returning a shared one. Getters used
 * before Spring has injected the context fail, because the static field is still null.
 */
package com.valdador.pwfl.util;

import com.valdador.pwfl.administration.configuration.SystemParameterService;
import com.valdador.pwfl.administration.structure.RoleService;
import com.valdador.pwfl.administration.structure.StructureService;
import com.valdador.pwfl.administration.substitution.SubstitutionService;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.administration.user.UserSettingsService;
import com.valdador.pwfl.archive.ArchiveStorageService;
import com.valdador.pwfl.archive.DocumentClassActionService;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.archive.DocumentTemplateService;
import com.valdador.pwfl.archive.FileService;
import com.valdador.pwfl.archive.LinkService;
import com.valdador.pwfl.database.sequence.SequenceService;
import com.valdador.pwfl.report.ReportService;
import com.valdador.pwfl.support.CustomService;
import com.valdador.pwfl.transaction.SharkTransactionManager;
import com.valdador.pwfl.transaction.TransactionManagerFactory;
import com.valdador.pwfl.view.ViewService;
import com.valdador.pwfl.workflow.activity.ActivityDocumentService;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.activity.transfer.TransferActivityService;
import com.valdador.pwfl.workflow.assignment.AssignmentService;
import com.valdador.pwfl.workflow.form.FormService;
import com.valdador.pwfl.workflow.process.CommentService;
import com.valdador.pwfl.workflow.process.ProcessService;

import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

@Component
public class ServiceFactory {

    /**
     * Static so that the static getters can read it; it holds null until Spring calls setContext,
     * and any getter called before then throws NullPointerException.
     */
    private static ApplicationContext ctx;

    public static UserService getUserService() {
        return (UserService) ctx.getBean("userService");
    }

    /**
     * The choice is made on every call: while a Shark transaction is active the
     * sharkActivityService bean is returned, otherwise activityService, so a reference kept across
     * a transaction boundary may be the wrong variant.
     */
    public static ActivityService getActivityService() {
        SharkTransactionManager tm = TransactionManagerFactory.getSharkTransactionManager();
        if (tm.isSharkTransactionActive()) {
            return (ActivityService) ctx.getBean("sharkActivityService");
        }
        return (ActivityService) ctx.getBean("activityService");
    }

    /**
     * Returns the Shark-bound bean whatever the current transaction state.
     */
    public static ActivityService getSharkActivityService() {
        return (ActivityService) ctx.getBean("sharkActivityService");
    }

    public static StructureService getStructureService() {
        // Lookup by type instead of by name; Spring throws if no bean or more than one bean of
        // this type is defined.
        return ctx.getBean(StructureService.class);
    }

    /**
     * Same selection as getActivityService: sharkProcessService while a Shark transaction is
     * active, processService otherwise.
     */
    public static ProcessService getProcessService() {
        SharkTransactionManager tm = TransactionManagerFactory.getSharkTransactionManager();
        if (tm.isSharkTransactionActive()) {
            return (ProcessService) ctx.getBean("sharkProcessService");
        } else {
            return (ProcessService) ctx.getBean("processService");
        }
    }

    public static ArchiveStorageService getArchiveStorageService() {
        return ctx.getBean(ArchiveStorageService.class);
    }

    public static DocumentClassService getDocumentClassService() {
        return (DocumentClassService) ctx.getBean("documentClassService");
    }

    public static FileService getFileService() {
        return ctx.getBean(FileService.class);
    }

    public static UserSettingsService getUserSettingsService() {
        return (UserSettingsService) ctx.getBean("userSettingsService");
    }

    public static CommentService getCommentService() {
        return (CommentService) ctx.getBean("commentService");
    }

    public static FormService getFormService() {
        return (FormService) ctx.getBean("formService");
    }

    /**
     * Builds a fresh CustomService for the given entity class on each call: it injects the
     * sessionFactory bean, then lets Spring initialize it under the name customService; the pk
     * argument only binds the P type parameter. The beans come from SpringContext rather than from
     * ctx.
     */
    public static <E, P> CustomService<E, P> getCustomService(Class<E> clazz, Class<P> pk) {
        CustomService<E, P> service = new CustomService<>(clazz);
        service.setSessionFactory((SessionFactory) SpringContext.getInstance().getBean("sessionFactory"));
        // The result is reassigned because initializeBean returns the instance to use, which
        // post-processors may have wrapped, for example in a proxy.
        service = (CustomService<E, P>) SpringContext.getInstance().getBeanFactory().initializeBean(service,
                "customService");
        return service;
    }

    public static DocumentTemplateService getDocumentTemplateService() {
        return (DocumentTemplateService) ctx.getBean("documentTemplateService");
    }

    public static DocumentService getDocumentService() {
        return ctx.getBean(DocumentService.class);
    }

    public static DocumentClassActionService getDocumentClassActionService() {
        return ctx.getBean(DocumentClassActionService.class);
    }

    public static RoleService getRoleService() {
        return ctx.getBean(RoleService.class);
    }

    public static SequenceService getSequenceService() {
        return ctx.getBean(SequenceService.class);
    }

    public static SubstitutionService getSubstitutionService() {
        return ctx.getBean(SubstitutionService.class);
    }

    public static SystemParameterService getSystemParameterService() {
        return ctx.getBean(SystemParameterService.class);
    }

    public static ActivityDocumentService getActivityDocumentService() {
        return ctx.getBean(ActivityDocumentService.class);
    }

    public static AssignmentService getAssignmentService() {
        return ctx.getBean(AssignmentService.class);
    }

    public static TransferActivityService getTransferActivityService() {
        return ctx.getBean(TransferActivityService.class);
    }

    public static ViewService getViewService() {
        return ctx.getBean(ViewService.class);
    }

    public static ReportService getReportService() {
        return ctx.getBean(ReportService.class);
    }

    public static LinkService getLinkService() {
        return ctx.getBean(LinkService.class);
    }

    @Autowired
    public void setContext(ApplicationContext ctx) {
        ServiceFactory.ctx = ctx;
    }

}
