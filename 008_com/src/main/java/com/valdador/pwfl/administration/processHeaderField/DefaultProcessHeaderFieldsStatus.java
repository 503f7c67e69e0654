/*
 * Result of a bulk save of process header fields, grouped into lists of saved, updated and deleted
 * fields.
 */
package com.valdador.pwfl.administration.processHeaderField;

import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class DefaultProcessHeaderFieldsStatus {
    private List<ProcessHeaderField> savedFields;
    private List<ProcessHeaderField> updatedFields;
    private List<ProcessHeaderField> deletedFields;
}
