/*
 * Exposes structure synchronization as a POST to /multitenancy/structure/sync. The request body is
 * bound to a StructureMapping and a new StructureSynchronization is built for it, which registers
 * its own context. The result of synchronize is returned as the response body.
 */
package com.valdador.pwfl.tenancy.synchronization.structure;

import com.valdador.pwfl.tenancy.synchronization.SynchronizationResult;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/multitenancy/structure")
public class StructureSynchronizationController {

    @RequestMapping(value = "/sync", method = RequestMethod.POST)
    @ResponseBody
    public SynchronizationResult syncGroups(@RequestBody StructureMapping mapping) {
        return new StructureSynchronization(mapping).synchronize();
    }

}
