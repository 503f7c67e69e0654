/*
 * Stores one instance of an object within one application. Its values live in a separate table
 * keyed by instance id and field id. Both owning references and the value map are fetched eagerly,
 * so they load together with the instance. A value is a string of up to 4000 characters. A field
 * with no entry in the map has no value; a null is never stored, because the service removes the
 * entry instead.
 */
package com.valdador.pwfl.applications.appinstance.entity;

import com.valdador.pwfl.applications.application.entity.Application;
import com.valdador.pwfl.applications.appobject.entity.ApplicationObject;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MapKeyColumn;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * An instance of an object in an application: a value for each of the object's fields, by the
 * field's id (an OBJECT field's value is the id of the instance it holds).
 */
@Entity
@Table(name = "pm_application_instances")
@Getter
@Setter
public class ApplicationObjectInstance {

    /**
     * The sequence name serves both as the generator's name and as the database sequence it draws
     * ids from.
     */
    private static final String SEQ = "pm_application_instances_id_seq";

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = SEQ)
    @SequenceGenerator(name = SEQ, sequenceName = SEQ)
    private Long id;

    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "application_id", nullable = false)
    private Application application;

    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "object_id", nullable = false)
    private ApplicationObject applicationObject;

    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(name = "pm_application_instance_values", joinColumns = @JoinColumn(name = "instance_id"))
    @MapKeyColumn(name = "field_id")
    @Column(name = "value", length = 4000)
    private Map<Long, String> values = new HashMap<>();
}
