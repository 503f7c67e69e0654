package com.valdador.pwfl.web.search.model;

/**
 * The form of an advanced search of processes, as the search caches it for the session; its
 * fields come with the advanced search.
 */
public class SearchFormModelDto {
}
