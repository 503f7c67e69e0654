package com.talrarex.database.files;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * A Word file of the archive that a user opened in a session, and when it was last opened.
 */
@Entity
@Table(name = "pm_openedfiles")
@SequenceGenerator(name = "pm_openedfiles_id_seq", sequenceName = "pm_openedfiles_id_seq")
@Getter
@Setter
public class OpenedFile {

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "pm_openedfiles_id_seq")
	private Long id;

	@Column(name = "fileid")
	private long fileId;

	@Column(name = "username")
	private String username;

	@Column(name = "filename")
	private String fileName;

	@Column(name = "sessionid")
	private String sessionId;

	@Column(name = "dateofopen")
	private Date dateOfOpen;
}
