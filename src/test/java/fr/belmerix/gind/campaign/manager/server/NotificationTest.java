/*
 * Checks the WS-Notification side of the server through its TestCampaignSubscriber producer
 * endpoint. A subscribed consumer must receive campaign events, creating campaigns must leave no
 * lasting threads, and unknown topics must be refused. The consumer is a JDK HttpServer on a free
 * port whose handler puts each request body into a blocking queue. The test thread polls that
 * queue, waiting up to 20 seconds for each post.
 */
package fr.belmerix.gind.campaign.manager.server;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import fr.belmerix.gind.campaign.manager.TestServer;
import fr.belmerix.gind.campaign.manager.client.data.GJaxbAddSolution;
import fr.belmerix.gind.campaign.manager.client.data.GJaxbCreateCampaign;
import fr.belmerix.gind.campaign.manager.data.model.GJaxbCampaign;
import fr.belmerix.gind.campaign.manager.data.model.GJaxbCampaignSolution;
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
		// Topics are QNames in the EventType namespace, e.g. createCampaignTopic.
		request.setTopic(new QName("http://www.gind.belmerix.fr/EventType", topic));
		producer.subscribe(request);
	}

	@Test
	void aSubscriberReceivesTheEventOfACreatedCampaign() throws Exception {
		BlockingQueue<String> received = new LinkedBlockingQueue<>();
		// Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
		HttpServer listener = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		listener.createContext("/", exchange -> {
			received.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// A length of -1 sends a reply with no body; closing the exchange ends it.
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
		// The topic is sent with a namespace prefix, so only the part from the colon on is
		// matched. The campaign's name and id must appear as element text.
		assertTrue(notification.contains(":createCampaignTopic</wsnt:Topic>"), notification);
		assertTrue(notification.contains("createCampaignEvent"), notification);
		assertTrue(notification.contains(">notified<") && notification.contains(">" + id + "<"), notification);

		// the notified solution carries the id it is stored under
		subscribe("http://localhost:" + listener.getAddress().getPort() + "/consumer", "addSolutionTopic");
		GJaxbAddSolution addSolution = new GJaxbAddSolution();
		addSolution.setCampaignSolution(new GJaxbCampaignSolution());
		addSolution.getCampaignSolution().setCampaignId(id);
		// The solution joins the campaign just created. Only the last subscription is to
		// addSolutionTopic, so the next post received is for this solution.
		String solutionId = server.client().addSolution(addSolution).getCampaignSolutionId();
		notification = received.poll(20, TimeUnit.SECONDS);
		// A delay of 0 stops the listener at once, without waiting for open exchanges.
		listener.stop(0);
		assertTrue(notification.contains(":addSolutionTopic</wsnt:Topic>") && notification.contains("<campaignSolutionId>" + solutionId + "<"), notification);
	}

	@Test
	void notificationsLeaveNoThreadBehind() throws Exception {
		GJaxbCreateCampaign request = new GJaxbCreateCampaign();
		request.setCampaign(new GJaxbCampaign());
		server.client().createCampaign(request);
		// Counted after one create, so threads that the first create starts and keeps are already
		// in the baseline.
		int before = Thread.getAllStackTraces().size();
		for (int i = 0; i < 20; i++) {
			server.client().createCampaign(request);
		}
		// Waits at most 100 times 100 ms, 10 seconds, for the count to fall back to within five
		// threads of the baseline, then asserts once.
		for (int i = 0; i < 100 && Thread.getAllStackTraces().size() > before + 5; i++) {
			Thread.sleep(100);
		}
		assertTrue(Thread.getAllStackTraces().size() <= before + 5, "threads: " + before + " -> " + Thread.getAllStackTraces().size());
	}

	@Test
	void aSubscriptionToATopicOutsideTheTopicSetIsRefused() {
		// unknownTopic is outside the producer's topic set, and the refusal is expected to reach
		// the client as a SOAP fault.
		assertThrows(SOAPFaultException.class, () -> subscribe("http://localhost:1/consumer", "unknownTopic"));
	}

}
