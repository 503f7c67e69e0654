package com.valdador.pwfl.customfile.dao;

import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A file the program keeps for its components (a scheduled task's file parameter, a file a run
 * saved): its name, when it was made and its content.
 */
@Entity
@Table(name = "pm_custom_files")
@Getter
@Setter
@NoArgsConstructor
public class CustomFileEntity {

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "pm_custom_files_seq")
	@SequenceGenerator(name = "pm_custom_files_seq", sequenceName = "pm_custom_files_seq", allocationSize = 1)
	private Long id;

	private String fileName;

	private Date creationDate;

	@Basic(fetch = FetchType.LAZY)
	@Column(columnDefinition = "bytea")
	private byte[] content;

	public CustomFileEntity(String fileName) {
		this.fileName = fileName;
		this.creationDate = new Date();
		this.content = new byte[0];
	}
}
