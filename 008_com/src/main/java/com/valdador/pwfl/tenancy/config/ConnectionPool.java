/*
 * Holds connection-pool settings bound from XML elements, where any setting left unset falls back
 * to a linked defaults pool and then to a built-in constant. Each getter resolves its value on
 * every call by walking the defaults chain, so inherited values appear only once setDefaults has
 * been called.
 */
package com.valdador.pwfl.tenancy.config;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.NONE)
public class ConnectionPool {
    /**
     * Not bound from XML because access type is NONE; only setDefaults fills it.
     */
    private ConnectionPool defaults;
    
    @XmlElement
    private Integer maxPoolSize;
    @XmlElement
    private Integer minIdle;
    @XmlElement
    private Long connectionTimeout;

    protected void setDefaults(ConnectionPool defaults) {
        this.defaults = defaults;  
    }
    
    public Integer getMaxPoolSize() {
        return (maxPoolSize != null) ? maxPoolSize
                : ((defaults != null) ? defaults.getMaxPoolSize() : 30);
    }

    public void setMaxPoolSize(Integer maxPoolSize) {
        this.maxPoolSize = maxPoolSize;
    }

    public Integer getMinIdle() {
        return (minIdle != null) ? minIdle
                : ((defaults != null) ? defaults.getMinIdle() : 5);
    }

    public void setMinIdle(Integer minIdle) {
        this.minIdle = minIdle;
    }

    /**
     * Example: with no element here and no defaults linked, the timeout resolves to 300000.
     */
    public Long getConnectionTimeout() {
        return (connectionTimeout != null) ? connectionTimeout
                : ((defaults != null) ? defaults.getConnectionTimeout() : 300000L);
    }

    public void setConnectionTimeout(Long connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }
    
}
