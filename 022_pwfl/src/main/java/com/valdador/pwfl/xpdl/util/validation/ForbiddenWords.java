/*
 * Decides whether a word is reserved by lowercasing it, rejecting any word that starts with the
 * variable_set_ name, then testing exact matches against these constants and, only on a PostgreSQL
 * database, against ForbiddenWordsPostgres.
 */
package com.valdador.pwfl.xpdl.util.validation;

import com.talrarex.database.dbspecific.NativeDatabase;
import com.talrarex.database.dbspecific.PostgreSQL;

import java.beans.ConstructorProperties;
import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

public enum ForbiddenWords implements ForbiddenWord {
    select, from, as, where, delete, update, insert, date, join, uid, id, processid, actionname, password, templateid,
    docclassid, variable_set_, user, index, check, string, intWord("int"), floatWord("float"), doubleWord("double"),
    booleanWord("boolean"), byteWord("byte"), longWord("long"), charWord("char"), integer, number, decimal, varchar, varchar2;

    /**
     * An empty default makes getWord fall back to the constant name; constants such as intWord
     * pass "int" because Java keywords cannot be constant names.
     */
    private String word = "";

    ForbiddenWords() {
    }

    @ConstructorProperties({"word"})
    ForbiddenWords(String word) {
        this.word = word;
    }

    public static boolean isForbidden(String word) {
        // Lowercasing lets "SELECT" match select; a null word throws here.
        word = word.toLowerCase();
        // A prefix test, so "variable_set_abc" is rejected.
        if (word.startsWith(ForbiddenWords.variable_set_.toString())) return true;
        return isForbiddenOnSpecificDatabase(word) || matches(word, values());
    }

    private static boolean isForbiddenOnSpecificDatabase(String word) {
        boolean isForbidden = false;
        if (isDatabasePostgres()) {
            isForbidden = matches(word, ForbiddenWordsPostgres.values());
        }
        return isForbidden;
    }

    private static boolean isDatabasePostgres() {
        return NativeDatabase.getImplementation() instanceof PostgreSQL;
    }

    private static boolean matches(String word, ForbiddenWord[] values) {
        // Exact equality only, so "selected" is not forbidden.
        return Arrays.stream(values).anyMatch(forbiddenWord -> word.equals(forbiddenWord.getWord()));
    }

    @Override
    public String getWord() {
        // intWord yields "int", while select yields "select".
        return StringUtils.defaultIfEmpty(word, this.name());
    }
}
