/*
 * Records one link connection by the names of its document class, document class index and link
 * index, not by object references. The static factory is the only place that reads a
 * LinkConnection.
 */
package com.valdador.pwfl.tenancy.synchronization.archive;

import com.valdador.pwfl.archive.LinkConnection;

// TODO add toString and hashCode
public class LinkConnectionSnapshot {

	private String linkIndexName;
	private String documentClassName;
	private String documentClassIndexName;

	/**
	 * Reads the name from each of the three related objects. Each of getDocumentClass,
	 * getDocumentClassIndex and getLinkIndex must return non-null, or the chained getName call
	 * throws a NullPointerException.
	 */
	public static LinkConnectionSnapshot fromLinkConnection(LinkConnection linkConnection) {
		LinkConnectionSnapshot snapshot = new LinkConnectionSnapshot();
		snapshot.setDocumentClassName(linkConnection.getDocumentClass().getName());
		snapshot.setDocumentClassIndexName(linkConnection.getDocumentClassIndex().getName());
		snapshot.setLinkIndexName(linkConnection.getLinkIndex().getName());
		return snapshot;
	}

	public String getLinkIndexName() {
		return linkIndexName;
	}

	public void setLinkIndexName(String linkIndexName) {
		this.linkIndexName = linkIndexName;
	}

	public String getDocumentClassName() {
		return documentClassName;
	}

	public void setDocumentClassName(String documentClassName) {
		this.documentClassName = documentClassName;
	}

	public String getDocumentClassIndexName() {
		return documentClassIndexName;
	}

	public void setDocumentClassIndexName(String documentClassIndexName) {
		this.documentClassIndexName = documentClassIndexName;
	}

}
