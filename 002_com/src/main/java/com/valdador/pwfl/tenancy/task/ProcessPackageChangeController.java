/*
 * Exposes a POST endpoint that moves the processes of one package from a source version to a
 * target version in each tenant, with the per-tenant work done by PackageTasks inside
 * TenantAction.everyTenant. A failure in one tenant is logged and recorded in a shared flag, so
 * the remaining tenants still run, and the request fails afterwards if any tenant failed.
 */
package com.valdador.pwfl.tenancy.task;

import com.talrarex.system.scheduler.tasks.internal.PackageTasks;
import com.valdador.pwfl.tenancy.support.TenantAction;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("multitenancy/packages")
public class ProcessPackageChangeController {

	private final Logger logger = LoggerFactory.getLogger(getClass());
	
	@ResponseBody
	@RequestMapping(value = "/changeprocesspackage", method = RequestMethod.POST)
	public void changeProcessPackage(
			@RequestParam String packageId,
			@RequestParam Integer sourcePackageVersion,
			@RequestParam Integer targetPackageVersion
			) {
		// Equal versions skip all tenant work, so a request with source 3 and target 3 returns
		// without calling PackageTasks.
		if (!Objects.equals(sourcePackageVersion, targetPackageVersion)) {

			// A local captured by the anonymous Runnable must be effectively final, so a mutable
			// holder carries the outcome out of each tenant's run.
			final AtomicBoolean success = new AtomicBoolean(true);
			TenantAction.get().everyTenant(new Runnable() {
				@Override
				public void run() {
					try {
						PackageTasks.updateAllProcessesToVersion(packageId, sourcePackageVersion.toString(),
								targetPackageVersion);
					} catch (Exception e) {
						logger.error("", e);
						success.set(false);
					}
				}
			});
			
			if (!success.get()) {
				throw new RuntimeException();
			}
		}
	}
}
