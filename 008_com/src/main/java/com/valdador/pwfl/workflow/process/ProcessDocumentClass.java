/*
 * JPA entity for table pm_processdef_docclass. Each row ties one process definition id to one
 * document class, with ids taken from a sequence. Lombok generates the accessors, a builder and
 * the constructors.
 */
package com.valdador.pwfl.workflow.process;

import com.valdador.pwfl.archive.DocumentClass;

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

@Builder
@Entity
@NoArgsConstructor
@AllArgsConstructor
@Table(name = "pm_processdef_docclass")
@SequenceGenerator(name = "pm_processdef_docclass_id_seq", sequenceName = "pm_processdef_docclass_id_seq")
public class ProcessDocumentClass {
        
    @Id
    @Getter
    @Setter
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "pm_processdef_docclass_id_seq")
    private Long id;
    
    /**
     * Stored as a plain string column rather than a mapped relation.
     */
    @Getter
    @Setter
    private String processDefId;
    
    /**
     * A many-to-one is eager by JPA default, so the document class loads with the row; its key is
     * in docclass_id.
     */
    @Getter
    @Setter
    @ManyToOne
    @JoinColumn(name = "docclass_id")
    private DocumentClass docclass;
}
