/*
 * Exposes rights synchronization over HTTP. Each POST builds a new RightSynchronization from the
 * request body and returns its SynchronizationResult as the response body.
 */
package com.valdador.pwfl.tenancy.synchronization.rights;

import com.valdador.pwfl.tenancy.synchronization.SynchronizationResult;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/multitenancy/rights")
public class RightSynchronizationController {

	/**
	 * Handles POST /multitenancy/rights/sync. The request body is converted into a RightMapping,
	 * and a new synchronization object is created for each request.
	 */
	@RequestMapping(value = "/sync", method = RequestMethod.POST)
	@ResponseBody
	public SynchronizationResult syncRights(@RequestBody RightMapping mapping) {
		return new RightSynchronization(mapping).synchronize();
	}

}
