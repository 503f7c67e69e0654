/*
 * Handles object definitions and their assignments to applications through the current Hibernate
 * session. toDto fills the position and visibility fields only when it is given an assignment, so
 * lists taken per application carry them and plain object reads leave them null. Within each
 * application, assignments are sorted by orderNo: a new one goes at the end and reordering numbers
 * them from 1. Deleting an object removes its dependent rows first, in an order that respects
 * their references.
 */
package com.valdador.pwfl.applications.appobject.service;

import com.valdador.pwfl.applications.application.dto.ApplicationDto;
import com.valdador.pwfl.applications.application.entity.Application;
import com.valdador.pwfl.applications.application.service.ApplicationService;
import com.valdador.pwfl.applications.appobject.dto.ApplicationObjectDto;
import com.valdador.pwfl.applications.appobject.entity.ApplicationObject;
import com.valdador.pwfl.applications.appobject.entity.ApplicationObjectAssignment;
import com.valdador.pwfl.util.exception.NotFoundException;

import java.util.List;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Keeps the objects and their assignments to applications. An object, an application or an
 * assignment that is not there answers 404.
 */
@Service
public class ApplicationObjectService {

    @Autowired
    private SessionFactory sessionFactory;

    @Transactional(readOnly = true)
    public List<ApplicationObjectDto> getAllApplicationObjects() {
        // Objects are listed by id and read without an assignment, so showOnObjectList and orderNo
        // come back null.
        return session().createQuery("from ApplicationObject o order by o.id", ApplicationObject.class).list().stream()
                .map(o -> toDto(o, null)).toList();
    }

    @Transactional(readOnly = true)
    public ApplicationObjectDto getApplicationObjectById(Long objectId) {
        return toDto(requireObject(objectId), null);
    }

    @Transactional
    public ApplicationObjectDto createApplicationObject(ApplicationObjectDto dto) {
        ApplicationObject object = new ApplicationObject();
        // A new object belongs to no application until assignToApplication is called.
        copy(dto, object);
        session().save(object);
        return toDto(object, null);
    }

    @Transactional
    public ApplicationObjectDto updateApplicationObject(Long objectId, ApplicationObjectDto dto) {
        ApplicationObject object = requireObject(objectId);
        // The managed entity is updated in place and written at commit.
        copy(dto, object);
        return toDto(object, null);
    }

    /** The object's instances, fields (with their overrides) and assignments go with it. */
    @Transactional
    public void deleteApplicationObject(Long objectId) {
        ApplicationObject object = requireObject(objectId);
        // Instances go one by one through the session; the bulk deletes that follow bypass it.
        session().createQuery("from ApplicationObjectInstance i where i.applicationObject.id = :id").setParameter("id", objectId).list()
                .forEach(session()::delete);
        // Overrides point at this object's field definitions, so they are removed before the next
        // statement deletes those definitions.
        session().createQuery("delete from ApplicationFieldOverride o where o.field.id in "
                + "(select f.id from ApplicationFieldDefinition f where f.applicationObject.id = :id)").setParameter("id", objectId).executeUpdate();
        session().createQuery("delete from ApplicationFieldDefinition f where f.applicationObject.id = :id").setParameter("id", objectId).executeUpdate();
        // Assignments are removed last, just before the object they reference.
        session().createQuery("delete from ApplicationObjectAssignment a where a.applicationObject.id = :id").setParameter("id", objectId).executeUpdate();
        session().delete(object);
    }

    @Transactional(readOnly = true)
    public List<ApplicationDto> getApplicationsByApplicationObjectId(Long objectId) {
        // The applications follow the order of the object's assignment rows, by orderNo and then
        // by id.
        return assignments("a.applicationObject.id", objectId).stream().map(a -> ApplicationService.toDto(a.getApplication())).toList();
    }

    @Transactional(readOnly = true)
    public List<ApplicationObjectDto> getApplicationObjectsByApplicationId(Long appId) {
        // Each object is mapped together with its assignment, so the DTO carries this
        // application's orderNo and flag.
        return assignments("a.application.id", appId).stream().map(a -> toDto(a.getApplicationObject(), a)).toList();
    }

