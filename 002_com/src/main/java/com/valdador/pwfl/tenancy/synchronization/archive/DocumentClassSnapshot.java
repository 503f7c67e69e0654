/*
 * Holds a document class's settings as plain fields with getters and setters. newDocumentClass
 * copies the scalar settings into a new DocumentClass. The directory and the index and action
 * lists stay only on the snapshot, so code that needs them must read them through the getters.
 */
package com.valdador.pwfl.tenancy.synchronization.archive;

import com.valdador.pwfl.archive.DocumentClass;

import java.util.List;

// TODO add toString and hashCode
public class DocumentClassSnapshot {

	private String name;
	private String description;
	private String expiration;
	private String expirationType;

	private boolean encoding;
	private boolean compressing;

	private Long ftsServerId;
	private String cipherAlgorithm;
	private Long keyLength;

	private Long orderId;

	private String indexPath;
	private boolean indexing;

	private String directory;

	/**
	 * Unlike the lists in LinkSnapshot, these two start as null. A snapshot whose lists were never
	 * set returns null from getIndexes and getActions, not an empty list.
	 */
	private List<DocumentClassIndexSnapshot> indexes;
	private List<DocumentClassActionSnapshot> actions;

	/**
	 * Builds a fresh entity on each call from the current field values. An unset boolean arrives
	 * as false, and an unset Long or String arrives as null. directory, indexes and actions are
	 * not copied.
	 */
	public DocumentClass newDocumentClass() {
		DocumentClass documentClass = new DocumentClass();
		documentClass.setName(name);
		documentClass.setDescription(description);
		documentClass.setExpiration(expiration);
		documentClass.setExpirationType(expirationType);

		documentClass.setEncoding(encoding);
		documentClass.setCompressing(compressing);
		documentClass.setFtsServerId(ftsServerId);
		documentClass.setCipherAlgorithm(cipherAlgorithm);
		documentClass.setKeyLength(keyLength);
		documentClass.setOrderId(orderId);
		documentClass.setIndexPath(indexPath);
		documentClass.setIndexing(indexing);
		return documentClass;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getExpiration() {
		return expiration;
	}

	public void setExpiration(String expiration) {
		this.expiration = expiration;
	}

	public String getExpirationType() {
		return expirationType;
	}

	public void setExpirationType(String expirationType) {
		this.expirationType = expirationType;
	}

	public boolean isEncoding() {
		return encoding;
	}

	public void setEncoding(boolean encoding) {
		this.encoding = encoding;
	}

	public boolean isCompressing() {
		return compressing;
	}

	public void setCompressing(boolean compressing) {
		this.compressing = compressing;
	}

	public Long getFtsServerId() {
		return ftsServerId;
	}

	public void setFtsServerId(Long ftsServerId) {
		this.ftsServerId = ftsServerId;
	}

	public String getCipherAlgorithm() {
		return cipherAlgorithm;
	}

	public void setCipherAlgorithm(String cipherAlgorithm) {
		this.cipherAlgorithm = cipherAlgorithm;
	}

	public Long getKeyLength() {
		return keyLength;
	}

	public void setKeyLength(Long keyLength) {
		this.keyLength = keyLength;
	}

	public Long getOrderId() {
		return orderId;
	}

	public void setOrderId(Long orderId) {
		this.orderId = orderId;
	}

	public String getIndexPath() {
		return indexPath;
	}

	public void setIndexPath(String indexPath) {
		this.indexPath = indexPath;
	}

	public boolean isIndexing() {
		return indexing;
	}

	public void setIndexing(boolean indexing) {
		this.indexing = indexing;
	}

	public String getDirectory() {
		return directory;
	}

	public void setDirectory(String directory) {
		this.directory = directory;
	}

	/**
	 * Returns the stored list itself, so adding to or removing from it changes this snapshot.
	 */
	public List<DocumentClassActionSnapshot> getActions() {
		return actions;
	}

	public void setActions(List<DocumentClassActionSnapshot> actions) {
		this.actions = actions;
	}

	/**
	 * Returns the stored list itself, and null if no list was ever set.
	 */
	public List<DocumentClassIndexSnapshot> getIndexes() {
		return indexes;
	}

	public void setIndexes(List<DocumentClassIndexSnapshot> indexes) {
		this.indexes = indexes;
	}

}
