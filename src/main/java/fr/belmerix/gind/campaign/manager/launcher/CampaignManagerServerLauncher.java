/*
 * Runs the campaign manager web service as a launcher: startRunner builds the service and its
 * settings map, stopRunner stops it, and getInfo lists the exposed addresses and those settings.
 * The static block runs once, when the class is loaded, so EventStorageLauncher reaches Main's
 * ignore list before any instance exists.
 */
package fr.belmerix.gind.campaign.manager.launcher;

import fr.belmerix.gind.campaign.manager.server.CampaignManagerWebService;
import fr.belmerix.gind.commons.utils.ws.SPIWebServicePrimitives;
import fr.belmerix.gind.launcher.AbstractLauncher;
import fr.belmerix.gind.launcher.Configuration;
import fr.belmerix.gind.launcher.Main;
import fr.belmerix.gind.storage.launcher.EventStorageLauncher;

import java.util.HashMap;
import java.util.Map;

public class CampaignManagerServerLauncher extends AbstractLauncher {

	/**
	 * Null until startRunner runs, so getInfo and stopRunner both need a prior start.
	 */
	private CampaignManagerWebService monitoring = null;

	private Map<String, Object> map = new HashMap<String, Object>();

	static {
		Main.addLauncherToIgnore(EventStorageLauncher.class);
	}

	@Override
	public String getInfo() {
		StringBuffer res = new StringBuffer();
		res.append("Monitoring Server.\n");
		res.append("Number of services exposed: " + monitoring.getAllAddresses().size() + "\n");
		res.append("\nList of services:\n");
		for (String address : monitoring.getAllAddresses()) {
			res.append("\t- " + address + "\n");
		}
		if (!map.isEmpty()) {
			res.append("\nConfiguration:\n");
			for (Map.Entry<String, Object> entry : map.entrySet()) {
				res.append("\t" + entry.getKey() + " = " + entry.getValue() + "\n");
			}
		}
		return res.toString();
	}

	@Override
	public String getName() {
		return "Monitoring Server";
	}

	@Override
	public String getPromptName() {
		return "monitor";
	}

	@Override
	public void startRunner(Configuration conf) throws Exception {
		monitoring = new CampaignManagerWebService();
		// Cleared so a restart keeps no keys from an earlier configuration. Configuration
		// properties are copied after serviceName, so a serviceName key there replaces the
		// default.
		map.clear();
		map.put("serviceName", "MonitoringService");
		map.putAll(conf.getProperties());
		monitoring.start(map, SPIWebServicePrimitives.strictStandAloneMode);
	}

	@Override
	public void stopRunner() throws Exception {
		monitoring.stop();
	}

}
