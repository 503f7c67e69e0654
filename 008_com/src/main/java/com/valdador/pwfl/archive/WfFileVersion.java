/*
 * Maps one row of pm_file_versions: a JPA entity linking a stored file to its parent and newest
 * file, check-in and check-out data, a version number and the activity documents that point back
 * to it. The mapping annotations sit on the getters, so the provider reads and writes state
 * through each getter/setter pair. The two file-taking constructors start a first version, while
 * the builder and the no-argument constructor leave every field at its Java default (version 0,
 * state null).
 */
package com.valdador.pwfl.archive;

import com.valdador.pwfl.workflow.activity.ActivityDocument;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import java.util.Date;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NoArgsConstructor;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

@Entity
@Table(name = "pm_file_versions")
@SequenceGenerator(name = "file_versions_file_id_seq", sequenceName = "file_versions_file_id_seq")
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class WfFileVersion {

	private WfFile file;

	private WfFile parentFile;

	private WfFile newestFile;

	private Date checkOutDate;

	private Date checkInDate;

	private Date replaceDate;

	private String checkOutUserName;

	private String state;

	private String comment;

	private int version;

	private Long id;

	private Set<ActivityDocument> activityDocuments;

	/**
	 * setState takes any string, so the persisted state is this constant's name, such as
	 * STATE_READY, only when callers pass one.
	 */
	public static enum State {
		STATE_READY, STATE_EDIT
	}

	/**
	 * Starts at version 1 in STATE_READY with the check-in time set to now; file and newestFile
	 * both point to the given file.
	 */
	public WfFileVersion(WfFile file) {
		this.checkInDate = new Date();
		this.file = file;
		this.newestFile = file;
		this.state = State.STATE_READY.toString();
		this.version = 1;
	}

	public WfFileVersion(WfFile file, String uploader) {
		this.checkInDate = new Date();
		this.file = file;
		this.newestFile = file;
		this.state = State.STATE_READY.toString();
		this.version = 1;
	}

	/**
	 * Fetched eagerly with a join in the same query as the version, unlike the lazy parent and
	 * newest file links.
	 */
	@OneToOne
	@Fetch(FetchMode.JOIN)
	@JoinColumn(name = "fileid")
	public WfFile getFile() {
		return file;
	}

	public void setFile(WfFile file) {
		this.file = file;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	@Column(name = "file_comment")
	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	@Column(name = "replace_date")
	public Date getReplaceDate() {
		return replaceDate;
	}

	public void setReplaceDate(Date replaceDate) {
		this.replaceDate = replaceDate;
	}

	/**
	 * Lazy, so Hibernate returns a proxy that loads the file on first access, which needs an open
	 * session.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "parent_fileid")
	public WfFile getParentFile() {
		return parentFile;
	}

	public void setParentFile(WfFile parentFile) {
		this.parentFile = parentFile;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "newest_fileid")
	public WfFile getNewestFile() {
		return newestFile;
	}

	public void setNewestFile(WfFile newestFile) {
		this.newestFile = newestFile;
	}

	@Column(name = "checkout_date")
	public Date getCheckOutDate() {
		return this.checkOutDate;
	}

	public void setCheckOutDate(Date checkOutDate) {
		this.checkOutDate = checkOutDate;
	}

	@Column(name = "checkin_date")
	public Date getCheckInDate() {
		return this.checkInDate;
	}

	public void setCheckInDate(Date checkInDate) {
		this.checkInDate = checkInDate;
	}

	@Column(name = "checkout_user")
	public String getCheckOutUserName() {
		return this.checkOutUserName;
	}

	public void setCheckOutUserName(String checkOutUserName) {
		this.checkOutUserName = checkOutUserName;
	}

	public int getVersion() {
		return this.version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	/**
	 * Assigned from the sequence declared on the class when the entity is persisted; until then it
	 * stays null.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "file_versions_file_id_seq")
	public Long getId() {
		return this.id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * ActivityDocument owns the foreign key through its version property; CascadeType.ALL makes
	 * persisting, merging or removing this version do the same to every document in the set.
	 */
	@OneToMany(mappedBy = "version", cascade = CascadeType.ALL)
	public Set<ActivityDocument> getActivityDocuments() {
		return activityDocuments;
	}

	public void setActivityDocuments(Set<ActivityDocument> activityDocuments) {
		this.activityDocuments = activityDocuments;
	}
}
