package com.valdador.pwfl.form.util.object.builder;

import com.valdador.pwfl.form.util.object.ActivityInfo;
import com.valdador.pwfl.form.util.object.Destination;

/**
 * The destination id is also used as the DataField id when the variable name is looked up for the
 * error message.
 */
public interface DestinationBuilder {
	
	/**
	 * Build Destination object from ActivityInfo object and Destination id.
	 * @param activityInfo source of data to build
	 * @param destinationId destination id
	 * @return Destination object built
	 */
	Destination build(ActivityInfo activityInfo, String destinationId);

}
