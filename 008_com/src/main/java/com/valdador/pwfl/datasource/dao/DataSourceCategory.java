/*
 * JPA entity for a named data source category, stored in pm_datasource_category with ids drawn
 * from its own sequence. Each category has a unique name and a lazily loaded list of declarations
 * that point back to it. Lombok adds the accessors, the builder and the constructors.
 */
package com.valdador.pwfl.datasource.dao;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Builder
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
@Entity
@Table(name = "pm_datasource_category")
@SequenceGenerator(name = "pm_datasource_category_id_seq", sequenceName = "pm_datasource_category_id_seq")
public class DataSourceCategory {

	/**
	 * Holds the field name of the declarations association, for code that builds join paths by
	 * string.
	 */
	public static final String JOIN_DECLARATIONS = "dataSourceDeclarations";

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "pm_datasource_category_id_seq")
	private Long id;

	@Column(unique = true, nullable = false)
	private String name;

	/**
	 * The declaration's category field owns the link, so changing only this list does not update
	 * the stored relation.
	 */
	@OneToMany(fetch = FetchType.LAZY, mappedBy = "category")
	private List<DataSourceDeclaration> dataSourceDeclarations;

	/**
	 * Leaves id null for the sequence and the declarations list null.
	 */
	public DataSourceCategory(String name) {
		this.name = name;
	}

}
