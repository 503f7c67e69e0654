/*
 * Reads and writes an object's field definitions, and each application's overrides of them,
 * through the Hibernate session bound to the running transaction. Saving definitions replaces an
 * object's whole list: fields are renumbered, added or deleted. Saving overrides touches only the
 * editable and shown-in-table flags. Every field DTO is built by toDto, where an override's flags,
 * when present, win over the field's own. ApplicationObjectService checks the object or the
 * application's assignment before work starts.
 */
package com.valdador.pwfl.applications.appfield.service;

import com.valdador.pwfl.applications.appfield.dto.ApplicationFieldDefinitionDto;
import com.valdador.pwfl.applications.appfield.dto.ApplicationObjectNestingEdgeDto;
import com.valdador.pwfl.applications.appfield.entity.ApplicationFieldDefinition;
import com.valdador.pwfl.applications.appfield.entity.ApplicationFieldOverride;
import com.valdador.pwfl.applications.appobject.entity.ApplicationObject;
import com.valdador.pwfl.applications.appobject.entity.ApplicationObjectAssignment;
import com.valdador.pwfl.applications.appobject.enums.FormLabelLayout;
import com.valdador.pwfl.applications.appobject.service.ApplicationObjectService;
import com.valdador.pwfl.util.exception.NotFoundException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Keeps the fields of the objects, and what each application changes of them (editable, shown in
 * the table of instances).
 */
@Service
public class ApplicationFieldDefinitionService {

    @Autowired
    private SessionFactory sessionFactory;

    @Autowired
    private ApplicationObjectService applicationObjectService;

    @Transactional(readOnly = true)
    public List<ApplicationFieldDefinitionDto> getFieldsByAppObjectId(Long objectId) {
        // Called for its check on the object only; the returned object is not used here.
        applicationObjectService.requireObject(objectId);
        return fields(objectId).stream().map(f -> toDto(f, null)).toList();
    }

    @Transactional(readOnly = true)
    public ApplicationFieldDefinitionDto getFieldById(Long objectId, Long fieldId) {
        ApplicationFieldDefinition field = session().get(ApplicationFieldDefinition.class, fieldId);
        // The field is loaded by id alone, so this comparison is what rejects a field that belongs
        // to another object. That case gets the same NotFoundException as a missing field.
        if (field == null || !field.getApplicationObject().getId().equals(objectId)) {
            throw new NotFoundException("No field " + fieldId + " in object " + objectId);
        }
        return toDto(field, null);
    }

    /**
     * The object's fields become those given, in their order: a stored field missing from them is
     * deleted (with its overrides), one without an id is added. The grid rows and label layout are
     * set when given.
     */
    @Transactional
    public List<ApplicationFieldDefinitionDto> saveFields(Long objectId, List<ApplicationFieldDefinitionDto> dtos,
            Integer formCreatorGridRows, FormLabelLayout labelLayout) {
        ApplicationObject object = applicationObjectService.requireObject(objectId);
        // A null grid row count or label layout leaves the object's current value in place, so a
        // caller may send only the fields.
        if (formCreatorGridRows != null) {
            object.setFormCreatorGridRows(formCreatorGridRows);
        }
        if (labelLayout != null) {
            object.setLabelLayout(labelLayout);
        }
        // The object's stored fields, by id. Each one matched by a DTO is removed from this map,
        // so whatever is left after the loop is deleted.
        Map<Long, ApplicationFieldDefinition> stored = fields(objectId).stream()
                .collect(Collectors.toMap(ApplicationFieldDefinition::getId, Function.identity()));
        List<ApplicationFieldDefinition> saved = new ArrayList<>();
        for (ApplicationFieldDefinitionDto dto : dtos) {
            // A DTO id that is not among this object's stored fields, or that appears a second
            // time in the list, finds nothing here. It then creates a new field rather than
            // editing another object's field.
            ApplicationFieldDefinition field = dto.getId() == null ? null : stored.remove(dto.getId());
            if (field == null) {
                field = new ApplicationFieldDefinition();
                field.setApplicationObject(object);
            }
            field.setName(dto.getName());
            field.setType(dto.getType());
            field.setRequired(dto.isRequired());
            field.setEditable(dto.isEditable());
            field.setShowInInstanceTable(dto.isShowInInstanceTable());
            // Order numbers come from list position starting at 1, whatever orderNo the DTO
            // carries. Three DTOs become 1, 2 and 3.
            field.setOrderNo(saved.size() + 1);
            field.setGridRow(dto.getGridRow());
            field.setGridColumn(dto.getGridColumn());
            field.setGridWidth(dto.getGridWidth());
            field.setReferencedObjectId(dto.getReferencedObjectId());
            // A new field has no id yet and is inserted; a matched stored field is updated.
            session().saveOrUpdate(field);
            saved.add(field);
        }
        for (ApplicationFieldDefinition removed : stored.values()) {
            // Overrides point at the field through a non-null join column, so they are removed by
            // a bulk delete before the field itself.
            session().createQuery("delete from ApplicationFieldOverride o where o.field.id = :id").setParameter("id", removed.getId()).executeUpdate();
            session().delete(removed);
        }
        // Answers in the new order with the fields' own flags; no application's overrides apply
        // here.
        return saved.stream().map(f -> toDto(f, null)).toList();
    }

