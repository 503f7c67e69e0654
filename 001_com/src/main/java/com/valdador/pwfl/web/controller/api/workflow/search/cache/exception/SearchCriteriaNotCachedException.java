/*
 * It is unchecked and carries no message, and it signals that no cached entry exists for a search
 * id, so no caller is forced to catch it.
 */
package com.valdador.pwfl.web.controller.api.workflow.search.cache.exception;

public class SearchCriteriaNotCachedException extends RuntimeException {

}
