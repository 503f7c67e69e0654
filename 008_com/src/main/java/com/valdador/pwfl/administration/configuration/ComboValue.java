/*
 * Stores one allowed value of a system parameter in pm_systemparametercombovalues, linked through
 * the non-null ownerid column to its SystemParameter. Instances come from the builder or either
 * constructor, and JPA uses the no-args one.
 */
package com.valdador.pwfl.administration.configuration;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import java.beans.ConstructorProperties;

import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;

@Entity
@Table(name = "pm_systemparametercombovalues")
@SequenceGenerator(name = "pm_combovalues_seq", sequenceName = "pm_combovalues_seq")

@Builder
@Getter
@Setter
@NoArgsConstructor
public class ComboValue {

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "pm_combovalues_seq")
	private Long id;

	/**
	 * The owner is loaded together with this row on every read. Cascade PERSIST saves a still-new
	 * SystemParameter when this value is persisted.
	 */
	@ManyToOne(fetch = FetchType.EAGER, cascade = CascadeType.PERSIST)
	@JoinColumn(name = "ownerid", nullable = false)
	@NonNull
	private SystemParameter systemParameter;

	@NonNull
	private String value;

	/**
	 * The class-level builder calls this constructor, so its parameters must keep the fields'
	 * declaration order of id, systemParameter, value.
	 */
	@ConstructorProperties({"id", "systemParameter", "value"})
	public ComboValue(Long id, @NonNull SystemParameter systemParameter, @NonNull String value) {
		this.id = id;
		this.systemParameter = systemParameter;
		this.value = value;
	}

	/**
	 * Leaves id null, so the sequence generator assigns it on persist.
	 */
	@ConstructorProperties({"systemParameter", "value"})
	public ComboValue(@NonNull SystemParameter systemParameter, @NonNull String value) {
		this.systemParameter = systemParameter;
		this.value = value;
	}
}
