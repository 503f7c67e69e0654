/*
 * Identifies a tenant by a configured client id plus a data source name that defaults to the id.
 * The constructors with arguments and setIdentifier assert that the client exists in
 * Configuration. Equality and hash code follow the identifier; an instance from the no-arg
 * constructor has a null identifier and falls back to object identity until setIdentifier is
 * called.
 */
package com.valdador.pwfl.tenancy;

import com.valdador.pwfl.tenancy.config.Configuration;

import org.springframework.util.Assert;

public class Tenant {

	private String identifier;

	private String dataSource;

	public Tenant() {

	}

	public Tenant(String identifier) {
		// Checked here as well as in setIdentifier, so an unknown id fails before any field is
		// set.
		Assert.isTrue(Configuration.getInstance().isClientExist(identifier));
		this.setIdentifier(identifier);
		this.setDataSource(identifier);
	}

	public Tenant(String identifier, String dataSource) {
		Assert.isTrue(Configuration.getInstance().isClientExist(identifier));
		this.setIdentifier(identifier);
		this.setDataSource(dataSource);
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		Assert.hasText(identifier);
		Assert.isTrue(Configuration.getInstance().isClientExist(identifier));
		this.identifier = identifier;
	}

	public String getDataSource() {
		return dataSource;
	}

	public void setDataSource(String dataSource) {
		Assert.hasText(dataSource);
		this.dataSource = dataSource;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Tenant)) {
			return false;
		}
		if (this.identifier != null) {
			Tenant otherTenant = (Tenant) obj;
			return this.identifier.equals(otherTenant.identifier);
		} else {
			return super.equals(obj);
		}
	}

	@Override
	public int hashCode() {
		if (this.identifier == null) {
			return super.hashCode();
		} else {
			return this.identifier.hashCode();
		}
	}

	@Override
	public String toString() {
		// Returns null for a tenant with no identifier yet.
		return this.identifier;
	}

}
