/*
 * Turns free text into a short lowercase identifier made of ASCII letters, digits and single
 * underscores. normalize runs a fixed chain of steps whose order matters, since each relies on the
 * output of the one before, then cuts the result to a length limit, 30 by default. Example: "  Été
 * 2024: Plan! " becomes "ete_2024_plan".
 */
package com.valdador.pwfl.impl.util;

import java.text.Normalizer;
import java.util.regex.Pattern;

public class IdNormalizer {

    private static final Pattern DIACRITICS = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
    private static final Pattern NON_ALPHANUMERIC = Pattern.compile("[^\\w\\s]");
    private static final Pattern MULTI_WHITESPACE = Pattern.compile("\\s+");
    private static final Pattern MULTI_UNDERSCORE = Pattern.compile("_+");
    private static final Pattern LEADING_DIGITS = Pattern.compile("^\\d+");

    public static String normalize(String input) {
        return normalize(input, 30);
    }

    public static String normalize(String input, int limit) {
        // input must not be null, because trim is called on it directly.
        String id = input.trim().toLowerCase();
        // Accents are stripped before removeSpecialChars because \w matches only ASCII word
        // characters by default; decomposing first keeps "é" as "e" instead of dropping it, while
        // letters with no decomposition, such as "ß", are still removed.
        id = stripAccents(id);
        id = removeSpecialChars(id);
        // Runs after special characters are removed because that can leave new edge or double
        // spaces, for example "plan !" becomes "plan " and is trimmed here; tabs and newlines are
        // also folded into one space, which matters since the next step replaces only the space
        // character.
        id = normalizeWhitespace(id);
        id = replaceSpacesWithUnderscores(id);
        // Underscores in the input survive removeSpecialChars, so runs can form: "a _ b" becomes
        // "a___b" and then "a_b".
        id = collapseMultipleUnderscores(id);
        // After collapsing there is at most one trailing underscore, so removing a single
        // character is enough.
        id = trimTrailingUnderscore(id);
        // Runs after underscores are in place, so "123 order" becomes "123_order" and then
        // "_order", keeping the underscore.
        id = removeLeadingDigits(id);

        // Truncation comes after all cleanup, so a cut can end on an underscore: "ab_cd" with
        // limit 3 gives "ab_"; a negative limit makes substring throw.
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
        return (len > 0 && input.charAt(len - 1) == '_')
                ? input.substring(0, len - 1)
                : input;
    }

    private static String removeLeadingDigits(String input) {
        return LEADING_DIGITS.matcher(input).replaceAll("");
    }
}
