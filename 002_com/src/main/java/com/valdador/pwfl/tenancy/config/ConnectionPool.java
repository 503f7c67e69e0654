/*
 * Holds connection-pool settings read from XML and resolves each one through an optional fallback
 * object of the same type. JAXB fills only the annotated fields, each a wrapper type, so an
 * element left out of the XML stays null and counts as unset. Every getter returns the local value
 * when it is non-null and otherwise asks the defaults object, which may in turn ask its own
 * defaults. The first non-null value along that chain wins, and null comes back when no level sets
 * it. Setters change only the local value and never touch the defaults.
 */
package com.valdador.pwfl.tenancy.config;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * Access type NONE keeps JAXB from binding any field or method without an annotation. The defaults
 * link below is therefore never read from or written to XML, and the resolving getters play no
 * part in binding.
 */
@XmlAccessorType(XmlAccessType.NONE)
public class ConnectionPool {

	/**
	 * Fallback consulted by every getter; null ends the lookup chain. It must not lead back to
	 * this object, directly or through further defaults, or a getter for an unset value would
	 * recurse until the stack overflows.
	 */
	private ConnectionPool defaults;

	@XmlElement
	private Boolean defaultAutoCommit;
	@XmlElement
	private Boolean defaultReadOnly;
	@XmlElement
	private String defaultTransactionIsolation;
	@XmlElement
	private String defaultCatalog;
	@XmlElement
	private String auth;
	@XmlElement
	private String type;
	@XmlElement
	private String factory;
	@XmlElement
	private Boolean testWhileIdle;
	@XmlElement
	private Boolean testOnBorrow;
	@XmlElement
	private Boolean testOnReturn;
	@XmlElement
	private String validationQuery;
	@XmlElement
	private Long validationQueryTimeout;
	@XmlElement
	private Long validationInterval;
	@XmlElement
	private Long timeBetweenEvictionRunsMillis;
	@XmlElement
	private Long maxActive;
	@XmlElement
	private Long minIdle;
	@XmlElement
	private Long maxIdle;
	@XmlElement
	private Long maxWait;
	@XmlElement
	private Long initialSize;
	@XmlElement
	private Boolean removeAbandoned;
	@XmlElement
	private Long removeAbandonedTimeout;
	@XmlElement
	private Boolean logAbandoned;
	@XmlElement
	private Long minEvictableIdleTimeMillis;
	@XmlElement
	private Boolean jmxEnabled;
	@XmlElement
	private String jdbcInterceptors;
	@XmlElement
	private String validatorClassName;
	@XmlElement
	private String connectionProperties;
	
	/**
	 * Only the link is stored and nothing is copied, so later changes to the defaults object show
	 * through every getter of this one. Being protected, it is reachable from Database in the same
	 * package, which calls it from its own setDefaults.
	 */
	protected void setDefaults(ConnectionPool defaults) {
		this.defaults = defaults;
	}

	/**
	 * Returns a Boolean that is null when neither this object nor any default sets the value. A
	 * caller that unboxes it into a boolean gets a NullPointerException in that case.
	 */
	public Boolean isDefaultAutoCommit() {
		return defaultAutoCommit != null ? defaultAutoCommit : (defaults != null ? defaults.isDefaultAutoCommit() : null);
	}

	/**
	 * Passing null clears the local override, after which the getter falls back to the defaults
	 * again; the same holds for every setter here.
	 */
	public void setDefaultAutoCommit(Boolean defaultAutoCommit) {
		this.defaultAutoCommit = defaultAutoCommit;
	}

	public Boolean isDefaultReadOnly() {
		return defaultReadOnly != null ? defaultReadOnly : (defaults != null ? defaults.isDefaultReadOnly() : null);
	}

	public void setDefaultReadOnly(Boolean defaultReadOnly) {
		this.defaultReadOnly = defaultReadOnly;
	}

	public String getDefaultTransactionIsolation() {
		return defaultTransactionIsolation != null ? defaultTransactionIsolation
				: (defaults != null ? defaults.getDefaultTransactionIsolation() : null);
	}

	public void setDefaultTransactionIsolation(String defaultTransactionIsolation) {
		this.defaultTransactionIsolation = defaultTransactionIsolation;
	}

	public String getDefaultCatalog() {
		return defaultCatalog != null ? defaultCatalog : (defaults != null ? defaults.getDefaultCatalog() : null);
	}

	public void setDefaultCatalog(String defaultCatalog) {
		this.defaultCatalog = defaultCatalog;
	}

