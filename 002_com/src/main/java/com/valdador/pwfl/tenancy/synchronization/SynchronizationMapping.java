/*
 * Request data naming the client ids a synchronization should run against; subclasses add the
 * content to apply. The static factories build a mapping for one named client or for the tenant on
 * the current thread.
 */
package com.valdador.pwfl.tenancy.synchronization;

import com.google.common.collect.Lists;
import com.valdador.pwfl.tenancy.TenancyContext;

import java.util.List;

public class SynchronizationMapping {
    
    private List<String> clients = Lists.newArrayList();

    public static SynchronizationMapping client(String client) {
        SynchronizationMapping mapping = new SynchronizationMapping();
        mapping.getClients().add(client);
        return mapping;
    }
    
    public static SynchronizationMapping currentClient() {
        return client(TenancyContext.getTenant().getIdentifier());
    }

    public List<String> getClients() {
        return clients;
    }

    public void setClients(List<String> clients) {
        this.clients = clients;
    }
    
}
