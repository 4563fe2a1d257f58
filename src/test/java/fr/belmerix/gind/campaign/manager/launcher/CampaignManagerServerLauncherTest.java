/*
 * Checks the campaign manager launcher end to end. It must be the launcher that the Java service
 * loader finds, and once started it must list and serve both SOAP services. Stopping it must close
 * them, and a configuration without storage must be refused.
 */
package fr.belmerix.gind.campaign.manager.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.belmerix.gind.campaign.manager.TestServer;
import fr.belmerix.gind.launcher.AbstractLauncher;
import fr.belmerix.gind.launcher.Configuration;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ServiceLoader;

import org.junit.jupiter.api.Test;

class CampaignManagerServerLauncherTest {

	@Test
	void startsBothServicesAndStops() throws Exception {
		// findFirst takes the first registered provider, so this holds only while the campaign
		// manager launcher is the first AbstractLauncher on the test class path.
		AbstractLauncher registered = ServiceLoader.load(AbstractLauncher.class).findFirst().orElseThrow();
		assertEquals(CampaignManagerServerLauncher.class, registered.getClass());

		TestServer server = new TestServer();
		String info = server.launcher.getInfo();
		HttpClient http = HttpClient.newHttpClient();
		for (String service : new String[] { "TestCampaign", "TestCampaignSubscriber" }) {
			assertTrue(info.contains("\t- " + server.baseAddress + service + "\n"), info);
			HttpResponse<String> wsdl = http.send(HttpRequest.newBuilder(URI.create(server.baseAddress + service + "?wsdl")).build(), HttpResponse.BodyHandlers.ofString());
			assertEquals(200, wsdl.statusCode());
			assertTrue(wsdl.body().contains("wsdl:definitions"));
		}
		server.stop();
		// Once stopped, the endpoint no longer answers, so the same WSDL request must end in an
		// exception.
		assertThrows(Exception.class, () -> http.send(HttpRequest.newBuilder(URI.create(server.baseAddress + "TestCampaign?wsdl")).build(), HttpResponse.BodyHandlers.ofString()));
	}

	@Test
	void refusesToStartWithoutStorage() {
		Exception e = assertThrows(Exception.class, () -> new CampaignManagerServerLauncher().startRunner(new Configuration(TestServer.settings(1, false))));
		// The configuration error is expected as the cause of the thrown exception, not as the
		// exception itself.
		assertEquals("Configuration Error: storage cannot be null!!!", e.getCause().getMessage());
	}

}
