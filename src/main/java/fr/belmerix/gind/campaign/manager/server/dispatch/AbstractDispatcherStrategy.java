/*
 * Base class for strategies that pick which engine's copy of a deployed process serves the next
 * call. DispatcherManager fills the first map on deploy, and subclasses record their latest choice
 * per key in the second.
 */
package fr.belmerix.gind.campaign.manager.server.dispatch;

import fr.belmerix.gind.we.deployer.GJaxbDeployResult;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractDispatcherStrategy {
	
	/**
	 * Keyed by the result handed back to callers; the value holds the results from every engine
	 * for that deployment.
	 */
	private Map<GJaxbDeployResult, List<GJaxbDeployResult>> deployProcessesAdresses = Collections.synchronizedMap(new HashMap<GJaxbDeployResult, List<GJaxbDeployResult>>());

	protected Map<GJaxbDeployResult, GJaxbDeployResult> currentProcessesAdress = Collections.synchronizedMap(new HashMap<GJaxbDeployResult, GJaxbDeployResult>());

	public abstract GJaxbDeployResult next(GJaxbDeployResult key);

	public Map<GJaxbDeployResult, List<GJaxbDeployResult>> getDeployProcessesAdresses() {
		return deployProcessesAdresses;
	}

}
