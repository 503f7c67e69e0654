/*
 * Supplies the property mapping sets for configuration transfer, one per data source type.
 */
package com.valdador.pwfl.datasource.transfer;

import java.util.List;

public interface DataSourceConfigurationTransferProvider {

	List<DataSourcePropertiesMappings> getPropertiesMappings();

}
