package com.talrarex.database.virtualtables;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Getter;
import lombok.Setter;

/**
 * A virtual table: a table its owner defines on the virtual tables' screens, with columns
 * (pm_virtual_table_columns) and records of values (pm_virtual_table_values).
 */
@Entity
@javax.persistence.Table(name = "pm_virtual_tables")
@Getter
@Setter
public class Table {

	@Id
	private String id;

	@Column(name = "userid")
	private String userId;

	private String name;

	private String description;
}
