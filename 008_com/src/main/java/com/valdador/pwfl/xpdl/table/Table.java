/*
 * Mutable data holder for a table's columns, groupers, buttons, timestamps and attached store;
 * Lombok generates accessors, a builder, an empty constructor and one taking every field in
 * declaration order.
 */
package com.valdador.pwfl.xpdl.table;

import com.valdador.pwfl.core.data.TableStore;

import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Table {

    private String id;
    private String name;
    private Date creationDate;
    private Date modificationDate;
    private List<Column> columns;
    private List<Grouper> groupers;
    private List<DtButton> dtButtons;
    private String translatedName;
    private Integer clicksToEdit;
    private TableStore tableStore;

}
