/*
 * Exposes archive synchronization as a POST endpoint. The JSON body is bound to an ArchiveMapping
 * and run against every client it lists, and the outcome is returned as JSON.
 */
package com.valdador.pwfl.tenancy.synchronization.archive;

import com.valdador.pwfl.tenancy.synchronization.SynchronizationResult;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/multitenancy/archive")
public class ArchiveSynchronizationController {

    @RequestMapping(value = "/sync", method = RequestMethod.POST)
    public @ResponseBody SynchronizationResult syncArchive(@RequestBody ArchiveMapping archiveMapping) {
        // A new synchronization is created per request, so its SyncContext caches are never shared
        // between concurrent requests.
        ArchiveSynchronization synchronization = new ArchiveSynchronization(archiveMapping);
        // All listed clients run before the outcome is checked. If any single client failed, the
        // per-client result is returned as it is.
        SynchronizationResult result = synchronization.synchronize();
        // the document classes' actions once their indexes stand in every client
        return result.isSuccess() ? synchronization.afterSynchronize() : result;
    }
    
}
