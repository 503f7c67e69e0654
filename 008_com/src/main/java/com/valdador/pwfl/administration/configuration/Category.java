/*
 * Maps a system parameter category to the pm_systemparametercategory table. Each row has a
 * sequence-generated id and a required key, and it owns the set of SystemParameter rows whose
 * category field points back to it.
 */
package com.valdador.pwfl.administration.configuration;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import java.beans.ConstructorProperties;
import java.util.Set;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;

@Entity
@Table(name = "pm_systemparametercategory")
@SequenceGenerator(name = "pm_systemparametercategory_seq", sequenceName = "pm_systemparametercategory_seq")
@Getter
@Setter
@NoArgsConstructor
public class Category {

	@Id
	@Column(name = "id")
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "pm_systemparametercategory_seq")
	private Long id;

    @Column(name = "categorykey")
	@NonNull
    private String key;

	/**
	 * The foreign key lives on SystemParameter's category field. Cascade ALL carries persist,
	 * merge and remove to every parameter in the set, and lazy loading needs an open persistence
	 * context when the set is first read.
	 */
	@OneToMany(fetch = FetchType.LAZY, cascade = { CascadeType.ALL }, mappedBy = "category")
	private Set<SystemParameter> systemParameters;

	@ConstructorProperties("key")
	public Category(@NonNull String key) {
		this.key = key;
	}

}