	public String getAuth() {
		return auth != null ? auth : (defaults != null ? defaults.getAuth() : null);
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

	public String getType() {
		return type != null ? type : (defaults != null ? defaults.getType() : null);
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFactory() {
		return factory != null ? factory : (defaults != null ? defaults.getFactory() : null);
	}

	public void setFactory(String factory) {
		this.factory = factory;
	}

	public Boolean isTestWhileIdle() {
		return testWhileIdle != null ? testWhileIdle : (defaults != null ? defaults.isTestWhileIdle() : null);
	}

	public void setTestWhileIdle(Boolean testWhileIdle) {
		this.testWhileIdle = testWhileIdle;
	}

	public Boolean isTestOnBorrow() {
		return testOnBorrow != null ? testOnBorrow : (defaults != null ? defaults.isTestOnBorrow() : null);
	}

	public void setTestOnBorrow(Boolean testOnBorrow) {
		this.testOnBorrow = testOnBorrow;
	}

	public Boolean isTestOnReturn() {
		return testOnReturn != null ? testOnReturn : (defaults != null ? defaults.isTestOnReturn() : null);
	}

	public void setTestOnReturn(Boolean testOnReturn) {
		this.testOnReturn = testOnReturn;
	}

	public String getValidationQuery() {
		return validationQuery != null ? validationQuery : (defaults != null ? defaults.getValidationQuery() : null);
	}

	public void setValidationQuery(String validationQuery) {
		this.validationQuery = validationQuery;
	}

	/**
	 * The timeout resolves separately from validationQuery, so it can still be inherited when the
	 * query itself is overridden locally.
	 */
	public Long getValidationQueryTimeout() {
		return validationQueryTimeout != null ? validationQueryTimeout
				: (defaults != null ? defaults.getValidationQueryTimeout() : null);
	}

	public void setValidationQueryTimeout(Long validationQueryTimeout) {
		this.validationQueryTimeout = validationQueryTimeout;
	}

	public Long getValidationInterval() {
		return validationInterval != null ? validationInterval : (defaults != null ? defaults.getValidationInterval() : null);
	}

	public void setValidationInterval(Long validationInterval) {
		this.validationInterval = validationInterval;
	}

	public Long getTimeBetweenEvictionRunsMillis() {
		return timeBetweenEvictionRunsMillis != null ? timeBetweenEvictionRunsMillis
				: (defaults != null ? defaults.getTimeBetweenEvictionRunsMillis() : null);
	}

	public void setTimeBetweenEvictionRunsMillis(Long timeBetweenEvictionRunsMillis) {
		this.timeBetweenEvictionRunsMillis = timeBetweenEvictionRunsMillis;
	}

	/**
	 * Worked case: with maxActive unset here and a defaults object holding 50, this returns 50.
	 * After setMaxActive(10) it returns 10, whatever the defaults hold.
	 */
	public Long getMaxActive() {
		return maxActive != null ? maxActive : (defaults != null ? defaults.getMaxActive() : null);
	}

	public void setMaxActive(Long maxActive) {
		this.maxActive = maxActive;
	}

	/**
	 * Each limit resolves on its own, so minIdle may come from this object while maxIdle comes
	 * from the defaults. Nothing here checks that the resolved values agree with each other.
	 */
	public Long getMinIdle() {
		return minIdle != null ? minIdle : (defaults != null ? defaults.getMinIdle() : null);
	}

	public void setMinIdle(Long minIdle) {
		this.minIdle = minIdle;
	}

	public Long getMaxIdle() {
		return maxIdle != null ? maxIdle : (defaults != null ? defaults.getMaxIdle() : null);
	}

	public void setMaxIdle(Long maxIdle) {
		this.maxIdle = maxIdle;
	}

	public Long getMaxWait() {
		return maxWait != null ? maxWait : (defaults != null ? defaults.getMaxWait() : null);
	}

	public void setMaxWait(Long maxWait) {
		this.maxWait = maxWait;
	}

	public Long getInitialSize() {
		return initialSize != null ? initialSize : (defaults != null ? defaults.getInitialSize() : null);
	}

	public void setInitialSize(Long initialSize) {
		this.initialSize = initialSize;
	}

	/**
	 * The flag and removeAbandonedTimeout resolve independently, so an object that sets only the
	 * flag still takes its timeout from the defaults.
	 */
	public Boolean isRemoveAbandoned() {
		return removeAbandoned != null ? removeAbandoned : (defaults != null ? defaults.isRemoveAbandoned() : null);
	}

	public void setRemoveAbandoned(Boolean removeAbandoned) {
		this.removeAbandoned = removeAbandoned;
	}

	public Long getRemoveAbandonedTimeout() {
		return removeAbandonedTimeout != null ? removeAbandonedTimeout : (defaults != null ? defaults.getRemoveAbandonedTimeout() : null);
	}

	public void setRemoveAbandonedTimeout(Long removeAbandonedTimeout) {
		this.removeAbandonedTimeout = removeAbandonedTimeout;
	}

	public Boolean isLogAbandoned() {
		return logAbandoned != null ? logAbandoned : (defaults != null ? defaults.isLogAbandoned() : null);
	}

	public void setLogAbandoned(Boolean logAbandoned) {
		this.logAbandoned = logAbandoned;
	}

	public Long getMinEvictableIdleTimeMillis() {
		return minEvictableIdleTimeMillis != null ? minEvictableIdleTimeMillis
				: (defaults != null ? defaults.getMinEvictableIdleTimeMillis() : null);
	}

	public void setMinEvictableIdleTimeMillis(Long minEvictableIdleTimeMillis) {
		this.minEvictableIdleTimeMillis = minEvictableIdleTimeMillis;
	}

	public Boolean isJmxEnabled() {
		return jmxEnabled != null ? jmxEnabled : (defaults != null ? defaults.isJmxEnabled() : null);
	}

	public void setJmxEnabled(Boolean jmxEnabled) {
		this.jmxEnabled = jmxEnabled;
	}

	public String getJdbcInterceptors() {
		return jdbcInterceptors != null ? jdbcInterceptors : (defaults != null ? defaults.getJdbcInterceptors() : null);
	}

	public void setJdbcInterceptors(String jdbcInterceptors) {
		this.jdbcInterceptors = jdbcInterceptors;
	}

	public String getValidatorClassName() {
		return validatorClassName != null ? validatorClassName : (defaults != null ? defaults.getValidatorClassName() : null);
	}

	public void setValidatorClassName(String validatorClassName) {
		this.validatorClassName = validatorClassName;
	}

	/**
	 * Kept as one string exactly as read; no splitting or parsing of the properties happens here.
	 */
	public String getConnectionProperties() {
		return connectionProperties != null ? connectionProperties : (defaults != null ? defaults.getConnectionProperties() : null);
	}

	public void setConnectionProperties(String connectionProperties) {
		this.connectionProperties = connectionProperties;
	}

}
