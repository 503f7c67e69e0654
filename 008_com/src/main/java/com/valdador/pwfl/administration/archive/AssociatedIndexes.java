/*
 * JPA entity that pairs a parent DocumentClassIndex with a child DocumentClassIndex inside one
 * DocumentClassAssociation. Rows are saved and deleted through that association's
 * associatedIndexes list, which cascades to them and removes orphans.
 */
package com.valdador.pwfl.administration.archive;

import com.valdador.pwfl.archive.DocumentClassIndex;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The persistent class for the pm_associatedindexes database table.
 * 
 */
@Entity
@Table(name="pm_associatedindexes")
@SequenceGenerator(name="pm_associatedindexes_id_seq", sequenceName="pm_associatedindexes_id_seq")
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class AssociatedIndexes {

	/**
	 * The id comes from the pm_associatedindexes_id_seq sequence generator and is never set by
	 * hand.
	 */
	@Id
	@GeneratedValue(strategy=GenerationType.AUTO, generator="pm_associatedindexes_id_seq")
	private Long id;

	/**
	 * The parent index and the child index of a pair are stored in the separate columns
	 * parent_index_id and child_index_id.
	 */
	@ManyToOne
    @JoinColumn(name = "parent_index_id")
	private DocumentClassIndex parentIndex;

	@ManyToOne
    @JoinColumn(name = "child_index_id")
	private DocumentClassIndex childIndex;

    /**
     * This field owns the document_class_association_id foreign key, because the association's
     * list is mapped by it; a pair added to that list without this back-reference is stored with
     * no link.
     */
    @ManyToOne
    @JoinColumn(name = "document_class_association_id")
    private DocumentClassAssociation documentClassAssociation;
}
