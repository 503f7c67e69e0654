/*
 * Keeps the current Tenant per thread in an InheritableThreadLocal, so threads started afterwards
 * copy the parent's tenant. getTenant never returns null: with nothing set it logs a warning with
 * a stack trace and returns a fresh default-database tenant without storing it, whereas
 * getRealTenant exposes the null. setTenant with a name requires an existing, synchronized client.
 */
package com.valdador.pwfl.tenancy;

import com.valdador.pwfl.tenancy.config.Configuration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

public abstract class TenancyContext {

	private static final Logger logger = LoggerFactory.getLogger(TenancyContext.class);
	
	private static final ThreadLocal<Tenant> tenant = new InheritableThreadLocal<Tenant>();
	
	public static void clear() {
		tenant.remove();
	}
	
	public static Tenant getTenant() {
		Tenant curr = tenant.get();
		if (curr != null) {
			return curr;
		}
		logger.warn("MULTITENANCY: no current tenant context configured", new Exception("JUST FOR STACKTRACE"));
		return new Tenant(Configuration.getInstance().getDefaultDatabase());
	}
	
	public static Tenant getRealTenant() {
		return tenant.get();
	}
	
	public static void setTenant(String tenant) {
		// Spring Assert failures throw IllegalArgumentException, so each check stops before the
		// thread-local is changed.
		Assert.hasText(tenant, "Tenant must not be null");
		Assert.isTrue(Configuration.getInstance().isClientExist(tenant), "Client must exists");
		Assert.isTrue(!Configuration.getInstance().getClient(tenant).isUnsynchronized(), "Client must be synchronized");
		setTenant(new Tenant(tenant));
    }
	
	public static void setTenant(Tenant context) {
		Assert.notNull(context, "Tenant must not be null");
		tenant.set(context);
	}

}
