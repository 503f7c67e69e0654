/*
 * Creates, reads, updates and deletes object instances for an application through the current
 * Hibernate session. The field list from ApplicationFieldDefinitionService.getFieldsForApplication
 * also checks that the application holds the object. It decides which keys of a request's value
 * map are kept, and values for other ids are dropped. find hides an instance of another
 * application or object by returning null. Deleting an instance also clears the OBJECT-field
 * values of other instances that point at it.
 */
package com.valdador.pwfl.applications.appinstance.service;

import com.valdador.pwfl.applications.appfield.dto.ApplicationFieldDefinitionDto;
import com.valdador.pwfl.applications.appfield.entity.ApplicationFieldDefinition;
import com.valdador.pwfl.applications.appfield.service.ApplicationFieldDefinitionService;
import com.valdador.pwfl.applications.appinstance.dto.ApplicationObjectInstanceDto;
import com.valdador.pwfl.applications.appinstance.dto.ApplicationObjectInstanceFormDto;
import com.valdador.pwfl.applications.appinstance.dto.ApplicationObjectInstanceSummaryDto;
import com.valdador.pwfl.applications.appinstance.entity.ApplicationObjectInstance;
import com.valdador.pwfl.applications.appobject.entity.ApplicationObject;
import com.valdador.pwfl.applications.appobject.entity.ApplicationObjectAssignment;
import com.valdador.pwfl.applications.appobject.service.ApplicationObjectService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Keeps the instances of an object in an application, each a value by field: only the object's
 * fields take values, and a change sets only the fields editable in the application. An object
 * that the application does not hold answers 404.
 */
@Service
public class ApplicationObjectInstanceService {

    @Autowired
    private SessionFactory sessionFactory;

    @Autowired
    private ApplicationObjectService applicationObjectService;

    @Autowired
    private ApplicationFieldDefinitionService fieldDefinitionService;

    /** The form to create an instance (no instance id) or to edit the one of the id. */
    @Transactional(readOnly = true)
    public ApplicationObjectInstanceFormDto getInstanceForm(Long appId, Long objectId, Long instanceId) {
        // Fetched first, which checks the assignment. The object is then loaded for its grid rows
        // and label layout.
        List<ApplicationFieldDefinitionDto> fields = fieldDefinitionService.getFieldsForApplication(appId, objectId);
        ApplicationObject object = applicationObjectService.requireObject(objectId);
        // An id that is missing or belongs elsewhere gives a null instance. The answer is then a
        // create form, with no id and no values, instead of an error.
        ApplicationObjectInstance instance = instanceId == null ? null : find(appId, objectId, instanceId);
        // The values are copied, so the DTO never shares the entity's map. With no instance an
        // empty immutable map is sent.
        return new ApplicationObjectInstanceFormDto(instance == null ? null : instance.getId(), fields,
                object.getFormCreatorGridRows(), object.getLabelLayout(), instance == null ? Map.of() : new HashMap<>(instance.getValues()));
    }

    @Transactional(readOnly = true)
    public List<ApplicationObjectInstanceDto> getInstances(Long appId, Long objectId) {
        applicationObjectService.requireAssignment(appId, objectId);
        return instances(appId, objectId).stream().map(ApplicationObjectInstanceService::toDto).toList();
    }

    @Transactional(readOnly = true)
    public List<ApplicationObjectInstanceSummaryDto> getInstancesSummary(Long appId, Long objectId) {
        // The name field is the first field, in stored order, that this application shows in its
        // table. Fields A (hidden), B (shown), C (shown) give B. With none shown, every name is
        // null, as is the name of an instance with no value for that field.
        Long nameField = fieldDefinitionService.getFieldsForApplication(appId, objectId).stream()
                .filter(ApplicationFieldDefinitionDto::isShowInInstanceTable).map(ApplicationFieldDefinitionDto::getId)
                .findFirst().orElse(null);
        return instances(appId, objectId).stream()
                .map(i -> new ApplicationObjectInstanceSummaryDto(i.getId(), nameField == null ? null : i.getValues().get(nameField)))
                .toList();
    }

    /** Null when the application's object has no instance of the id. */
    @Transactional(readOnly = true)
    public ApplicationObjectInstanceDto getInstanceById(Long appId, Long objectId, Long instanceId) {
        applicationObjectService.requireAssignment(appId, objectId);
        ApplicationObjectInstance instance = find(appId, objectId, instanceId);
        return instance == null ? null : toDto(instance);
    }

