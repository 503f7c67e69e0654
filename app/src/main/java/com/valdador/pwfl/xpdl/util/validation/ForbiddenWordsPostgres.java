package com.valdador.pwfl.xpdl.util.validation;

import org.apache.commons.lang3.StringUtils;

/**
 * PostgreSQL's reserved key words, which a variable's column may not be named on that database;
 * a Java key word stands as a constant with its word given.
 */
public enum ForbiddenWordsPostgres implements ForbiddenWord {
    all, analyse, analyze, and, any, array, asc, asymmetric, both, cast, collate, column, constraint, create,
    current_catalog, current_date, current_role, current_time, current_timestamp, current_user, deferrable, desc,
    distinct, end, except, fetch, foreign, grant, group, having, in, initially, intersect, into, lateral, leading,
    limit, localtime, localtimestamp, not, offset, on, only, or, order, placing, primary, references, returning,
    session_user, some, symmetric, table, then, to, trailing, union, unique, using, variadic, when, window, with,
    caseWord("case"), defaultWord("default"), doWord("do"), elseWord("else"), falseWord("false"), forWord("for"),
    nullWord("null"), trueWord("true");

    private String word = "";

    ForbiddenWordsPostgres() {
    }

    ForbiddenWordsPostgres(String word) {
        this.word = word;
    }

    @Override
    public String getWord() {
        return StringUtils.defaultIfEmpty(word, this.name());
    }
}
