/*
 * Checks that addConceptsPostAnalyze copies Risk and Opportunity nodes of a generic model into
 * governance and leaves other node types out. Before any test, governance holds a Function F with
 * modeling data and an Organization O at latitude 43.6, longitude 1.4, both in knowledge space
 * c/k. The concept nodes sent by the tests refer to O and to a function through their
 * organizationId and functionId properties. Tests read nodes back from governance and check the
 * message text of the JSON reply.
 */
package fr.belmerix.gind.campaign.manager.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import fr.belmerix.gind.campaign.manager.CampaignFault;
import fr.belmerix.gind.campaign.manager.CampaignManagerItf;
import fr.belmerix.gind.campaign.manager.TestServer;
import fr.belmerix.gind.campaign.manager.client.data.GJaxbAddConceptsPostAnalyze;
import fr.belmerix.gind.gov.core.client.CoreGovClient;
import fr.belmerix.gind.gov.core_gov.CoreGov;
import fr.belmerix.gind.gov.core_gov.GJaxbAddNode;
import fr.belmerix.gind.gov.core_gov.GJaxbGetNode;
import fr.belmerix.gind.gov.core_gov.GJaxbQuery;
import fr.belmerix.gind.modeler.genericmodel.GJaxbCircle;
import fr.belmerix.gind.modeler.genericmodel.GJaxbGenericModel;
import fr.belmerix.gind.modeler.genericmodel.GJaxbNode;
import fr.belmerix.gind.modeler.genericmodel.GJaxbPoint;
import fr.belmerix.gind.modeler.genericmodel.GJaxbProperty;
import fr.belmerix.gind.rio.PluginCollaborativeModel;
import fr.belmerix.gind.sharedOptions.GJaxbSelectedKnowledgeSpace;

import javax.xml.namespace.QName;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ConceptsTest {

	private static TestServer server;

	private static CampaignManagerItf client;

	private static CoreGov governance;

	@BeforeAll
	static void start() throws Exception {
		server = new TestServer();
		client = server.client();
		// the same governance that the server reaches
		governance = CoreGovClient.createClient(server.governanceAddress.replace("/gov", "/GovCore"));
		// F gets a Modeling part and O a single point. The risk test later expects R1 to have
		// modeling data and a circle centred on that point.
		GJaxbNode function = node("F", "Function", null, null);
		function.setModeling(new GJaxbNode.Modeling());
		add(function);
		GJaxbNode organization = node("O", "Organization", null, null);
		organization.setGeolocation(new GJaxbNode.Geolocation());
		organization.getGeolocation().getItemView().add(new GJaxbNode.Geolocation.ItemView());
		organization.getGeolocation().getItemView().getFirst().setPoint(new GJaxbPoint());
		organization.getGeolocation().getItemView().getFirst().getPoint().setLatitude(43.6);
		organization.getGeolocation().getItemView().getFirst().getPoint().setLongitude(1.4);
		add(organization);
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	/**
	 * Every governance call here uses collaboration c and knowledge space k, the same names that
	 * addConcepts sends.
	 */
	private static GJaxbSelectedKnowledgeSpace space() {
		GJaxbSelectedKnowledgeSpace space = new GJaxbSelectedKnowledgeSpace();
		space.setCollaborationName("c");
		space.setKnowledgeName("k");
		return space;
	}

	/**
	 * The type is a QName in the collaborative namespace, e.g. Risk. The organizationId and
	 * functionId properties are added only when functionId is not null, so F and O, built with
	 * nulls, carry only their name.
	 */
	private static GJaxbNode node(String id, String type, String organizationId, String functionId) {
		GJaxbNode node = new GJaxbNode();
		node.setId(id);
		node.setType(new QName(PluginCollaborativeModel.COLLABORATIVE_NAMESPACE, type));
		node.getProperty().add(property("name", id));
		if (functionId != null) {
			node.getProperty().add(property("organizationId", organizationId));
			node.getProperty().add(property("functionId", functionId));
		}
		return node;
	}

	private static GJaxbProperty property(String name, String value) {
		GJaxbProperty property = new GJaxbProperty();
		property.setName(name);
		property.setValue(value);
		return property;
	}

	private static void add(GJaxbNode node) {
		GJaxbAddNode request = new GJaxbAddNode();
		request.setNode(node);
		request.setSelectedKnowledgeSpace(space());
		governance.addNode(request);
	}

	private static GJaxbNode get(String id) {
		GJaxbGetNode request = new GJaxbGetNode();
		request.setId(id);
		request.setSelectedKnowledgeSpace(space());
		return governance.getNode(request).getNode();
	}

	private static String addConcepts(GJaxbNode... nodes) throws Exception {
		GJaxbAddConceptsPostAnalyze request = new GJaxbAddConceptsPostAnalyze();
		request.setCollaborationName("c");
		request.setKnowledgeSpaceName("k");
		request.setGenericModel(new GJaxbGenericModel());
		for (GJaxbNode node : nodes) {
			request.getGenericModel().getNode().add(node);
		}
		// The reply holds JSON whose message lists, one line per concept, what happened to it.
		return new JSONObject(client.addConceptsPostAnalyze(request).getJsonResult()).getString("message");
	}

	@Test
	void risksAndOpportunitiesAreAddedToGovernance() throws Exception {
		GJaxbNode other = node("T1", "Task", "O", "F");
		// Of three nodes, only the Risk and the Opportunity are reported as added, in the order
		// sent; the Task T1 is not mentioned.
		assertEquals("concepts added: \nR1 is added!!!\nO1 is added!!!\n", addConcepts(node("R1", "Risk", "O", "F"), node("O1", "Opportunity", "O", "F"), other));

		GJaxbNode risk = get("R1");
		assertNotNull(risk.getModeling());
		// R1's location is expected to be a circle of radius 50 centred on O's point, 43.6 and
		// 1.4.
		GJaxbCircle circle = risk.getGeolocation().getItemView().getFirst().getCircle();
		assertEquals(50, circle.getCircleDefinition().getRadius());
		assertEquals(43.6, circle.getCenter().getLatitude());
		assertEquals(1.4, circle.getCenter().getLongitude());
		assertNotNull(get("O1"));
		// Reading an id that governance does not hold throws, so this shows that T1 was not added.
		assertThrows(RuntimeException.class, () -> get("T1"));
	}

	@Test
	void aConceptThatAlreadyComposesTheFunctionIsNotAddedAgain() throws Exception {
		GJaxbQuery create = new GJaxbQuery();
		// Creates a Risk named R2 straight in governance, composing the function whose model node
		// id is F__c__k. The query must return that one node.
		create.setQuery("match (f:collab_Function { modelNodeId: 'F__c__k' }) create (r:collab_Risk { property_name: 'R2' })-[:uml_Compose]->(f) return r");
		assertEquals(1, governance.query(create).getSingle().getGenericModel().getNode().size());

		// Because a Risk named R2 already composes F, the service reports it as already added and
		// creates no node with id R2, so reading R2 still throws.
		assertEquals("concepts added: \nR2 was already added!!!\n", addConcepts(node("R2", "Risk", "O", "F")));
		assertThrows(RuntimeException.class, () -> get("R2"));
	}

	@Test
	void aFunctionThatGovernanceDoesNotHoldIsAFault() {
		// A functionId that governance does not hold is expected to turn the whole request into a
		// CampaignFault.
		assertThrows(CampaignFault.class, () -> addConcepts(node("R3", "Risk", "O", "unknown")));
	}

}
