/*
 * Runs callbacks with the thread's tenant switched to one or more clients and restores the
 * previous tenant afterwards. One Spring-created instance is exposed through a static field so
 * that code outside the container can reach it. Each method saves the real tenant and sets each
 * target in turn. In a finally block it then restores the saved tenant, or clears the context when
 * none was set.
 */
package com.valdador.pwfl.tenancy.support;

import com.valdador.pwfl.tenancy.TenancyContext;
import com.valdador.pwfl.tenancy.Tenant;
import com.valdador.pwfl.tenancy.TenantRegistry;
import com.valdador.pwfl.tenancy.config.Configuration;

import java.util.Collection;

import javax.annotation.PreDestroy;

import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

@Component
public class TenantAction {
	
	/**
	 * Set by the constructor and reset on shutdown; the assertion in the constructor allows only
	 * one live instance at a time.
	 */
	private static TenantAction instance;
    
    private TenantRegistry tenantRegistry = TenantRegistry.getInstance();
    
    public TenantAction() {
    	Assert.isNull(instance);
    	instance = this;
    }

    /** Its context closes (the web application stops): a restart's context builds its own. */
    @PreDestroy
    void release() {
    	instance = null;
    }
    
    /**
     * Returns null before the component is created or after its context closes.
     */
    public static TenantAction get() {
    	return instance;
    }

    public void tenant(String tenant, Runnable runnable) {
        // Uses the real tenant so that a thread which had no tenant set is cleared afterwards,
        // rather than being left on the callback's tenant.
        Tenant initial = TenancyContext.getRealTenant();
        try {
            TenancyContext.setTenant(new Tenant(tenant));
            runnable.run();
        } finally {
            if (initial == null)
                TenancyContext.clear();
            else
            	TenancyContext.setTenant(initial);
        }
    }
    
    /**
     * Each tenant gets its own switch and restore. An exception from the callback ends the loop,
     * and the remaining tenants are not run.
     */
    public void tenants(Collection<String> tenants, Runnable runnable) {
    	for (String tenant : tenants)
    		tenant(tenant, runnable);
    }
    
    public void defaultTenant(Runnable runnable) {
    	tenant(Configuration.getInstance().getDefaultDatabase(), runnable);
    }

    public void everyTenant(Runnable runnable) {
        Tenant initial = TenancyContext.getRealTenant();
        try {
            for (Tenant tenant : tenantRegistry.getTenants()) {
                // Skips tenants whose client configuration is marked unsynchronized; each registry
                // tenant is looked up in the configuration by its identifier.
                if (!Configuration.getInstance().getClient(tenant.getIdentifier()).isUnsynchronized()) {            
                    TenancyContext.setTenant(tenant);
                    runnable.run();
                }
            }
        } finally {
            if (initial == null)
                TenancyContext.clear();
            else
                TenancyContext.setTenant(initial);
        }
    }
    
    public void everyNotDefaultTenant(Runnable runnable) {
        Tenant initial = TenancyContext.getRealTenant();
        try {
            for (Tenant tenant : tenantRegistry.getTenants()) {
            	// Skips only the tenant whose identifier equals the default database name.
            	if (!tenant.getIdentifier().equals(Configuration.getInstance().getDefaultDatabase())) {
	                TenancyContext.setTenant(tenant);
	                runnable.run();
            	}
            }
        } finally {
            if (initial == null)
                TenancyContext.clear();
            else
                TenancyContext.setTenant(initial);
        }
    }

}
