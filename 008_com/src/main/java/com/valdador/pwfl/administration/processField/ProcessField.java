/*
 * JPA entity tying a variable id to a process definition and activity, with a position that orders
 * the fields; its ids come from a database sequence.
 */
package com.valdador.pwfl.administration.processField;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Entity
@Table(name = "pm_process_field")
@Builder
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@SequenceGenerator(name = "pm_process_field_id_seq", sequenceName = "pm_process_field_id_seq")
public class ProcessField {
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "pm_process_field_id_seq")
    private Long id;
    private String processDefId;
    private String activityDefId;
    private String variableId;
    /**
     * An Integer rather than an int, so a field can be stored with no position.
     */
    private Integer position;
}
