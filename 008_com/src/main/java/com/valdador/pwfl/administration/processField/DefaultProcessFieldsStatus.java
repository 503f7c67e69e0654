/*
 * Result of a bulk save of process fields, split into the fields saved, updated and deleted.
 */
package com.valdador.pwfl.administration.processField;

import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class DefaultProcessFieldsStatus {
    private List<ProcessField> savedFields;
    private List<ProcessField> updatedFields;
    private List<ProcessField> deletedFields;
}
