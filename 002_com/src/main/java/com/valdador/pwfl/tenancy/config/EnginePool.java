/*
 * Holds the engine pool's maxPoolSize from XML; when it is unset locally it resolves through the
 * defaults chain that Database links, and is null if no level sets it.
 */
package com.valdador.pwfl.tenancy.config;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.NONE)
public class EnginePool {

	private EnginePool defaults;

	@XmlElement
	private Long maxPoolSize;
	
	protected void setDefaults(EnginePool defaults) {
		this.defaults = defaults;
	}
	
	public Long getMaxPoolSize() {
		return maxPoolSize != null ? maxPoolSize : (defaults != null ? defaults.getMaxPoolSize() : null);
	}

	public void setMaxPoolSize(Long maxPoolSize) {
		this.maxPoolSize = maxPoolSize;
	}

}