    /** The object's fields as the application shows them; 404 when the application does not hold the object. */
    @Transactional(readOnly = true)
    public List<ApplicationFieldDefinitionDto> getFieldsForApplication(Long appId, Long objectId) {
        // Checks that the application holds the object before anything is read.
        applicationObjectService.requireAssignment(appId, objectId);
        Map<Long, ApplicationFieldOverride> overrides = overrides(appId, objectId);
        // Fields keep their stored order. Each takes the override's flags where this application
        // has one. A field editable in its definition but overridden as not editable comes back
        // not editable.
        return fields(objectId).stream().map(f -> toDto(f, overrides.get(f.getId()))).toList();
    }

    /** Of each field given, only whether it is editable and shown in the table is kept, for this application. */
    @Transactional
    public List<ApplicationFieldDefinitionDto> saveFieldOverrides(Long appId, Long objectId, List<ApplicationFieldDefinitionDto> dtos) {
        // The assignment supplies the Application set on any new override.
        ApplicationObjectAssignment assignment = applicationObjectService.requireAssignment(appId, objectId);
        Map<Long, ApplicationFieldOverride> overrides = overrides(appId, objectId);
        for (ApplicationFieldDefinitionDto dto : dtos) {
            ApplicationFieldDefinition field = dto.getId() == null ? null : session().get(ApplicationFieldDefinition.class, dto.getId());
            // A DTO without an id, with an unknown id, or naming another object's field is skipped
            // silently; the rest of the list is still saved.
            if (field == null || !field.getApplicationObject().getId().equals(objectId)) {
                continue;
            }
            // An existing override for this application and field is reused, so the unique pair is
            // never inserted twice.
            ApplicationFieldOverride override = overrides.get(field.getId());
            if (override == null) {
                override = new ApplicationFieldOverride();
                override.setApplication(assignment.getApplication());
                override.setField(field);
            }
            // Only these two flags are taken from the DTO. Name, type, required and grid values
            // sent here are ignored.
            override.setEditable(dto.isEditable());
            override.setShowInInstanceTable(dto.isShowInInstanceTable());
            session().saveOrUpdate(override);
        }
        // Answers with the merged view of all the object's fields for this application, not only
        // those sent.
        return getFieldsForApplication(appId, objectId);
    }

    @Transactional(readOnly = true)
    public List<ApplicationObjectNestingEdgeDto> getObjectNestingEdges() {
        // Gives one edge for each OBJECT field that names a referenced object, running from the
        // field's own object (parent) to the referenced one (child), ordered by field id. An
        // object with two such fields to the same child gives two edges. An OBJECT field with no
        // referenced object gives none.
        return session().createQuery("from ApplicationFieldDefinition f where f.type = :type and f.referencedObjectId is not null order by f.id",
                ApplicationFieldDefinition.class).setParameter("type", ApplicationFieldDefinition.OBJECT).list().stream()
                .map(f -> new ApplicationObjectNestingEdgeDto(f.getApplicationObject().getId(), f.getReferencedObjectId(), f.getId()))
                .toList();
    }

    private List<ApplicationFieldDefinition> fields(Long objectId) {
        // Sorted by orderNo, with ties broken by id so the order is stable.
        return session().createQuery("from ApplicationFieldDefinition f where f.applicationObject.id = :id order by f.orderNo, f.id",
                ApplicationFieldDefinition.class).setParameter("id", objectId).list();
    }

    private Map<Long, ApplicationFieldOverride> overrides(Long appId, Long objectId) {
        // Collectors.toMap throws on a duplicate key, so this relies on the unique constraint
        // allowing one override for each application and field.
        return session().createQuery("from ApplicationFieldOverride o where o.application.id = :app and o.field.applicationObject.id = :object",
                ApplicationFieldOverride.class).setParameter("app", appId).setParameter("object", objectId).list().stream()
                .collect(Collectors.toMap(o -> o.getField().getId(), Function.identity()));
    }

    /**
     * A null override means the field's own flags are used. All other values, required included,
     * always come from the field.
     */
    private static ApplicationFieldDefinitionDto toDto(ApplicationFieldDefinition field, ApplicationFieldOverride override) {
        ApplicationFieldDefinitionDto dto = new ApplicationFieldDefinitionDto();
        dto.setId(field.getId());
        dto.setName(field.getName());
        dto.setType(field.getType());
        dto.setRequired(field.isRequired());
        dto.setEditable(override == null ? field.isEditable() : override.isEditable());
        dto.setShowInInstanceTable(override == null ? field.isShowInInstanceTable() : override.isShowInInstanceTable());
        dto.setOrderNo(field.getOrderNo());
        dto.setGridRow(field.getGridRow());
        dto.setGridColumn(field.getGridColumn());
        dto.setGridWidth(field.getGridWidth());
        dto.setReferencedObjectId(field.getReferencedObjectId());
        return dto;
    }

    private Session session() {
        return sessionFactory.getCurrentSession();
    }
}