    @Transactional
    public void assignToApplication(Long objectId, Long appId, boolean showOnObjectList) {
        // When the pair already exists, only the flag changes and the position stays the same; a
        // second row would break the table's unique constraint.
        ApplicationObjectAssignment assignment = findAssignment(appId, objectId);
        if (assignment == null) {
            // The application is checked first; a missing object then throws from requireObject.
            Application application = session().get(Application.class, appId);
            if (application == null) {
                throw new NotFoundException("No application " + appId);
            }
            assignment = new ApplicationObjectAssignment();
            assignment.setApplication(application);
            assignment.setApplicationObject(requireObject(objectId));
            // The position comes from the count taken before the save: an application with 3
            // assignments gives the new one 4.
            assignment.setOrderNo(assignments("a.application.id", appId).size() + 1);
            session().save(assignment);
        }
        // This runs for new and existing assignments alike.
        assignment.setShowOnObjectList(showOnObjectList);
    }

    @Transactional
    public void updateAssignmentShowOnObjectList(Long objectId, Long appId, boolean showOnObjectList) {
        requireAssignment(appId, objectId).setShowOnObjectList(showOnObjectList);
    }

    @Transactional
    public void reorderAssignments(Long appId, List<Long> objectIds) {
        // Positions are numbered from 1 in list order; an id without an assignment is skipped but
        // still uses up its number.
        for (int i = 0; i < objectIds.size(); i++) {
            ApplicationObjectAssignment assignment = findAssignment(appId, objectIds.get(i));
            if (assignment != null) {
                assignment.setOrderNo(i + 1);
            }
        }
    }

    @Transactional
    public void removeFromApplication(Long objectId, Long appId) {
        // The remaining assignments keep their numbers, so gaps can appear; listing still sorts by
        // orderNo and then by id.
        session().delete(requireAssignment(appId, objectId));
    }

    /** The object's assignment to the application; 404 when the application does not hold the object. */
    @Transactional(readOnly = true)
    public ApplicationObjectAssignment requireAssignment(Long appId, Long objectId) {
        ApplicationObjectAssignment assignment = findAssignment(appId, objectId);
        if (assignment == null) {
            throw new NotFoundException("Object " + objectId + " is not in application " + appId);
        }
        return assignment;
    }

    /**
     * Public so that other callers can get the entity itself; here it backs the read, update,
     * delete and assign operations.
     */
    @Transactional(readOnly = true)
    public ApplicationObject requireObject(Long objectId) {
        ApplicationObject object = session().get(ApplicationObject.class, objectId);
        if (object == null) {
            throw new NotFoundException("No object " + objectId);
        }
        return object;
    }

    private ApplicationObjectAssignment findAssignment(Long appId, Long objectId) {
        // uniqueResult gives null when nothing matches, and the unique constraint on the pair
        // keeps a match to at most one row.
        return session().createQuery("from ApplicationObjectAssignment a where a.application.id = :app and a.applicationObject.id = :object",
                ApplicationObjectAssignment.class).setParameter("app", appId).setParameter("object", objectId).uniqueResult();
    }

    private List<ApplicationObjectAssignment> assignments(String property, Long id) {
        // The property is written into the query text, and the methods here pass only
        // a.application.id or a.applicationObject.id; the id is bound as a parameter.
        return session().createQuery("from ApplicationObjectAssignment a where " + property + " = :id order by a.orderNo, a.id",
                ApplicationObjectAssignment.class).setParameter("id", id).list();
    }

    /**
     * With a null assignment, showOnObjectList and orderNo stay null in the DTO.
     */
    private static ApplicationObjectDto toDto(ApplicationObject object, ApplicationObjectAssignment assignment) {
        ApplicationObjectDto dto = new ApplicationObjectDto();
        dto.setId(object.getId());
        dto.setName(object.getName());
        dto.setDescription(object.getDescription());
        dto.setFormCreatorGridRows(object.getFormCreatorGridRows());
        dto.setLabelLayout(object.getLabelLayout());
        if (assignment != null) {
            dto.setShowOnObjectList(assignment.isShowOnObjectList());
            dto.setOrderNo(assignment.getOrderNo());
        }
        return dto;
    }

    /**
     * The DTO's id is not copied, so an update cannot change the identity of the object.
     */
    private static void copy(ApplicationObjectDto dto, ApplicationObject object) {
        object.setName(dto.getName());
        object.setDescription(dto.getDescription());
        object.setFormCreatorGridRows(dto.getFormCreatorGridRows());
        object.setLabelLayout(dto.getLabelLayout());
    }

    private Session session() {
        return sessionFactory.getCurrentSession();
    }
}
