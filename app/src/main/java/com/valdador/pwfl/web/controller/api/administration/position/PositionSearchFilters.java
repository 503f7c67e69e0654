package com.valdador.pwfl.web.controller.api.administration.position;

/**
 * The filters of the administration's list of positions, as request parameters: the position's
 * name and symbol, its higher position's, its unit's, the id of one of its roles and its user.
 */
record PositionSearchFilters(String name, String symbol, String overName, String overSymbol, String orgName,
        String orgSymbol, Long role, String userName) {
}
