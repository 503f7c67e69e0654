/*
 * Mutable settings for one table column bound to a variable id: read-only and hidden flags, plus
 * differentReadonly and differentHidden flags that are set independently of them.
 */
package com.valdador.pwfl.xpdl.table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@AllArgsConstructor
@NoArgsConstructor
@Builder
public class Column {

    @Getter
    @Setter
    private String varId;
    @Getter
    @Setter
    private boolean readonly;
    @Getter
    @Setter
    private boolean hidden;

    @Getter
    @Setter
    private boolean differentReadonly;
    @Getter
    @Setter
    private boolean differentHidden;

}
