package com.valdador.pwfl.web.dto.variable.search;

/**
 * The advanced search form under the name the Struts group operations read it by; the form itself
 * is {@link com.valdador.pwfl.web.search.model.SearchFormModelDto}.
 */
public class SearchFormModelDto extends com.valdador.pwfl.web.search.model.SearchFormModelDto {
}
