/*
 * Exposes POST /multitenancy/processconfig/sync. The JSON body is bound to a ProcessConfigMapping,
 * and the response is the SynchronizationResult of a ProcessConfigSynchronization run on it.
 */
package com.valdador.pwfl.tenancy.synchronization.workflow.process;

import com.valdador.pwfl.tenancy.synchronization.SynchronizationResult;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/multitenancy/processconfig")
public class ProcessConfigSynchronizationController {

	@RequestMapping(value = "/sync", method = RequestMethod.POST)
	@ResponseBody
	public SynchronizationResult syncProcessConfig(@RequestBody ProcessConfigMapping mapping) {
		// One instance per request, built around the bound mapping and used once.
		return new ProcessConfigSynchronization(mapping).synchronize();
	}
}
