package fr.belmerix.gind.campaign.manager.server;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import fr.belmerix.gind.campaign.manager.TestServer;
import fr.belmerix.gind.campaign.manager.client.data.GJaxbCreateCampaign;
import fr.belmerix.gind.campaign.manager.data.model.GJaxbCampaign;
import fr.belmerix.gind.wsn.service.wsnproducer.GJaxbSubscribe;
import fr.belmerix.gind.wsn.service.wsnproducer.NotificationProducer;
import fr.belmerix.gind.wsn.service.wsnproducer.ProducerService;

import jakarta.xml.ws.soap.SOAPFaultException;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.xml.namespace.QName;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class NotificationTest {

	private static TestServer server;

	private static NotificationProducer producer;

	@BeforeAll
	static void start() throws Exception {
		server = new TestServer();
		producer = new ProducerService(URI.create(server.baseAddress + "TestCampaignSubscriber?wsdl").toURL()).getProducerServiceSOAP();
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	private static void subscribe(String address, String topic) {
		GJaxbSubscribe request = new GJaxbSubscribe();
		request.setConsumerAddress(address);
		request.setTopic(new QName("http://www.gind.belmerix.fr/EventType", topic));
		producer.subscribe(request);
	}

	@Test
	void aSubscriberReceivesTheEventOfACreatedCampaign() throws Exception {
		BlockingQueue<String> received = new LinkedBlockingQueue<>();
		HttpServer listener = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		listener.createContext("/", exchange -> {
			received.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		listener.start();
		// a consumer that can't be reached does not keep the others from being notified
		subscribe("http://localhost:1/unreachable", "createCampaignTopic");
		subscribe("http://localhost:" + listener.getAddress().getPort() + "/consumer", "createCampaignTopic");

		GJaxbCreateCampaign request = new GJaxbCreateCampaign();
		request.setCampaign(new GJaxbCampaign());
		request.getCampaign().setName("notified");
		String id = server.client().createCampaign(request).getCampaignId();

		String notification = received.poll(20, TimeUnit.SECONDS);
		listener.stop(0);
		assertTrue(notification.contains(":createCampaignTopic</wsnt:Topic>"), notification);
		assertTrue(notification.contains("createCampaignEvent"), notification);
		assertTrue(notification.contains(">notified<") && notification.contains(">" + id + "<"), notification);
	}

	@Test
	void aSubscriptionToATopicOutsideTheTopicSetIsRefused() {
		assertThrows(SOAPFaultException.class, () -> subscribe("http://localhost:1/consumer", "unknownTopic"));
	}

}
