/*
 * Exposes search view synchronization as a POST to /multitenancy/views/sync. The request body is
 * bound to a SearchViewsMapping, a fresh SearchViewsSynchronization runs on it, and its result is
 * written back as the response body.
 */
package com.valdador.pwfl.tenancy.synchronization.search;

import com.valdador.pwfl.tenancy.synchronization.SynchronizationResult;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/multitenancy/views")
public class SearchViewsSynchronizationController {

    @RequestMapping(value = "/sync", method = RequestMethod.POST)
    @ResponseBody
    public SynchronizationResult syncViews(@RequestBody SearchViewsMapping mapping) {
        return new SearchViewsSynchronization(mapping).synchronize();
    }
}
