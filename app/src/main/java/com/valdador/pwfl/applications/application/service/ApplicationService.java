/*
 * Creates, lists, edits, reorders and deletes applications through the current Hibernate session,
 * and hands callers ApplicationDto copies rather than entities. A new application goes after the
 * one with the highest orderNo, and reordering numbers the given ids from 1. Deleting an
 * application first removes the rows that point at it. Every public method except toDto runs in
 * its own Spring transaction, which the session lookup needs.
 */
package com.valdador.pwfl.applications.application.service;

import com.valdador.pwfl.applications.application.dto.ApplicationDto;
import com.valdador.pwfl.applications.application.entity.Application;

import java.util.List;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Keeps the applications in their order; an application's instances, field overrides and object
 * assignments go with it.
 */
@Service
public class ApplicationService {

    @Autowired
    private SessionFactory sessionFactory;

    @Transactional(readOnly = true)
    public List<ApplicationDto> getAllApplications() {
        // Ties on orderNo fall back to id, so applications with equal numbers still come out in a
        // fixed order.
        return session().createQuery("from Application a order by a.orderNo, a.id", Application.class).list().stream()
                .map(ApplicationService::toDto).toList();
    }

    @Transactional
    public ApplicationDto createApplication(ApplicationDto dto) {
        Application application = new Application();
        copy(dto, application);
        // With no applications, max gives null and the first one gets 1; with a highest orderNo of
        // 3 the new one gets 4.
        Integer last = session().createQuery("select max(a.orderNo) from Application a", Integer.class).uniqueResult();
        application.setOrderNo(last == null ? 1 : last + 1);
        session().save(application);
        return toDto(application);
    }

    /** Null when there is no application of the id. */
    @Transactional
    public ApplicationDto updateApplication(Long id, ApplicationDto dto) {
        Application application = session().get(Application.class, id);
        if (application == null) {
            return null;
        }
        // The loaded entity is managed, so the copied values are written at commit without a save
        // call; orderNo is left as it was.
        copy(dto, application);
        return toDto(application);
    }

    @Transactional
    public void reorderApplications(List<Long> ids) {
        // Each id's position becomes its orderNo: for ids [7, 3], application 7 gets 1 and
        // application 3 gets 2. An unknown id is skipped but still uses up its number, and
        // applications missing from the list keep their old numbers.
        for (int i = 0; i < ids.size(); i++) {
            Application application = session().get(Application.class, ids.get(i));
            if (application != null) {
                application.setOrderNo(i + 1);
            }
        }
    }

    @Transactional
    public void deleteApplication(Long id) {
        Application application = session().get(Application.class, id);
        if (application == null) {
            return;
        }
        // Instances are loaded and deleted one by one through the session, unlike the bulk HQL
        // deletes below, which skip whatever the session does when it deletes an entity.
        session().createQuery("from ApplicationObjectInstance i where i.application.id = :id").setParameter("id", id).list()
                .forEach(session()::delete);
        // Overrides and assignments point at the application, so they are removed before the
        // application row itself.
        session().createQuery("delete from ApplicationFieldOverride o where o.application.id = :id").setParameter("id", id).executeUpdate();
        session().createQuery("delete from ApplicationObjectAssignment a where a.application.id = :id").setParameter("id", id).executeUpdate();
        session().delete(application);
    }

    /**
     * This is public and static so that other services, such as ApplicationObjectService, can map
     * an Application without this bean.
     */
    public static ApplicationDto toDto(Application application) {
        ApplicationDto dto = new ApplicationDto();
        dto.setId(application.getId());
        dto.setName(application.getName());
        dto.setDescription(application.getDescription());
        dto.setIcon(application.getIcon());
        dto.setOrderNo(application.getOrderNo());
        return dto;
    }

    /**
     * id and orderNo are never copied from the DTO, so the order changes only through create and
     * reorder.
     */
    private static void copy(ApplicationDto dto, Application application) {
        application.setName(dto.getName());
        application.setDescription(dto.getDescription());
        application.setIcon(dto.getIcon());
    }

    /**
     * The current session is bound to the running Spring transaction, so this works only inside a
     * method that opened one.
     */
    private Session session() {
        return sessionFactory.getCurrentSession();
    }
}
