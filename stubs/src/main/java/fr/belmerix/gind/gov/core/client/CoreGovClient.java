// Stand-in for the platform's governance server and its client: each address gets an embedded Neo4j database in a
// temporary folder, shut down when the process ends, that answers query, getNode and addNode, in the process and over
// SOAP: it is published at that address with the JAX-WS runtime, under its contract wsdl/coreGov.wsdl.
package fr.belmerix.gind.gov.core.client;

import fr.belmerix.gind.commons.utils.lang.UncheckedException;
import fr.belmerix.gind.gov.core.client.util.Neo4JId;
import fr.belmerix.gind.gov.core.client.util.Neo4JReqConstant;
import fr.belmerix.gind.gov.core_gov.CoreGov;
import fr.belmerix.gind.gov.core_gov.GJaxbAddNode;
import fr.belmerix.gind.gov.core_gov.GJaxbAddNodeResponse;
import fr.belmerix.gind.gov.core_gov.GJaxbGetNode;
import fr.belmerix.gind.gov.core_gov.GJaxbGetNodeResponse;
import fr.belmerix.gind.gov.core_gov.GJaxbQuery;
import fr.belmerix.gind.gov.core_gov.GJaxbQueryResponse;
import fr.belmerix.gind.models.generic.modeler.generic_model.GenericModelHelper;
import fr.belmerix.gind.modeler.genericmodel.GJaxbGenericModel;
import fr.belmerix.gind.modeler.genericmodel.GJaxbNode;
import fr.belmerix.gind.modeler.genericmodel.GJaxbProperty;
import fr.belmerix.gind.rio.PluginCollaborativeModel;
import fr.belmerix.gind.sharedOptions.GJaxbSelectedKnowledgeSpace;

import jakarta.jws.WebService;
import jakarta.xml.ws.Endpoint;

import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.namespace.QName;

import org.neo4j.configuration.GraphDatabaseSettings;
import org.neo4j.dbms.api.DatabaseManagementService;
import org.neo4j.dbms.api.DatabaseManagementServiceBuilder;
import org.neo4j.graphdb.GraphDatabaseService;
import org.neo4j.graphdb.Label;
import org.neo4j.graphdb.Node;
import org.neo4j.graphdb.Result;
import org.neo4j.graphdb.Transaction;

@WebService(portName = "coreGovSOAP", serviceName = "coreGovService", targetNamespace = "http://www.gind.belmerix.fr/gov/core_gov", wsdlLocation = "wsdl/coreGov.wsdl", endpointInterface = "fr.belmerix.gind.gov.core_gov.CoreGov")
public class CoreGovClient implements CoreGov {

	private static final Map<String, CoreGovClient> CLIENTS = new ConcurrentHashMap<>();

	private final GraphDatabaseService db;

	// the nodes as they were added, by modelNodeId, to give them back
	private final Map<String, GJaxbNode> nodes = new ConcurrentHashMap<>();

	private CoreGovClient() throws Exception {
		DatabaseManagementService management = new DatabaseManagementServiceBuilder(Files.createTempDirectory("governance")).build();
		Runtime.getRuntime().addShutdownHook(new Thread(management::shutdown));
		this.db = management.database(GraphDatabaseSettings.DEFAULT_DATABASE_NAME);
	}

	public static CoreGov createClient(String address) {
		return CLIENTS.computeIfAbsent(address, a -> {
			try {
				CoreGovClient client = new CoreGovClient();
				Endpoint.publish(a, client);
				return client;
			} catch (Exception e) {
				throw new UncheckedException(e);
			}
		});
	}

	private static String modelNodeId(String id, GJaxbSelectedKnowledgeSpace space) {
		return Neo4JId.createIdUsingCollaboration(id, space.getCollaborationName(), space.getKnowledgeName());
	}

	@Override
	public GJaxbQueryResponse query(GJaxbQuery parameters) {
		GJaxbQueryResponse response = new GJaxbQueryResponse();
		response.setSingle(new GJaxbQueryResponse.Single());
		response.getSingle().setGenericModel(new GJaxbGenericModel());
		try (Transaction tx = db.beginTx(); Result result = tx.execute(parameters.getQuery())) {
			result.forEachRemaining(row -> row.values().stream().filter(Node.class::isInstance)
					.forEach(n -> response.getSingle().getGenericModel().getNode().add(toNode((Node) n))));
			tx.commit();
		}
		return response;
	}

	private GJaxbNode toNode(Node node) {
		GJaxbNode added = nodes.get(String.valueOf(node.getProperty("modelNodeId", "")));
		if (added != null) {
			return added;
		}
		GJaxbNode res = new GJaxbNode();
		node.getAllProperties().forEach((key, value) -> {
			if (key.startsWith("property_")) {
				GJaxbProperty property = new GJaxbProperty();
				property.setName(key.substring("property_".length()));
				property.setValue(String.valueOf(value));
				res.getProperty().add(property);
			}
		});
		return res;
	}

	@Override
	public GJaxbGetNodeResponse getNode(GJaxbGetNode parameters) {
		GJaxbNode node = nodes.get(modelNodeId(parameters.getId(), parameters.getSelectedKnowledgeSpace()));
		if (node == null) {
			throw new UncheckedException("No node found with id=" + parameters.getId());
		}
		GJaxbGetNodeResponse response = new GJaxbGetNodeResponse();
		response.setNode(node);
		return response;
	}

	@Override
	public GJaxbAddNodeResponse addNode(GJaxbAddNode parameters) {
		GJaxbNode node = parameters.getNode();
		String modelNodeId = modelNodeId(node.getId(), parameters.getSelectedKnowledgeSpace());
		QName type = node.getType();
		String label = PluginCollaborativeModel.COLLABORATIVE_NAMESPACE.equals(type.getNamespaceURI()) ? Neo4JReqConstant.collab(type.getLocalPart()) : type.getLocalPart();
		try (Transaction tx = db.beginTx()) {
			Node created = tx.createNode(Label.label(label));
			for (GJaxbProperty property : node.getProperty()) {
				if (property.getValue() != null) {
					created.setProperty("property_" + property.getName(), property.getValue());
				}
			}
			created.setProperty("modelNodeId", modelNodeId);
			tx.commit();
			nodes.put(modelNodeId, (GJaxbNode) GenericModelHelper.clone(node, GJaxbNode.class));
		} catch (Exception e) {
			throw new UncheckedException(e);
		}
		return new GJaxbAddNodeResponse();
	}

}
