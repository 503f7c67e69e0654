/*
 * JPA entity that places one DocumentClassIndex at a numbered position among the child indexes a
 * DocumentClassAssociation displays. Rows are saved and deleted through the association's
 * displayedChildIndexes list, which cascades to them and removes orphans.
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

import org.hibernate.annotations.ForeignKey;

/**
 * The persistent class for the pm_displayedIndexes database table.
 * 
 */
@Entity
@Table(name="pm_displayedIndexes")
@SequenceGenerator(name="pm_displayedIndexes_id_seq", sequenceName="pm_displayedIndexes_id_seq")
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class DisplayedIndex {

	@Id
	@GeneratedValue(strategy=GenerationType.AUTO, generator="pm_displayedIndexes_id_seq")
	private Long id;

	/**
	 * The join column indexid gets a foreign key constraint named fk_displayed_index when the
	 * schema is generated.
	 */
	@ManyToOne
	@JoinColumn(name = "indexid")
	@ForeignKey(name = "fk_displayed_index")
	private DocumentClassIndex index;

	/**
	 * The association sorts its displayed indexes by this value in ascending order; the value is a
	 * nullable Integer, so it may be left unset.
	 */
	private Integer ordinalNumber;

	/**
	 * This field owns the document_class_association_id foreign key, so it must be set for the row
	 * to appear in the association's list.
	 */
	@ManyToOne
	@JoinColumn(name = "document_class_association_id")
	private DocumentClassAssociation documentClassAssociation;

}
