package fr.belmerix.gind.campaign.manager;

import fr.belmerix.gind.campaign.manager.launcher.CampaignManagerServerLauncher;
import fr.belmerix.gind.launcher.Configuration;

import java.net.ServerSocket;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/** Starts the server on a free port of this machine, as the launcher host starts it. */
public class TestServer {

	public final CampaignManagerServerLauncher launcher = new CampaignManagerServerLauncher();

	public final String baseAddress;

	public final String governanceAddress;

	public TestServer() throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		baseAddress = "http://localhost:" + port + "/";
		governanceAddress = baseAddress + "gov";
		launcher.startRunner(new Configuration(settings(port, true)));
	}

	public static Map<String, Object> settings(int port, boolean withStorage) {
		Map<String, Object> settings = new HashMap<>();
		settings.put("host", "localhost");
		settings.put("port", String.valueOf(port));
		settings.put("governance", "http://localhost:" + port + "/gov");
		settings.put("mongodb-database-name", "campaigns");
		if (withStorage) {
			settings.put("storage", "http://localhost:" + port + "/storage");
		}
		return settings;
	}

	public CampaignManagerItf client() throws Exception {
		return new CampaignManager(URI.create(baseAddress + "TestCampaign?wsdl").toURL()).getCampaignManagerSOAP();
	}

	public void stop() throws Exception {
		launcher.stopRunner();
	}

}
