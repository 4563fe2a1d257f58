/*
 * Starts a campaign manager through its launcher on a port found free, with storage under the same
 * base address and a governance address on a second free port. It then hands out SOAP clients for
 * the TestCampaign service. The public addresses let tests build other service URLs. The static
 * settings method is also used on its own to try a launcher without storage. The test classes that
 * use it call stop after their tests.
 */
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
		int port = freePort();
		baseAddress = "http://localhost:" + port + "/";
		// governance is a server of its own, on another port
		governanceAddress = "http://localhost:" + freePort() + "/gov";
		// true adds the storage entry; without it the launcher refuses to start, as the launcher
		// test checks.
		Map<String, Object> settings = settings(port, true);
		settings.put("governance", governanceAddress);
		launcher.startRunner(new Configuration(settings));
	}

	/**
	 * Binds port 0 so the system picks an unused port, reads that number, and closes the socket
	 * when the try block ends so the launcher can bind the port next.
	 */
	private static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	public static Map<String, Object> settings(int port, boolean withStorage) {
		Map<String, Object> settings = new HashMap<>();
		settings.put("host", "localhost");
		settings.put("port", String.valueOf(port));
		settings.put("mongodb-database-name", "campaigns");
		if (withStorage) {
			settings.put("storage", "http://localhost:" + port + "/storage");
		}
		return settings;
	}

	public CampaignManagerItf client() throws Exception {
		// The generated service reads the WSDL from this URL when it is built, so the server must
		// already be running.
		return new CampaignManager(URI.create(baseAddress + "TestCampaign?wsdl").toURL()).getCampaignManagerSOAP();
	}

	public void stop() throws Exception {
		launcher.stopRunner();
	}

}
