/*
 * Deploys one process archive to every configured workflow engine, then routes calls among the
 * resulting copies. The constructor builds one deployer client per distinct engine URL read from a
 * JSON array in the context, and loads the strategy class named there. deploy registers all engine
 * results under the first one in that strategy, and next asks the strategy which copy to use.
 * deploy must run before next for a given key.
 */
package fr.belmerix.gind.campaign.manager.server.dispatch;

import fr.belmerix.gind.repository.deployer.client.WorkflowClientDeployer;
import fr.belmerix.gind.we.deployer.GJaxbDeployResult;
import fr.belmerix.gind.we.deployer.GJaxbProperty;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DispatcherManager {

	private static Logger LOG = LoggerFactory.getLogger(DispatcherManager.class);

	private AbstractDispatcherStrategy strategy = null;

	protected List<WorkflowClientDeployer> workflowEngineDeployerClients = new ArrayList<>();

	/**
	 * If the context is null or has no workflowEngines entry, no client is created and the
	 * strategy stays null. Each array entry needs a url field, which is trimmed before the suffix
	 * is appended, so " x " becomes "x_deployerService". The strategy class needs an accessible
	 * no-argument constructor, and the assert is checked only when assertions are enabled.
	 */
	public DispatcherManager(Map<String, Object> context) throws Exception {
		if (context != null && context.get("workflowEngines") != null) {
			JSONArray array = new JSONArray(context.get("workflowEngines").toString());
			for (int i = 0; i < array.length(); i++) {
				JSONObject weUrl = array.getJSONObject(i);
				String url = weUrl.getString("url").trim() + "_deployerService";
				if (!this.isAlreadyKnown(url)) {
					this.workflowEngineDeployerClients.add(new WorkflowClientDeployer(url));
				}
			}
			assert (this.workflowEngineDeployerClients.size() > 0) : "No workflow engine setted !!!";
			String strategyClassName = (String) context.get("dispatcher-strategy");
			this.strategy = (AbstractDispatcherStrategy) Class.forName(strategyClassName).newInstance();
		}
	}

	/**
	 * Deploys to all clients in parallel, collecting into a synchronized list; a failure on any
	 * engine is rethrown as a RuntimeException. The first result added becomes the key returned to
	 * callers and is mapped to the whole list; with no clients, res.get(0) throws
	 * IndexOutOfBoundsException.
	 */
	public GJaxbDeployResult deploy(File zip, List<GJaxbProperty> properties) {
		final List<GJaxbDeployResult> res = Collections.synchronizedList(new ArrayList<>());
		this.workflowEngineDeployerClients.parallelStream().forEach(w -> {
			try {
				res.add(w.deploy(zip, properties));
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
		});
		this.strategy.getDeployProcessesAdresses().put(res.get(0), res);
		return res.get(0);
	}

	/**
	 * Compares trimmed addresses, so entries that differ only by surrounding whitespace yield a
	 * single client.
	 */
	private boolean isAlreadyKnown(String url) {
		return this.workflowEngineDeployerClients.stream().filter(w -> w.getServerAddress().trim().equals(url.trim())).count() > 0;
	}

	public GJaxbDeployResult next(GJaxbDeployResult key) {
		GJaxbDeployResult wcd = this.strategy.next(key);
		LOG.debug("Send on workflow engine: " + wcd.getEndpointAddress());
		return wcd;
	}

	public List<WorkflowClientDeployer> getWorkflowEngineDeployerClients() {
		return workflowEngineDeployerClients;
	}

}
