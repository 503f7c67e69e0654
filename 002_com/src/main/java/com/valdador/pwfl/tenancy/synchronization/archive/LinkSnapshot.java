/*
 * Holds a link's name and description together with its connection and index snapshots. newLink
 * turns only the name and description into a new Link; the two lists are left for other code to
 * handle.
 */
package com.valdador.pwfl.tenancy.synchronization.archive;

import com.google.common.collect.Lists;
import com.valdador.pwfl.archive.Link;

import java.util.List;

// TODO add toString and hashCode
public class LinkSnapshot {

	private String name;
	private String description;

	/**
	 * Both lists start empty, so the getters return an empty list for a snapshot that never had
	 * them set. A setter can still replace a list with null.
	 */
	private List<LinkConnectionSnapshot> connections = Lists.newArrayList();
	private List<LinkIndexSnapshot> indexes = Lists.newArrayList();

	/**
	 * Copies only name and description; connections and indexes are not carried into the new Link.
	 */
	public Link newLink() {
		Link link = new Link();
		link.setName(name);
		link.setDescription(description);
		return link;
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

	public List<LinkConnectionSnapshot> getConnections() {
		return connections;
	}

	public void setConnections(List<LinkConnectionSnapshot> connections) {
		this.connections = connections;
	}

	public List<LinkIndexSnapshot> getIndexes() {
		return indexes;
	}

	public void setIndexes(List<LinkIndexSnapshot> indexes) {
		this.indexes = indexes;
	}

}
