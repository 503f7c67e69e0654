/*
 * Turns free text into a lowercase, underscore-joined identifier by passing it through a fixed
 * chain of steps and then cutting it to a length limit, which is 30 unless one is given. The order
 * of the steps matters. Accents are split off and dropped before other symbols are removed, so
 * "Café" keeps its "e" instead of losing the letter. Whitespace is squeezed before spaces become
 * underscores. For example, "  Café Order #2 " becomes "cafe order #2", then "cafe order 2", then
 * "cafe_order_2". A null input throws NullPointerException at the first trim.
 */
package com.valdador.pwfl.util;

import java.text.Normalizer;
import java.util.regex.Pattern;

public class IdNormalizer {

    private static final Pattern DIACRITICS = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
    /**
     * Without the UNICODE_CHARACTER_CLASS flag, \w means only ASCII letters, digits and
     * underscore, so any non-ASCII letter still left after accent stripping is deleted as well.
     */
    private static final Pattern NON_ALPHANUMERIC = Pattern.compile("[^\\w\\s]");
    private static final Pattern MULTI_WHITESPACE = Pattern.compile("\\s+");
    private static final Pattern MULTI_UNDERSCORE = Pattern.compile("_+");
    private static final Pattern LEADING_DIGITS = Pattern.compile("^\\d+");

    public static String normalize(String input) {
        return normalize(input, 30);
    }

    public static String normalize(String input, int limit) {
        String id = input.trim().toLowerCase();

        id = stripAccents(id);
        id = removeSpecialChars(id);
        id = normalizeWhitespace(id);
        id = replaceSpacesWithUnderscores(id);
        id = collapseMultipleUnderscores(id);
        // Runs of underscores were collapsed just before this step, so at most one underscore can
        // end the string and dropping one character is enough.
        id = trimTrailingUnderscore(id);
        // This runs after underscores are placed, so "12 steps" becomes "12_steps" and then
        // "_steps"; only the digits are removed.
        id = removeLeadingDigits(id);

        // The cut comes after cleanup, so it can leave a trailing underscore; a negative limit
        // makes substring throw StringIndexOutOfBoundsException.
        if (id.length() > limit) {
            id = id.substring(0, limit);
        }

        return id;
    }

    private static String stripAccents(String input) {
        String normalized = Normalizer.normalize(input, Normalizer.Form.NFD);
        return DIACRITICS.matcher(normalized).replaceAll("");
    }

    private static String removeSpecialChars(String input) {
        return NON_ALPHANUMERIC.matcher(input).replaceAll("");
    }

    private static String normalizeWhitespace(String input) {
        // Removing symbols can expose new edge spaces, as "# a" leaves " a", so trimming here
        // keeps them from turning into leading or trailing underscores.
        return MULTI_WHITESPACE.matcher(input.trim()).replaceAll(" ");
    }

    private static String replaceSpacesWithUnderscores(String input) {
        return input.replace(" ", "_");
    }

    private static String collapseMultipleUnderscores(String input) {
        return MULTI_UNDERSCORE.matcher(input).replaceAll("_");
    }

    private static String trimTrailingUnderscore(String input) {
        int len = input.length();
        return (len > 0 && input.charAt(len - 1) == '_') ? input.substring(0, len - 1) : input;
    }

    private static String removeLeadingDigits(String input) {
        return LEADING_DIGITS.matcher(input).replaceAll("");
    }

}
