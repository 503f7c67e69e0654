package com.valdador.pwfl.workflow.process;

import com.valdador.pwfl.archive.DocumentClass;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.SequenceGenerator;
import jakarta.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Ids come from the pm_processdef_docclass_id_seq sequence.
 */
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
     * A plain id string, not a relation, so the database enforces no link to a process definition.
     */
    @Getter
    @Setter
    private String processDefId;
    
    @Getter
    @Setter
    @ManyToOne
    @JoinColumn(name = "docclass_id")
    private DocumentClass docclass;
}
