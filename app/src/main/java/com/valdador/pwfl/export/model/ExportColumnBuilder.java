/*
 * Builds an export column in two steps: create().name() holds the header, and data() hands it on
 * to a Rows object, which holds the rows and the cell function until build().
 */
package com.valdador.pwfl.export.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

/**
 * Builds a column from the rows of an export and the function that gives a row's cell:
 * {@code ExportColumnBuilder.create().name("Name").data(rows).by(Row::getName).build()}. A cell
 * without a value is empty.
 */
public class ExportColumnBuilder {

    private String name;

    private ExportColumnBuilder() {
    }

    public static ExportColumnBuilder create() {
        return new ExportColumnBuilder();
    }

    public ExportColumnBuilder name(String name) {
        this.name = name;
        return this;
    }

    public <T> Rows<T> data(Collection<T> rows) {
        // The name is captured at this point, so calling name() after data() does not change the
        // column this Rows builds.
        return new Rows<>(name, rows);
    }

    public static class Rows<T> {

        private final String name;
        private final Collection<T> rows;
        private Function<? super T, ?> cell = Objects::toString;

        private Rows(String name, Collection<T> rows) {
            this.name = name;
            this.rows = rows;
        }

        /**
         * Replaces the default Objects::toString. Whatever type the function returns, build turns
         * it into text.
         */
        public Rows<T> by(Function<? super T, ?> cell) {
            this.cell = cell;
            return this;
        }

        public ExportColumn build() {
            List<String> values = new ArrayList<>();
            // Null rows give an empty column instead of failing. A null cell becomes "", so rows
            // whose getName gives "a" and null produce the cells ["a", ""].
            if (rows != null) {
                for (T row : rows) {
                    Object value = cell.apply(row);
                    values.add(value == null ? "" : value.toString());
                }
            }
            return new ExportColumn(name, values);
        }
    }
}
