/*
 * Holds one URL with lists of parameter names and HTTP methods; basicUrlItem builds an entry whose
 * two lists are empty.
 */
package com.valdador.pwfl.web.filter.urllist;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.springframework.http.HttpMethod;

@Getter
@AllArgsConstructor
public class UrlListItem {
    private String url;
    private List<String> parameters;
    private List<HttpMethod> methods;

    public static UrlListItem basicUrlItem(final String url) {
        return new UrlListItem(url, List.of(), List.of());
    }
}
