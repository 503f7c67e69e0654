/*
 * A named configuration for synchronizing data files, stored as a JPA entity in its own table.
 * Lombok supplies the accessors and the no-argument constructor that the persistence provider
 * uses.
 */
package com.valdador.pwfl.plannedtask.datafilesync;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A configuration of the synchronization of data files, by its name.
 */
@Entity
@Table(name = "pm_data_file_sync_configurations")
@Getter
@Setter
@NoArgsConstructor
public class DataFileSyncConfiguration {

	/**
	 * Ids come from a database sequence with allocation size 1, so each insert fetches the next
	 * value from the sequence itself.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "pm_data_file_sync_configurations_seq")
	@SequenceGenerator(name = "pm_data_file_sync_configurations_seq", sequenceName = "pm_data_file_sync_configurations_seq", allocationSize = 1)
	private Long id;

	private String name;
}