    @Transactional
    public ApplicationObjectInstanceDto createInstance(Long appId, Long objectId, ApplicationObjectInstanceDto dto) {
        // The assignment supplies both the application and the object set on the new instance.
        ApplicationObjectAssignment assignment = applicationObjectService.requireAssignment(appId, objectId);
        ApplicationObjectInstance instance = new ApplicationObjectInstance();
        instance.setApplication(assignment.getApplication());
        instance.setApplicationObject(assignment.getApplicationObject());
        // Every field is filled on creation, including fields not editable in this application. A
        // key that names no field is ignored. A missing or null value leaves the field absent.
        for (ApplicationFieldDefinitionDto field : fieldDefinitionService.getFieldsForApplication(appId, objectId)) {
            setValue(instance, field.getId(), dto.getValues());
        }
        // Saving assigns the id from the sequence, so the returned DTO carries it.
        session().save(instance);
        return toDto(instance);
    }

    /** Null when the application's object has no instance of the id. */
    @Transactional
    public ApplicationObjectInstanceDto updateInstance(Long appId, Long objectId, Long instanceId, ApplicationObjectInstanceDto dto) {
        // Fetched before find, so an object the application does not hold fails before any lookup.
        List<ApplicationFieldDefinitionDto> fields = fieldDefinitionService.getFieldsForApplication(appId, objectId);
        ApplicationObjectInstance instance = find(appId, objectId, instanceId);
        if (instance == null) {
            return null;
        }
        for (ApplicationFieldDefinitionDto field : fields) {
            // Only fields editable here are touched, so a non-editable field keeps its stored
            // value whatever the request sends. An editable field missing from the request is
            // cleared: with editable fields 1 and 2 and values {1:"a"}, field 2 loses its value.
            if (field.isEditable()) {
                setValue(instance, field.getId(), dto.getValues());
            }
        }
        // No explicit save: the instance was loaded in this transaction's session, so Hibernate
        // writes the changed map at commit.
        return toDto(instance);
    }

    /** The instance is deleted, and the OBJECT fields of other instances that held it are emptied. */
    @Transactional
    public void deleteInstance(Long appId, Long objectId, Long instanceId) {
        applicationObjectService.requireAssignment(appId, objectId);
        ApplicationObjectInstance instance = find(appId, objectId, instanceId);
        // Deleting a missing or foreign instance does nothing and raises no error.
        if (instance == null) {
            return;
        }
        // Ids of OBJECT fields, on any object, that refer to this instance's object.
        List<Long> holdingFields = session().createQuery("select f.id from ApplicationFieldDefinition f where f.type = :type and f.referencedObjectId = :object",
                Long.class).setParameter("type", ApplicationFieldDefinition.OBJECT).setParameter("object", objectId).list();
        // Skipped when no field refers to this object, so the query below never gets an empty id
        // list.
        if (!holdingFields.isEmpty()) {
            // Loads every instance of the objects owning those fields, in any application. It
            // removes a holding field's value only where that value equals this instance's id as
            // text; remove(key, value) leaves other values alone.
            session().createQuery("from ApplicationObjectInstance i where i.applicationObject.id in "
                    + "(select f.applicationObject.id from ApplicationFieldDefinition f where f.id in :fields)", ApplicationObjectInstance.class)
                    .setParameterList("fields", holdingFields).list()
                    .forEach(i -> holdingFields.forEach(f -> i.getValues().remove(f, String.valueOf(instanceId))));
        }
        session().delete(instance);
    }

    /**
     * A null value map, or a missing or null value, removes the field's entry instead of storing
     * null.
     */
    private static void setValue(ApplicationObjectInstance instance, Long fieldId, Map<Long, String> values) {
        String value = values == null ? null : values.get(fieldId);
        if (value == null) {
            instance.getValues().remove(fieldId);
        } else {
            instance.getValues().put(fieldId, value);
        }
    }

    /**
     * An instance of another application or object is treated like a missing one and gives null
     * rather than an error.
     */
    private ApplicationObjectInstance find(Long appId, Long objectId, Long instanceId) {
        ApplicationObjectInstance instance = session().get(ApplicationObjectInstance.class, instanceId);
        if (instance == null || !instance.getApplication().getId().equals(appId) || !instance.getApplicationObject().getId().equals(objectId)) {
            return null;
        }
        return instance;
    }

    /**
     * Instances of this application's object, ordered by id.
     */
    private List<ApplicationObjectInstance> instances(Long appId, Long objectId) {
        return session().createQuery("from ApplicationObjectInstance i where i.application.id = :app and i.applicationObject.id = :object order by i.id",
                ApplicationObjectInstance.class).setParameter("app", appId).setParameter("object", objectId).list();
    }

    /**
     * The values are copied, so changes to the DTO do not reach the entity.
     */
    private static ApplicationObjectInstanceDto toDto(ApplicationObjectInstance instance) {
        ApplicationObjectInstanceDto dto = new ApplicationObjectInstanceDto();
        dto.setId(instance.getId());
        dto.setApplicationId(instance.getApplication().getId());
        dto.setObjectId(instance.getApplicationObject().getId());
        dto.setValues(new HashMap<>(instance.getValues()));
        return dto;
    }

    private Session session() {
        return sessionFactory.getCurrentSession();
    }
}
