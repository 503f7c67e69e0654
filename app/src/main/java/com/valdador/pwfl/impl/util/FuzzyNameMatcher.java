package com.valdador.pwfl.impl.util;

import java.text.Normalizer;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Function;

import org.apache.commons.text.similarity.LevenshteinDistance;

/**
 * Finds the element whose name best matches a name given by the model: the same name once case,
 * accents and spacing are set aside, else the nearest name within a fifth of its length in edits.
 */
public final class FuzzyNameMatcher {

    private FuzzyNameMatcher() {
    }

    public static <T> Optional<T> findBestMatch(String name, List<T> elements, Function<T, String> nameOf) {
        if (name == null || elements == null) {
            return Optional.empty();
        }
        String wanted = normalize(name);
        T best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (T element : elements) {
            String candidate = normalize(nameOf.apply(element));
            int distance = LevenshteinDistance.getDefaultInstance().apply(wanted, candidate);
            if (distance < bestDistance) {
                best = element;
                bestDistance = distance;
            }
        }
        if (best == null || bestDistance > Math.max(wanted.length(), 1) / 5) {
            return Optional.empty();
        }
        return Optional.of(best);
    }

    private static String normalize(String name) {
        if (name == null) {
            return "";
        }
        String withoutAccents = Normalizer.normalize(name.replace('ł', 'l').replace('Ł', 'L'), Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "");
        return withoutAccents.toLowerCase(Locale.ROOT).trim().replaceAll("\\s+", " ");
    }
}
