package com.valdador.pwfl.workflow.summary;

import java.util.Optional;

/**
 * What the summaries read of a search view.
 */
public interface SummaryService {

	/** The one process definition the view searches, if it names one. */
	Optional<String> getProcessDefIdFromView(String viewId);
}
