package com.valdador.pwfl.web.support.form.cache;

/** What a search's results offer: accepting its activities together, only each process's latest activity, accepting from all pages. */
public record SearchResultActions(boolean groupAcceptance, boolean showOnlyLatestActivityDetails, boolean acceptFromAllPages) {
}
