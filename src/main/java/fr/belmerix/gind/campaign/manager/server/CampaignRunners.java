/*
 * Builds the runner registry with ServiceLoader: each runner implementation found is stored under
 * its getName() and given the campaign manager, and getRunner looks a runner up by that name.
 */
package fr.belmerix.gind.campaign.manager.server;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;

public class CampaignRunners {

	public Map<String, AbstractCampaignRunner> runners = new HashMap<String, AbstractCampaignRunner>();

	private CampaignManagerImpl campaignManager = null;

	public CampaignRunners(CampaignManagerImpl campaignManager) {
		this.campaignManager = campaignManager;
		initRunners();
	}

	private void initRunners() {
		ServiceLoader<AbstractCampaignRunner> runnerLoader = ServiceLoader.load(AbstractCampaignRunner.class);
		runners.clear();
		runnerLoader.reload();
		Iterator<AbstractCampaignRunner> runnersIterator = runnerLoader.iterator();
		while (runnersIterator.hasNext()) {
			AbstractCampaignRunner runner = runnersIterator.next();
			// A later runner with the same name replaces an earlier one.
			this.runners.put(runner.getName(), runner);
			runner.setCampaignManager(campaignManager);
		}
	}

	public AbstractCampaignRunner getRunner(String name) {
		return this.runners.get(name);
	}

}
