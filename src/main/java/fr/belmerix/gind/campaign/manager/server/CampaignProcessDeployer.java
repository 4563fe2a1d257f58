/*
 * Holds the parts of one process deployment: the generic model, the deployment request, its result
 * and its parameters. The constructor also attaches the model to the request's process, so the
 * request returned afterwards carries that model.
 */
package fr.belmerix.gind.campaign.manager.server;

import fr.belmerix.gind.campaign.manager.data.model.GJaxbProcessToDeploy;
import fr.belmerix.gind.campaign.manager.data.model.GJaxbResourceType;
import fr.belmerix.gind.modeler.genericmodel.GJaxbGenericModel;
import fr.belmerix.gind.modeler.genericmodel.GJaxbProperty;
import fr.belmerix.gind.process.GJaxbDeployResult;

import java.util.List;

public class CampaignProcessDeployer {

	private GJaxbGenericModel process = null;

	private GJaxbProcessToDeploy processToDeploy = null;

	private GJaxbDeployResult deployResult = null;

	private List<GJaxbProperty> params = null;

	/**
	 * processToDeploy must be non-null because the constructor dereferences it. The other
	 * arguments are stored as given, and each getter returns the same reference it was given.
	 */
	public CampaignProcessDeployer(GJaxbGenericModel process, GJaxbProcessToDeploy processToDeploy, GJaxbDeployResult deployResult, List<GJaxbProperty> params)
			throws Exception {
		this.process = process;
		this.processToDeploy = processToDeploy;
		this.deployResult = deployResult;
		this.params = params;
		processToDeploy.getProcess().setGenericModel(process);
		for (GJaxbResourceType rsc : this.processToDeploy.getOtherResources()) {
			GJaxbGenericModel rscModel = rsc.getGenericModel();
			rsc.setGenericModel(rscModel);
		}

	}

	public GJaxbGenericModel getProcess() {
		return process;
	}

	public GJaxbDeployResult getDeployResult() {
		return deployResult;
	}

	public List<GJaxbProperty> getParams() {
		return params;
	}

	public GJaxbProcessToDeploy getProcessToDeploy() {
		return processToDeploy;
	}

}
