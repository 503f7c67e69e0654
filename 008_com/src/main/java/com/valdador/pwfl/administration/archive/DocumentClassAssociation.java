/*
 * JPA entity that links a parent DocumentClass to a child DocumentClass and owns two child lists:
 * the index pairs that match the two classes, and the child indexes to display. Saving or deleting
 * an association cascades to both lists, and both are loaded together with it. The unique
 * constraint on parent_id and child_id allows at most one association for each ordered pair of
 * classes, so linking A to B twice is rejected while B to A is still allowed.
 */
package com.valdador.pwfl.administration.archive;

import com.valdador.pwfl.archive.DocumentClass;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.hibernate.annotations.LazyCollection;
import org.hibernate.annotations.LazyCollectionOption;

/**
 * The persistent class for the pm_classesassociation database table.
 * 
 */
@Entity
@Table(name="pm_classesassociation", uniqueConstraints = @UniqueConstraint(columnNames = {"parent_id", "child_id"}))
@SequenceGenerator(name="pm_classesassociation_id_seq", sequenceName="pm_classesassociation_id_seq")
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class DocumentClassAssociation {

	@Id
	@GeneratedValue(strategy=GenerationType.AUTO, generator="pm_classesassociation_id_seq")
	private Long id;

	@ManyToOne
	@JoinColumn(name = "parent_id")
	private DocumentClass parentClass;

	@ManyToOne
	@JoinColumn(name = "child_id")
	private DocumentClass childClass;

    // With orphanRemoval, taking a pair out of this list deletes its row on flush; the list is
    // ordered by id, so pairs read back in the order they were created.
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "documentClassAssociation", orphanRemoval = true)
    @LazyCollection(LazyCollectionOption.FALSE)
    @OrderBy("id ASC")
    private List<AssociatedIndexes> associatedIndexes;

    // Lombok's builder leaves both lists null unless they are set, so code that builds an
    // association should supply the lists before adding to them.
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "documentClassAssociation", orphanRemoval = true)
    @LazyCollection(LazyCollectionOption.FALSE)
    @OrderBy("ordinalNumber ASC")
    private List<DisplayedIndex> displayedChildIndexes;

	private String separator;
	
	// This is a primitive field, so it defaults to false and is never null.
	private boolean associateOnEmptyValues;

}
