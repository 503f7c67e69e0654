package com.valdador.pwfl.tenancy.synchronization.archive;

import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.archive.IndexType;

import lombok.Getter;
import lombok.Setter;

/**
 * An index of a document class; the id is the one in the reference database, which the class's
 * actions name.
 */
@Getter
@Setter
public class DocumentClassIndexSnapshot {

	private Long id;

	private String name;

	private String description;

	private IndexType type;

	private String values;

	private Long orderId;

	public DocumentClassIndex newIndex() {
		DocumentClassIndex index = new DocumentClassIndex();
		index.setName(name);
		index.setDescription(description);
		index.setType(type);
		index.setValues(values);
		index.setOrderId(orderId);
		return index;
	}
}
