package com.valdador.pwfl.indexer.client.util;

import com.valdador.pwfl.indexer.model.IndexPrefix;

/**
 * Builds index names by joining a prefix name and parts with underscores, in lower case.
 */
public class ElasticUtils {

    public static String buildIndexName(IndexPrefix prefix, String... parts) {
        StringBuilder result = new StringBuilder();
        result.append(prefix.getName());
        for (String part: parts) {
            result.append("_");
            result.append(part);
        }
        // Example: prefix name "Docs" with parts "A", "B" gives "docs_a_b"; with no parts, just
        // "docs".
        return result.toString().toLowerCase();
    }

}
