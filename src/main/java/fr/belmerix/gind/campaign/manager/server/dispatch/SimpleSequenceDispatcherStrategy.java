/*
 * Round-robin dispatch: for each key it walks the deployed list in order and wraps back to the
 * start, so with copies [A, B, C] successive calls return A, B, C, A.
 */
package fr.belmerix.gind.campaign.manager.server.dispatch;

import fr.belmerix.gind.we.deployer.GJaxbDeployResult;

public class SimpleSequenceDispatcherStrategy extends AbstractDispatcherStrategy {

	@Override
	public GJaxbDeployResult next(GJaxbDeployResult key) {
		// The key must already have been registered by deploy; otherwise looking up its list
		// throws a NullPointerException.
		if (this.currentProcessesAdress.get(key) == null) {
			this.currentProcessesAdress.put(key, this.getDeployProcessesAdresses().get(key).get(0));
		} else if (this.currentProcessesAdress.get(key) == this.getDeployProcessesAdresses().get(key).get(this.getDeployProcessesAdresses().get(key).size() - 1)) {
			this.currentProcessesAdress.put(key, this.getDeployProcessesAdresses().get(key).get(0));
		} else {
			this.currentProcessesAdress.put(key,
					this.getDeployProcessesAdresses().get(key).get(this.getDeployProcessesAdresses().get(key).indexOf(this.currentProcessesAdress.get(key)) + 1));
		}
		return this.currentProcessesAdress.get(key);
	}

}
