/*
 * JPA entity linking one version of an archived file to a process and, optionally, to an activity,
 * with the upload date, the user and an addedHere flag. The mapping annotations sit on the
 * getters, so JPA reads and writes state through the accessors. The table and sequence names are
 * built from shared constants.
 */
package com.valdador.pwfl.workflow.activity;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.archive.WfFile;
import com.valdador.pwfl.archive.WfFileVersion;
import com.valdador.pwfl.workflow.process.ProcessEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import java.util.Date;

@Entity
@Table(name = ActivityDocument.TABLE_NAME)
@SequenceGenerator(name = ActivityDocument.ID_SEQ_NAME, sequenceName = ActivityDocument.ID_SEQ_NAME)
public class ActivityDocument {
	
	static final String TABLE_NAME = "pm_activity_document";
	/**
	 * Evaluates to "pm_activity_document_id_seq", used both as the generator name and as the
	 * database sequence name.
	 */
	static final String ID_SEQ_NAME = TABLE_NAME + "_id_seq";
	
	/**
	 * These strings equal the property names the getters define, so they can serve as association
	 * paths.
	 */
	public static final String JOIN_ACTIVITY = "activity";
	public static final String JOIN_PROCESS = "process";
	public static final String JOIN_FILE = "file";
	public static final String JOIN_VERSION = "version";
	public static final String JOIN_USER = "user";
	
	private Long id;
	private ActivityEntity activity;
	private ProcessEntity process;
	private WfFile file;
	private WfFileVersion version;
	private Date date;
	private User user;
	private boolean addedHere;
	
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO, generator = ID_SEQ_NAME)
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	
	/**
	 * Nullable, so a document may be tied to the process alone;
	 * ActivityDocumentCommon.isActivityDocument checks the matching id on the plain holder.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "activity", nullable = true)
	public ActivityEntity getActivity() {
		return activity;
	}
	public void setActivity(ActivityEntity activity) {
		this.activity = activity;
	}
	
	/**
	 * Every association here is lazy and is loaded from the persistence context on first access.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "process", nullable = false)
	public ProcessEntity getProcess() {
		return process;
	}
	public void setProcess(ProcessEntity process) {
		this.process = process;
	}
	
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "fileid", nullable = false)
	public WfFile getFile() {
		return file;
	}
	public void setFile(WfFile file) {
		this.file = file;
	}
	
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "version", nullable = false)
	public WfFileVersion getVersion() {
		return version;
	}
	public void setVersion(WfFileVersion version) {
		this.version = version;
	}
	
	/**
	 * Backticks make the column name a quoted identifier, since date is an SQL keyword.
	 */
	@Column(name = "`date`", nullable = false)
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "userid", nullable = false)
	public User getUser() {
		return user;
	}
	public void setUser(User user) {
		this.user = user;
	}
	
	/**
	 * Stored in a non-null boolean column; the field defaults to false.
	 */
	@Column(name = "addedhere", nullable = false)
	public boolean isAddedHere() {
		return addedHere;
	}
	public void setAddedHere(boolean addedHere) {
		this.addedHere = addedHere;
	}

}
