/*
 * Stores campaigns and campaign solutions as MongoDB documents, serves the campaign manager
 * service operations over them and publishes events about the changes. On each write, the request
 * object is marshalled to JSON by the shared JAXB JSON context, parsed into a BSON Document and
 * stored under a root field, either campaign or campaignSolution. Reads go the other way, wrapping
 * the stored subdocument back under that root name before unmarshalling. Campaign and solution ids
 * are the hex strings of the generated _id, copied into the stored document right after insertion
 * so later lookups can match on them. Writes that change state hand an event to a notify method,
 * which sends it on a background thread, under the notifier's lock, to consumers cached per topic.
 */
package fr.belmerix.gind.campaign.manager.server;

import com.mongodb.client.AggregateIterable;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Updates;

import fr.belmerix.gind.campaign.manager.CampaignFault;
import fr.belmerix.gind.campaign.manager.CampaignManagerItf;
import fr.belmerix.gind.campaign.manager.client.data.GJaxbAddConceptsPostAnalyze;
import fr.belmerix.gind.campaign.manager.client.data.GJaxbAddConceptsPostAnalyzeResponse;
import fr.belmerix.gind.campaign.manager.client.data.GJaxbAddSolution;
import fr.belmerix.gind.campaign.manager.client.data.GJaxbAddSolutionResponse;
import fr.belmerix.gind.campaign.manager.client.data.GJaxbCountSolutions;
import fr.belmerix.gind.campaign.manager.client.data.GJaxbCountSolutionsByMetrics;
import fr.belmerix.gind.campaign.manager.client.data.GJaxbCountSolutionsByMetricsResponse;
import fr.belmerix.gind.campaign.manager.client.data.GJaxbCountSolutionsResponse;
import fr.belmerix.gind.campaign.manager.client.data.GJaxbCreateCampaign;
import fr.belmerix.gind.campaign.manager.client.data.GJaxbCreateCampaignResponse;
import fr.belmerix.gind.campaign.manager.client.data.GJaxbDeleteCampaign;
import fr.belmerix.gind.campaign.manager.client.data.GJaxbDeleteCampaignResponse;
import fr.belmerix.gind.campaign.manager.client.data.GJaxbExpression;
import fr.belmerix.gind.campaign.manager.client.data.GJaxbFindCampaignByName;
import fr.belmerix.gind.campaign.manager.client.data.GJaxbFindCampaignByNameResponse;
import fr.belmerix.gind.campaign.manager.client.data.GJaxbFindSolutionById;
import fr.belmerix.gind.campaign.manager.client.data.GJaxbFindSolutionByIdResponse;
import fr.belmerix.gind.campaign.manager.client.data.GJaxbFindSolutionByName;
import fr.belmerix.gind.campaign.manager.client.data.GJaxbFindSolutionByNameResponse;
import fr.belmerix.gind.campaign.manager.client.data.GJaxbFindSolutionBySignature;
import fr.belmerix.gind.campaign.manager.client.data.GJaxbFindSolutionBySignatureResponse;
import fr.belmerix.gind.campaign.manager.client.data.GJaxbFindSolutionsByMetrics;
import fr.belmerix.gind.campaign.manager.client.data.GJaxbFindSolutionsByMetricsResponse;
import fr.belmerix.gind.campaign.manager.client.data.GJaxbGetAllCampaignsWithoutResources;
import fr.belmerix.gind.campaign.manager.client.data.GJaxbGetAllCampaignsWithoutResourcesResponse;
import fr.belmerix.gind.campaign.manager.client.data.GJaxbGetCampaign;
import fr.belmerix.gind.campaign.manager.client.data.GJaxbGetCampaignResponse;
import fr.belmerix.gind.campaign.manager.client.data.GJaxbGetCampaignWithoutResources;
import fr.belmerix.gind.campaign.manager.client.data.GJaxbGetCampaignWithoutResourcesResponse;
import fr.belmerix.gind.campaign.manager.client.data.GJaxbGetCampaignsWithoutResourcesByUser;
import fr.belmerix.gind.campaign.manager.client.data.GJaxbGetCampaignsWithoutResourcesByUserResponse;
import fr.belmerix.gind.campaign.manager.client.data.GJaxbGetFailureSolutions;
import fr.belmerix.gind.campaign.manager.client.data.GJaxbGetFailureSolutionsResponse;
import fr.belmerix.gind.campaign.manager.client.data.GJaxbGetSolutionsFromCampaign;
import fr.belmerix.gind.campaign.manager.client.data.GJaxbGetSolutionsFromCampaignResponse;
import fr.belmerix.gind.campaign.manager.client.data.GJaxbMetricComparison;
import fr.belmerix.gind.campaign.manager.client.data.GJaxbOperatorType;
import fr.belmerix.gind.campaign.manager.client.data.GJaxbRemoveSolution;
import fr.belmerix.gind.campaign.manager.client.data.GJaxbRemoveSolutionResponse;
import fr.belmerix.gind.campaign.manager.client.data.GJaxbUpdateCampaign;
import fr.belmerix.gind.campaign.manager.client.data.GJaxbUpdateCampaignResponse;
import fr.belmerix.gind.campaign.manager.client.data.GJaxbUpdateSolution;
import fr.belmerix.gind.campaign.manager.client.data.GJaxbUpdateSolutionResponse;
import fr.belmerix.gind.campaign.manager.data.model.GJaxbCampaign;
import fr.belmerix.gind.campaign.manager.data.model.GJaxbCampaignSolution;
import fr.belmerix.gind.commons.utils.xml.XMLPrettyPrinter;
import fr.belmerix.gind.event.consumer.Consumer;
import fr.belmerix.gind.eventtype.GJaxbAddCampaignSolutionEvent;
import fr.belmerix.gind.eventtype.GJaxbAddNodeEvent;
import fr.belmerix.gind.eventtype.GJaxbCreateCampaignEvent;
import fr.belmerix.gind.eventtype.GJaxbUpdateCampaignEvent;
import fr.belmerix.gind.gov.core.client.CoreGovClient;
import fr.belmerix.gind.gov.core.client.util.Neo4JId;
import fr.belmerix.gind.gov.core.client.util.Neo4JReqConstant;
import fr.belmerix.gind.gov.core_gov.CoreGov;
import fr.belmerix.gind.gov.core_gov.GJaxbAddNode;
import fr.belmerix.gind.gov.core_gov.GJaxbGetNode;
import fr.belmerix.gind.gov.core_gov.GJaxbGetNodeResponse;
import fr.belmerix.gind.gov.core_gov.GJaxbQuery;
import fr.belmerix.gind.gov.core_gov.GJaxbQueryResponse;
import fr.belmerix.gind.indicators.plugin.IndicatorsRangeStrategyPluginManager;
import fr.belmerix.gind.marshaller.AbstractJaxbObject;
import fr.belmerix.gind.marshaller.json.JSONJAXBContext;
import fr.belmerix.gind.marshaller.xml.XMLJAXBContext;
import fr.belmerix.gind.modeler.genericmodel.GJaxbCircle;
import fr.belmerix.gind.modeler.genericmodel.GJaxbGenericModel;
import fr.belmerix.gind.modeler.genericmodel.GJaxbNode;
import fr.belmerix.gind.modeler.genericmodel.GJaxbPoint;
import fr.belmerix.gind.modeler.metamodel.GJaxbCircleDefinition;
import fr.belmerix.gind.models.generic.modeler.generic_model.GenericModelHelper;
import fr.belmerix.gind.rio.PluginCollaborativeModel;
import fr.belmerix.gind.sharedOptions.GJaxbSelectedKnowledgeSpace;
import fr.belmerix.gind.storage.mongodb.StorageImpl;

import jakarta.jws.WebService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.namespace.QName;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Published as the campaignManager SOAP service through the declared endpoint interface and WSDL.
 * Operations with their own try block rethrow any exception as a CampaignFault carrying the
 * original message and cause, most of them after logging it at error level. Clients therefore see
 * a fault rather than a raw driver or marshalling exception.
 */
@WebService(serviceName = "campaignManager", portName = "campaignManagerSOAP", targetNamespace = "http://www.gind.belmerix.fr/campaign/manager", wsdlLocation = "wsdl/campaignManager.wsdl", endpointInterface = "fr.belmerix.gind.campaign.manager.CampaignManagerItf")
public class CampaignManagerImpl implements CampaignManagerItf {

	private static final Logger LOG = LoggerFactory.getLogger(CampaignManagerImpl.class.getName());
	/**
	 * Collection holding one document per campaign, with the campaign under a campaign field; it
	 * is protected and non-final, so a subclass can replace the name before any call.
	 */
	protected String campaignCollection = "testCampaigns";
	/**
	 * Collection holding one document per solution under a campaignSolution field; every solution
	 * query below filters on campaignSolution.campaignId.
	 */
	protected String solutionsCampaignsCollection = "solutionsCampaigns";

	private Map<String, Object> context = null;
	private MongoClient client = null;
	private MongoDatabase db = null;
	private CoreGov coreClient = null;
	private CampaignManagerSubscriber producer = null;
	/**
	 * Cache of consumer lists keyed by notification topic, filled lazily by getNotifConsumersEpr;
	 * the map itself is synchronized, and every notify method also calls the lookup under the
	 * notifier lock.
	 */
	private Map<QName, List<Consumer>> notifConsumersEpr = Collections.synchronizedMap(new HashMap<QName, List<Consumer>>());

	private IndicatorsRangeStrategyPluginManager indicatorStrategyManager = null;

	/**
	 * Opens the Mongo client from the context and selects the database named by
	 * mongodb-database-name. The governance core client is built from the string form of the
	 * governance entry with every /gov replaced by /GovCore, so a value ending in /gov ends in
	 * /GovCore. If the governance entry is absent, toString throws and construction fails.
	 */
	public CampaignManagerImpl(Map<String, Object> context, CampaignManagerSubscriber campaignManagerSubscriber) throws Exception {
		this.client = StorageImpl.createMongoClient(context);
		String database_name = (String) context.get("mongodb-database-name");
		this.db = client.getDatabase(database_name);
		this.coreClient = CoreGovClient.createClient(context.get("governance").toString().replace("/gov", "/GovCore"));
		this.indicatorStrategyManager = new IndicatorsRangeStrategyPluginManager();
		this.context = context;
		this.producer = campaignManagerSubscriber;
	}

	/**
	 * Returns the map passed to the constructor itself, not a copy.
	 */
	public Map<String, Object> getContext() {
		return this.context;
	}

	/**
	 * Looks the campaign up by the campaign.campaignId field, not by _id; that field is only
	 * filled once createCampaign has copied the generated id into it. If several documents match,
	 * the last one read wins, and if none match, the response comes back with no campaign rather
	 * than a fault.
	 */
	public GJaxbGetCampaignResponse getCampaign(final GJaxbGetCampaign parameters) throws CampaignFault {
		LOG.trace("Executing operation getCampaign");
		try {
			GJaxbGetCampaignResponse _return = new GJaxbGetCampaignResponse();
			MongoCursor<Document> it = this.db.getCollection(campaignCollection).find(new Document("campaign.campaignId", parameters.getCampaignId())).iterator();
			while (it.hasNext()) {
				Document doc = it.next();
				String campaignString = doc.get("campaign", Document.class).toJson();
				// The stored subdocument has lost its root name, so it is wrapped again as
				// {"campaign": ...} to restore the shape that marshalling produced on write; every
				// read below uses the same wrapping.
				GJaxbCampaign campaign = (GJaxbCampaign) JSONJAXBContext.getInstance().unmarshall("{ \"campaign\" : " + campaignString + " }", GJaxbCampaign.class);
				_return.setCampaign(campaign);
			}
			return _return;
		} catch (Exception e) {
			LOG.error(e.getMessage(), null, e);
			throw new CampaignFault(e.getMessage(), null, e);
		}
	}

	/**
	 * Returns every campaign with the campaign.resource field excluded by the projection, so
	 * resources are neither transferred nor unmarshalled; an empty collection gives an empty list.
	 */
	public GJaxbGetAllCampaignsWithoutResourcesResponse getAllCampaignsWithoutResources(final GJaxbGetAllCampaignsWithoutResources parameters) throws CampaignFault {
		try {
			GJaxbGetAllCampaignsWithoutResourcesResponse _return = new GJaxbGetAllCampaignsWithoutResourcesResponse();
			MongoCollection<Document> collection = db.getCollection(this.campaignCollection);
			MongoCursor<Document> it = collection.find().projection(new Document("campaign.resource", 0)).iterator();
			while (it.hasNext()) {
				Document doc = it.next();
				String campaignString = doc.get("campaign", Document.class).toJson();
				GJaxbCampaign campaign = (GJaxbCampaign) JSONJAXBContext.getInstance().unmarshall("{ \"campaign\" : " + campaignString + " }", GJaxbCampaign.class);
				_return.getCampaign().add(campaign);
			}
			return _return;
		} catch (Exception e) {
			LOG.error(e.getMessage(), null, e);
			throw new CampaignFault(e.getMessage(), null, e);
		}
	}

	/**
	 * Stores the marshalled solution as a new document; insertOne adds a generated _id to the
	 * Document when it has none, and that id is read back right after.
	 */
	public GJaxbAddSolutionResponse addSolution(final GJaxbAddSolution parameters) throws CampaignFault {
		LOG.trace("Executing operation addSolution");
		try {
			GJaxbAddSolutionResponse _return = new GJaxbAddSolutionResponse();
			Document doc = Document.parse(JSONJAXBContext.getInstance().marshallAnyElement(parameters.getCampaignSolution()));
			this.db.getCollection(this.solutionsCampaignsCollection).insertOne(doc);
			String id = doc.get("_id").toString();
			// Writes the hex id into campaignSolution.campaignSolutionId because removeSolution
			// and findSolutionById match on that field, not on _id. The insert and this update are
			// two separate writes, so a reader between them sees the solution without its id.
			this.db.getCollection(this.solutionsCampaignsCollection).updateOne(Filters.eq("_id", new ObjectId(id)), Updates.set("campaignSolution.campaignSolutionId", id));
			_return.setCampaignSolutionId(id);
			// Also sets the id on the caller's solution object so the event built below carries
			// it.
			parameters.getCampaignSolution().setCampaignSolutionId(id);

			GJaxbAddCampaignSolutionEvent scEvent = new GJaxbAddCampaignSolutionEvent();

			scEvent.setCampaignSolution(parameters.getCampaignSolution());
			scEvent.setCampaign(parameters.getCampaign());
			String collaborationName = null;
			String knowledgeSpaceName = null;
			// The knowledge space is optional; without it the event carries null collaboration and
			// knowledge space names.
			if (parameters.getSelectedKnowledgeSpace() != null) {
				collaborationName = parameters.getSelectedKnowledgeSpace().getCollaborationName();
				knowledgeSpaceName = parameters.getSelectedKnowledgeSpace().getKnowledgeName();
			}
			scEvent.setCollaborationName(collaborationName);
			scEvent.setKnowledgeSpaceName(knowledgeSpaceName);

			// The operation returns before the event is delivered; send failures are only logged
			// on the notifier thread.
			this.notifyOnAddSolutionTopic(scEvent);

			return _return;
		} catch (Exception e) {
			LOG.error(e.getMessage(), null, e);
			throw new CampaignFault(e.getMessage(), null, e);
		}
	}

	/**
	 * Applies each Set as its own updateOne on the solution whose _id is the given id, which must
	 * be a 24-character hex ObjectId string or the ObjectId constructor throws and the request
	 * fails. The sets are not atomic as a group: a failure stops the loop and leaves the earlier
	 * sets applied.
	 */
	public GJaxbUpdateSolutionResponse updateSolution(GJaxbUpdateSolution parameters) throws CampaignFault {
		LOG.trace("Executing operation updateSolution");
		try {
			GJaxbUpdateSolutionResponse _return = new GJaxbUpdateSolutionResponse();
			for (GJaxbUpdateSolution.Set set : parameters.getSet()) {
				// A name with an index, such as indicator[2], is treated as an array element: the
				// part before the bracket names the array and the value is added with $addToSet,
				// so the index itself is ignored and a value already present is not added twice.
				if (set.getName().contains("[")) {
					String name = set.getName().substring(0, set.getName().indexOf("["));
					this.db.getCollection(this.solutionsCampaignsCollection).updateOne(Filters.eq("_id", new ObjectId(parameters.getCampaignSolutionId())), Updates.addToSet(name, set.getValue()));
				} else {
					// Any other name is a dotted field path written with $set, which creates the
					// field when it is absent.
					this.db.getCollection(this.solutionsCampaignsCollection).updateOne(Filters.eq("_id", new ObjectId(parameters.getCampaignSolutionId())), Updates.set(set.getName(), set.getValue()));
				}
			}
			return _return;
		} catch (Exception e) {
			LOG.error(e.getMessage(), null, e);
			throw new CampaignFault(e.getMessage(), null, e);
		}
	}

	/**
	 * Same projection as getAllCampaignsWithoutResources, restricted to documents whose
	 * campaign.userId equals the request's user id; no match gives an empty list.
	 */
	public GJaxbGetCampaignsWithoutResourcesByUserResponse getCampaignsWithoutResourcesByUser(GJaxbGetCampaignsWithoutResourcesByUser parameters) throws CampaignFault {
		try {
			GJaxbGetCampaignsWithoutResourcesByUserResponse _return = new GJaxbGetCampaignsWithoutResourcesByUserResponse();
			MongoCollection<Document> collection = db.getCollection(this.campaignCollection);
			MongoCursor<Document> it = collection.find(new Document("campaign.userId", parameters.getUserId())).projection(new Document("campaign.resource", 0)).iterator();
			while (it.hasNext()) {
				Document doc = it.next();
				String campaignString = doc.get("campaign", Document.class).toJson();
				GJaxbCampaign campaign = (GJaxbCampaign) JSONJAXBContext.getInstance().unmarshall("{ \"campaign\" : " + campaignString + " }", GJaxbCampaign.class);
				_return.getCampaign().add(campaign);
			}
			return _return;
		} catch (Exception e) {
			LOG.error(e.getMessage(), null, e);
			throw new CampaignFault(e.getMessage(), null, e);
		}
	}

	/**
	 * Wraps a whole campaign and its knowledge space names into a GJaxbUpdateCampaign so the
	 * full-campaign path of updateCampaign runs. The campaign's id must already be set, as
	 * createCampaign does before calling it.
	 */
	public void updateCampaign(GJaxbCampaign campaign, String collaborationName, String knowledgeSpaceName) throws CampaignFault {
		GJaxbUpdateCampaign parameters = new GJaxbUpdateCampaign();
		parameters.setCampaign(campaign);
		parameters.setSelectedKnowledgeSpace(new GJaxbSelectedKnowledgeSpace());
		parameters.getSelectedKnowledgeSpace().setCollaborationName(collaborationName);
		parameters.getSelectedKnowledgeSpace().setKnowledgeName(knowledgeSpaceName);
		try {
			// The inner call already logs and wraps its own errors, so a failure here is logged a
			// second time and wrapped in another CampaignFault.
			this.updateCampaign(parameters);
		} catch (Exception e) {
			LOG.error(e.getMessage(), null, e);
			throw new CampaignFault(e.getMessage(), null, e);
		}
	}

	/**
	 * Flattens a JSON object into Set entries in the form updateSolution applies, prefixing every
	 * key with path, so a path ending in a dot yields dotted field names. Marshallable objects and
	 * nested JSON objects each become one Set holding a parsed Document. An array becomes one Set
	 * per element, named key[i], which updateSolution adds with $addToSet; array elements must be
	 * JSON objects, since getJSONObject throws on anything else. Example: path campaignSolution.
	 * with {"name":"s1","indicator":[{...},{...}]} yields campaignSolution.name,
	 * campaignSolution.indicator[0] and campaignSolution.indicator[1].
	 */
	private void createSetForUpdateSolution(GJaxbUpdateSolution parameters, JSONObject json, String path) throws Exception {
		for (String key : json.keySet()) {
			if (json.get(key) instanceof AbstractJaxbObject) {
				GJaxbUpdateSolution.Set set = new GJaxbUpdateSolution.Set();
				set.setName(path + key);
				set.setValue(Document.parse(JSONJAXBContext.getInstance().marshallAnyElement(json.get(key))));
				parameters.getSet().add(set);
			} else if (json.get(key) instanceof JSONObject) {
				GJaxbUpdateSolution.Set set = new GJaxbUpdateSolution.Set();
				set.setName(path + key);
				set.setValue(Document.parse(json.get(key).toString()));
				parameters.getSet().add(set);
			} else if (json.get(key) instanceof JSONArray) {
				for (int i = 0; i < ((JSONArray) json.get(key)).length(); i++) {
					GJaxbUpdateSolution.Set set = new GJaxbUpdateSolution.Set();
					set.setName(path + key + "[" + i + "]");
					set.setValue(Document.parse(((JSONArray) json.get(key)).getJSONObject(i).toString()));
					parameters.getSet().add(set);
				}
			} else {
				GJaxbUpdateSolution.Set set = new GJaxbUpdateSolution.Set();
				set.setName(path + key);
				set.setValue(json.get(key));
				parameters.getSet().add(set);
			}
		}
	}

	@Override
	public GJaxbUpdateCampaignResponse updateCampaign(GJaxbUpdateCampaign parameters) throws CampaignFault {
		LOG.trace("Executing operation updateCampaign");
		try {
			GJaxbUpdateCampaignResponse _return = new GJaxbUpdateCampaignResponse();
			if (parameters.getCampaign() != null) {
				Document doc = Document.parse(JSONJAXBContext.getInstance().marshallAnyElement(parameters.getCampaign()));
				Document campaignFields = doc.get("campaign", Document.class);
				Document setDoc = new Document();
				// Each top-level campaign field becomes its own $set on campaign.<key>, so fields
				// present in the request overwrite the stored ones while stored fields the request
				// omits are kept; setting the whole campaign subdocument would drop them. Example:
				// a request carrying name and userId writes only campaign.name and
				// campaign.userId.
				for (String key : campaignFields.keySet()) {
					setDoc.put("campaign." + key, campaignFields.get(key));
				}
				this.db.getCollection(this.campaignCollection).updateOne(Filters.eq("_id", new ObjectId(parameters.getCampaign().getCampaignId())), new Document("$set", setDoc));
			} else {
				for (GJaxbUpdateCampaign.Set set : parameters.getSet()) {
					// Same bracket rule as updateSolution: an indexed name adds its value to the
					// named array with $addToSet, and the index is ignored.
					if (set.getName().contains("[")) {
						String name = set.getName().substring(0, set.getName().indexOf("["));
						this.db.getCollection(this.campaignCollection).updateOne(Filters.eq("_id", new ObjectId(parameters.getCampaignId())), Updates.addToSet(name, set.getValue()));
					} else {
						this.db.getCollection(this.campaignCollection).updateOne(Filters.eq("_id", new ObjectId(parameters.getCampaignId())), Updates.set(set.getName(), set.getValue()));
					}
				}
			}

			GJaxbUpdateCampaignEvent csce = new GJaxbUpdateCampaignEvent();
			GJaxbCampaign updatedCampaign = parameters.getCampaign();
			// The Set path has no campaign object, so the stored campaign is read back for the
			// event. getCampaign matches on campaign.campaignId, so a campaign whose id was never
			// copied into that field yields an event with no campaign. When neither a campaign nor
			// an id is given, the event is sent with a null campaign.
			if (updatedCampaign == null && parameters.getCampaignId() != null) {
				GJaxbGetCampaign getCampaignRequest = new GJaxbGetCampaign();
				getCampaignRequest.setCampaignId(parameters.getCampaignId());
				updatedCampaign = this.getCampaign(getCampaignRequest).getCampaign();
			}
			csce.setCampaign(updatedCampaign);
			if (parameters.getSelectedKnowledgeSpace() != null) {
				csce.setCollaborationName(parameters.getSelectedKnowledgeSpace().getCollaborationName());
				csce.setKnowledgeSpaceName(parameters.getSelectedKnowledgeSpace().getKnowledgeName());
			}
			this.notifyOnUpdateCampaignTopic(csce);
			return _return;
		} catch (Exception e) {
			LOG.error(e.getMessage(), null, e);
			throw new CampaignFault(e.getMessage(), null, e);
		}
	}

	@Override
	public GJaxbRemoveSolutionResponse removeSolution(GJaxbRemoveSolution parameters) throws CampaignFault {
		LOG.trace("Executing operation removeSolution");
		try {
			GJaxbRemoveSolutionResponse _return = new GJaxbRemoveSolutionResponse();
			Document doc = this.db.getCollection(this.solutionsCampaignsCollection)
					.findOneAndDelete(new Document("campaignSolution.campaignSolutionId", parameters.getCampaignSolutionId()));
			String campaignSolutionString = doc.get("campaignSolution", Document.class).toJson();
			GJaxbCampaignSolution campaignSolution = (GJaxbCampaignSolution) JSONJAXBContext.getInstance().unmarshall("{ \"campaignSolution\" : " + campaignSolutionString + " }",
					GJaxbCampaignSolution.class);
			_return.setCampaignSolutionId(campaignSolution.getCampaignSolutionId());
			return _return;
		} catch (Exception e) {
			LOG.error(e.getMessage(), null, e);
			throw new CampaignFault(e.getMessage(), null, e);
		}
	}

	@Override
	public GJaxbCreateCampaignResponse createCampaign(GJaxbCreateCampaign parameters) throws CampaignFault {
		LOG.trace("Executing operation createCampaign");
		try {
			GJaxbCreateCampaignResponse _return = new GJaxbCreateCampaignResponse();
			String collaborationName = null;
			String knowledgeSpaceName = null;
			if (parameters.getSelectedKnowledgeSpace() != null) {
				collaborationName = parameters.getSelectedKnowledgeSpace().getCollaborationName();
				knowledgeSpaceName = parameters.getSelectedKnowledgeSpace().getKnowledgeName();
			}
			Document doc = Document.parse(JSONJAXBContext.getInstance().marshallAnyElement(parameters.getCampaign()));
			this.db.getCollection(this.campaignCollection).insertOne(doc);
			String id = doc.get("_id").toString();
			// Mutates the caller's campaign so both the update event and the create event carry
			// the new id.
			parameters.getCampaign().setCampaignId(id);
			// This call also emits an update event before the create event below. Each
			// notification runs on its own executor thread, so the order in which they reach
			// consumers is not fixed by the order of these calls.
			this.updateCampaign(parameters.getCampaign(), collaborationName, knowledgeSpaceName);

			GJaxbCreateCampaignEvent cce = new GJaxbCreateCampaignEvent();
			cce.setCampaign(parameters.getCampaign());
			cce.setCollaborationName(collaborationName);
			cce.setKnowledgeSpaceName(knowledgeSpaceName);
			this.notifyOnCreateCampaignTopic(cce);

			_return.setCampaignId(id);
			return _return;
		} catch (Exception e) {
			LOG.error(e.getMessage(), null, e);
			throw new CampaignFault(e.getMessage(), null, e);
		}
	}

	@Override
	public GJaxbFindSolutionsByMetricsResponse findSolutionsByMetrics(GJaxbFindSolutionsByMetrics parameters) throws CampaignFault {
		try {
			GJaxbFindSolutionsByMetricsResponse _return = new GJaxbFindSolutionsByMetricsResponse();
			MongoCollection<Document> collection = db.getCollection(this.solutionsCampaignsCollection);
			List<Document> commands = new ArrayList<Document>();
			commands.add(new Document("$match", new Document("campaignSolution.campaignId", parameters.getCampaignId())));
			analyzeExpression(parameters.getExp(), commands);
			// Only positive limits are applied, so zero or a negative value means no limit;
			// MongoDB requires a positive $limit.
			if (parameters.getLimit() > 0) {
				commands.add(new Document("$limit", parameters.getLimit()));
			}
			AggregateIterable<Document> output = collection.aggregate(commands);

			for (Document doc : output) {
				String campaignSolutionString = doc.get("campaignSolution", Document.class).toJson();
				GJaxbCampaignSolution campaignSolution = (GJaxbCampaignSolution) JSONJAXBContext.getInstance().unmarshall("{ \"campaignSolution\" : " + campaignSolutionString + " }",
						GJaxbCampaignSolution.class);
				// Solutions are trimmed after unmarshalling, so solutionToDeploy is still read
				// from the database even when resources aren't wanted.
				minimizeSolution(campaignSolution, parameters.isWithMessages(), parameters.isWithResources());
				_return.getCampaignSolution().add(campaignSolution);
			}
			return _return;
		} catch (Exception e) {
			LOG.error(e.getMessage(), null, e);
			throw new CampaignFault(e.getMessage(), null, e);
		}
	}

	/**
	 * Sets the solution's solutionToDeploy to null in place when withResources is false, and
	 * leaves the solution untouched otherwise.
	 */
	public static void minimizeSolution(GJaxbCampaignSolution solution, boolean withMessages, boolean withResources) {
		if (!withResources) {
			solution.setSolutionToDeploy(null);
		}
	}

	/**
	 * Translates an expression tree into $match stages appended to commands, recursing left then
	 * right through AND nodes. A null expression or subexpression adds nothing. A node with
	 * neither a metric comparison nor an AND part throws, and the calling operation reports that
	 * as a CampaignFault.
	 */
	private void analyzeExpression(GJaxbExpression exp, List<Document> commands) throws Exception {
		if (exp != null) {
			if (exp.getMetricComparison() != null) {
				GJaxbMetricComparison metricComparison = exp.getMetricComparison();
				String metricName = metricComparison.getMetricName();

				// Matches solutions that have at least one indicator element whose name equals the
				// metric and whose simulated precise value satisfies the operator; $elemMatch
				// makes both conditions hold on the same element. Example: metric cost with GT and
				// value 10 gives {$match: {campaignSolution.indicator: {$elemMatch: {name: cost,
				// indicatorValue.simulatedValue.precise: {$gt: 10}}}}}.
				Document impedanceDoc = new Document("name", metricName);
				Map<String, Object> jsonMap = new HashMap<>();
				GJaxbMetricComparison.Operation op = exp.getMetricComparison().getOperation();
				String valueType = "indicatorValue.simulatedValue.precise";
				Object value = op.getValue();
				String operator = null;
				// The five operator types map one to one onto the MongoDB comparison operators
				// with the same meaning.
				if (GJaxbOperatorType.EQ.equals(op.getOperator())) {
					operator = "$eq";
				} else if (GJaxbOperatorType.GT.equals(op.getOperator())) {
					operator = "$gt";
				} else if (GJaxbOperatorType.GTE.equals(op.getOperator())) {
					operator = "$gte";
				} else if (GJaxbOperatorType.LT.equals(op.getOperator())) {
					operator = "$lt";
				} else if (GJaxbOperatorType.LTE.equals(op.getOperator())) {
					operator = "$lte";
				}
				jsonMap.put(operator, value);
				impedanceDoc.append(valueType, new Document(jsonMap));
				Document elmtMatch = new Document("$elemMatch", impedanceDoc);
				Document impedanceParent = new Document("campaignSolution.indicator", elmtMatch);
				commands.add(new Document("$match", impedanceParent));
			} else if (exp.getAndExp() == null) {
				// only metric comparisons and AND expressions are supported
				throw new Exception("Not implemented for now!!!");
			} else {
				// AND case
				this.analyzeExpression(exp.getAndExp().getExpLeft(), commands);
				// The right side follows the left, so the left comparison's stage comes first in
				// the pipeline; the order does not change the result, since a document must pass
				// every stage.
				this.analyzeExpression(exp.getAndExp().getExpRight(), commands);
			}
		}
	}

	@Override
	public GJaxbDeleteCampaignResponse deleteCampaign(GJaxbDeleteCampaign parameters) throws CampaignFault {
		LOG.trace("Executing operation deleteCampaign");
		try {
			GJaxbDeleteCampaignResponse _return = new GJaxbDeleteCampaignResponse();
			Document doc = this.db.getCollection(this.campaignCollection).findOneAndDelete(new Document("campaign.campaignId", parameters.getCampaignId()));
			if (doc == null) {
				throw new Exception("No campaign found with campaignId=" + parameters.getCampaignId());
			}
			String campaignString = doc.get("campaign", Document.class).toJson();
			GJaxbCampaign campaign = (GJaxbCampaign) JSONJAXBContext.getInstance().unmarshall("{ \"campaign\" : " + campaignString + " }", GJaxbCampaign.class);
			_return.setCampaign(campaign);
			return _return;
		} catch (Exception e) {
			LOG.error(e.getMessage(), null, e);
			throw new CampaignFault(e.getMessage(), null, e);
		}
	}

	@Override
	public GJaxbCountSolutionsByMetricsResponse countSolutionsByMetrics(GJaxbCountSolutionsByMetrics parameters) throws CampaignFault {
		try {
			GJaxbCountSolutionsByMetricsResponse _return = new GJaxbCountSolutionsByMetricsResponse();
			MongoCollection<Document> collection = this.db.getCollection(this.solutionsCampaignsCollection);
			List<Document> commands = new ArrayList<Document>();
			commands.add(new Document("$match", new Document("campaignSolution.campaignId", parameters.getCampaignId())));
			analyzeExpression(parameters.getExp(), commands);
			commands.add(new Document("$group", new Document("_id", null).append("count", new Document("$sum", 1))));
			AggregateIterable<Document> output = collection.aggregate(commands);
			for (Document doc : output) {
				_return.setCount(doc.getInteger("count"));
			}
			return _return;
		} catch (Exception e) {
			LOG.error(e.getMessage(), null, e);
			throw new CampaignFault(e.getMessage(), null, e);
		}
	}

	@Override
	public GJaxbGetCampaignWithoutResourcesResponse getCampaignWithoutResources(final GJaxbGetCampaignWithoutResources parameters) throws CampaignFault {
		try {
			GJaxbGetCampaignWithoutResourcesResponse _return = new GJaxbGetCampaignWithoutResourcesResponse();
			MongoCollection<Document> collection = db.getCollection(this.campaignCollection);
			MongoCursor<Document> it = collection.find(new Document("campaign.campaignId", parameters.getCampaignId())).projection(new Document("campaign.resource", 0)).iterator();
			while (it.hasNext()) {
				Document doc = it.next();
				String campaignString = doc.get("campaign", Document.class).toJson();
				GJaxbCampaign campaign = (GJaxbCampaign) JSONJAXBContext.getInstance().unmarshall("{ \"campaign\" : " + campaignString + " }", GJaxbCampaign.class);
				_return.setCampaign(campaign);
			}
			return _return;
		} catch (Exception e) {
			LOG.error(e.getMessage(), null, e);
			throw new CampaignFault(e.getMessage(), null, e);
		}
	}

	@Override
	public GJaxbGetSolutionsFromCampaignResponse getSolutionsFromCampaign(final GJaxbGetSolutionsFromCampaign parameters) throws CampaignFault {
		GJaxbFindSolutionsByMetrics request = new GJaxbFindSolutionsByMetrics();
		request.setCampaignId(parameters.getCampaignId());
		// true to get messages by default!!!
		request.setWithMessages(true);
		request.setWithResources(parameters.isWithResources());
		GJaxbFindSolutionsByMetricsResponse response = this.findSolutionsByMetrics(request);

		GJaxbGetSolutionsFromCampaignResponse resp = new GJaxbGetSolutionsFromCampaignResponse();
		resp.getCampaignSolution().addAll(response.getCampaignSolution());
		resp.getCampaignSolution().stream().forEach(sc -> CampaignManagerImpl.minimizeSolution(sc, parameters.isWithMessages(), parameters.isWithResources()));
		return resp;
	}

	/**
	 * Adds a bare solution with no campaign and no knowledge space, so the resulting event carries
	 * a null campaign and null names.
	 */
	public void addSolution(GJaxbCampaignSolution campaignSolution) throws CampaignFault {
		GJaxbAddSolution addReq = new GJaxbAddSolution();
		addReq.setCampaignSolution(campaignSolution);
		this.addSolution(addReq);
	}

	@Override
	public GJaxbAddConceptsPostAnalyzeResponse addConceptsPostAnalyze(GJaxbAddConceptsPostAnalyze parameters) throws CampaignFault {
		GJaxbAddConceptsPostAnalyzeResponse res = new GJaxbAddConceptsPostAnalyzeResponse();
		try {
			String collaborationName = parameters.getCollaborationName();
			String knowledgeSpaceName = parameters.getKnowledgeSpaceName();
			GJaxbGenericModel model = parameters.getGenericModel();
			String message = "";
			for (GJaxbNode concept : model.getNode()) {
				if (concept.getType().equals(new QName(PluginCollaborativeModel.COLLABORATIVE_NAMESPACE, "Risk"))
						|| concept.getType().equals(new QName(PluginCollaborativeModel.COLLABORATIVE_NAMESPACE, "Opportunity"))) {
					// The function id is used both to find an existing link and as the parent id
					// in the event, while the organization id only supplies the location.
					String organizationId = GenericModelHelper.findProperty("organizationId", concept.getProperty()).getValue();
					String functionId = GenericModelHelper.findProperty("functionId", concept.getProperty()).getValue();

					// The function node is matched by a modelNodeId built from the function id and
					// the collaboration and knowledge space names, so the same function in another
					// knowledge space doesn't count as a link.
					GJaxbQuery query = new GJaxbQuery();
					// the concept name and the function id are escaped to stay inside the Cypher string literals
					query.setQuery("match (r) where (r:" + Neo4JReqConstant.collab("Risk") + " or r:" + Neo4JReqConstant.collab("Opportunity") + ") and r.property_name = '"
							+ escapeCypherString(GenericModelHelper.getName(concept)) + "' match (r)-[:" + Neo4JReqConstant.uml("Compose") + "]->(f:" + Neo4JReqConstant.collab("Function") + " { modelNodeId: '"
							+ escapeCypherString(Neo4JId.createIdUsingCollaboration(functionId, collaborationName, knowledgeSpaceName)) + "' }) return r");
					query.setSelectedKnowledgeSpace(new GJaxbSelectedKnowledgeSpace());
					query.getSelectedKnowledgeSpace().setCollaborationName(collaborationName);
					query.getSelectedKnowledgeSpace().setKnowledgeName(knowledgeSpaceName);
					GJaxbQueryResponse queryResponse = this.coreClient.query(query);
					// No single result, or a single result whose model has no nodes, means the
					// concept isn't linked yet; a single result without a generic model is treated
					// as already added.
					if (queryResponse.getSingle() == null || (queryResponse.getSingle().getGenericModel() != null && queryResponse.getSingle().getGenericModel().getNode().isEmpty())) {
						GJaxbGetNode funcReq = new GJaxbGetNode();
						funcReq.setId(functionId);
						funcReq.setSelectedKnowledgeSpace(new GJaxbSelectedKnowledgeSpace());
						funcReq.getSelectedKnowledgeSpace().setCollaborationName(collaborationName);
						funcReq.getSelectedKnowledgeSpace().setKnowledgeName(knowledgeSpaceName);
						GJaxbGetNodeResponse funcResp = this.coreClient.getNode(funcReq);
						GJaxbNode functionNode = funcResp.getNode();

						GJaxbGetNode organizationReq = new GJaxbGetNode();
						organizationReq.setId(organizationId);
						organizationReq.setSelectedKnowledgeSpace(new GJaxbSelectedKnowledgeSpace());
						organizationReq.getSelectedKnowledgeSpace().setCollaborationName(collaborationName);
						organizationReq.getSelectedKnowledgeSpace().setKnowledgeName(knowledgeSpaceName);
						GJaxbGetNodeResponse organizationResp = this.coreClient.getNode(organizationReq);
						GJaxbNode organizationNode = organizationResp.getNode();

						// The function's modeling is cloned rather than shared, so later changes
						// to the concept's modeling don't alter the function node object.
						concept.setModeling((GJaxbNode.Modeling) GenericModelHelper.clone(functionNode.getModeling(), functionNode.getModeling().getClass()));

						// Only the organization's first geolocation item is read. When it has a
						// point, the concept gets a fresh geolocation holding one circle of radius
						// 50, centred on that point's latitude, longitude and altitude and marked
						// as not to be redesigned. Otherwise the concept keeps whatever
						// geolocation it came with.
						if (organizationNode.getGeolocation() != null && organizationNode.getGeolocation().getItemView().getFirst().getPoint() != null) {
							concept.setGeolocation(new GJaxbNode.Geolocation());
							concept.getGeolocation().getItemView().add(new GJaxbNode.Geolocation.ItemView());
							concept.getGeolocation().getItemView().getFirst().setCircle(new GJaxbCircle());
							concept.getGeolocation().getItemView().getFirst().getCircle().setCircleDefinition(new GJaxbCircleDefinition());
							concept.getGeolocation().getItemView().getFirst().getCircle().setCenter(new GJaxbPoint());

							concept.getGeolocation().getItemView().getFirst().getCircle().getCenter().setLatitude(organizationNode.getGeolocation().getItemView().getFirst().getPoint().getLatitude());
							concept.getGeolocation().getItemView().getFirst().getCircle().getCenter().setLongitude(organizationNode.getGeolocation().getItemView().getFirst().getPoint().getLongitude());
							concept.getGeolocation().getItemView().getFirst().getCircle().getCenter().setAltitude(organizationNode.getGeolocation().getItemView().getFirst().getPoint().getAltitude());
							concept.getGeolocation().getItemView().getFirst().getCircle().getCircleDefinition().setRadius(50);
							concept.getGeolocation().getItemView().getFirst().setRedesign(false);
						}
						GJaxbAddNode addConceptReq = new GJaxbAddNode();
						addConceptReq.setNode(concept);
						addConceptReq.setSelectedKnowledgeSpace(new GJaxbSelectedKnowledgeSpace());
						addConceptReq.getSelectedKnowledgeSpace().setCollaborationName(collaborationName);
						addConceptReq.getSelectedKnowledgeSpace().setKnowledgeName(knowledgeSpaceName);
						// The node is added before the event is built, so an exception from
						// addNode ends the call before any event is sent for this concept;
						// concepts handled earlier in the loop stay added.
						this.coreClient.addNode(addConceptReq);

						GJaxbAddNodeEvent event = new GJaxbAddNodeEvent();
						event.setNode(concept);
						event.setCollaborationName(collaborationName);
						event.setKnowledgeSpaceName(knowledgeSpaceName);
						// The parent id here is the raw property value, not the
						// collaboration-scoped id used in the query.
						event.setParentNodeId(functionId);
						this.notifyOnAllNodeTopic(event);

						// One line is added per matching concept, in model order, for example "R1
						// is added!!!" followed by "R2 was already added!!!".
						message += GenericModelHelper.getName(concept) + " is added!!!\n";
					} else {
						message += GenericModelHelper.getName(concept) + " was already added!!!\n";
					}
				}
			}

			JSONObject jsonResp = new JSONObject();
			// The result is a JSON object with a single message field, made of a header line
			// followed by the per-concept lines.
			jsonResp.put("message", "concepts added: \n" + message);
			res.setJsonResult(jsonResp.toString());
			return res;
		} catch (Exception e) {
			throw new CampaignFault(e.getMessage(), null, e);
		}
	}

	/**
	 * Escapes a value for a single-quoted Cypher string literal. Backslashes are doubled first,
	 * then each quote gets a backslash; this order keeps the newly added backslashes from being
	 * doubled. Example: it's becomes it\'s, and a\b becomes a\\b.
	 */
	private static String escapeCypherString(String value) {
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}

	/**
	 * Returns the consumers for a topic, asking the notifier only on the first request for that
	 * topic and reusing the stored list afterwards; nothing in this class clears a stored list. A
	 * null result from the notifier still reads as absent, so the lookup repeats on the next call.
	 * Callers hold the notifier lock, which stops two threads from both looking up and storing the
	 * same topic.
	 */
	private List<Consumer> getNotifConsumersEpr(QName topic, Object payload) throws Exception {
		if (this.notifConsumersEpr.get(topic) == null) {
			this.notifConsumersEpr.put(topic, this.producer.getNotifier().findClientsForTopic(topic, payload, false));
		}
		return this.notifConsumersEpr.get(topic);
	}

	/**
	 * Sends the event on a new single-thread executor so the operation returns without waiting;
	 * calling shutdown right after execute lets the queued task finish and then ends the thread.
	 * The event goes to createCampaignTopic and then to allCampaignTopic under the notifier lock,
	 * so it doesn't interleave with the other notify methods. Any exception, including one from
	 * the first send, skips the rest and is only logged as a warning.
	 */
	public void notifyOnCreateCampaignTopic(GJaxbCreateCampaignEvent event) {
		ExecutorService runner = Executors.newSingleThreadExecutor();
		runner.execute(new Runnable() {
			@Override
			public void run() {
				try {
					synchronized (producer.getNotifier()) {
						// The trace text marshals and pretty-prints the whole event to XML even
						// when trace logging is off, because the string is built before the call.
						LOG.trace("notif send: \n" + XMLPrettyPrinter.print(XMLJAXBContext.getInstance().marshallAnyElement(event)));
						QName topic = new QName("http://www.gind.belmerix.fr/EventType", "createCampaignTopic");
						producer.getNotifier().sendNotificationOnTopic(event, topic, getNotifConsumersEpr(topic, event), null, false);
						topic = new QName("http://www.gind.belmerix.fr/EventType", "allCampaignTopic");
						producer.getNotifier().sendNotificationOnTopic(event, topic, getNotifConsumersEpr(topic, event), null, false);
					}
				} catch (Exception e) {
					LOG.warn(e.getMessage(), null, e);
				}
			}
		});
		runner.shutdown();
	}

	/**
	 * Same delivery pattern as notifyOnCreateCampaignTopic, on updateCampaignTopic and then
	 * allCampaignTopic; both createCampaign and updateCampaign reach it.
	 */
	public void notifyOnUpdateCampaignTopic(GJaxbUpdateCampaignEvent event) {
		ExecutorService runner = Executors.newSingleThreadExecutor();
		runner.execute(new Runnable() {
			@Override
			public void run() {
				try {
					synchronized (producer.getNotifier()) {
						LOG.trace("notif send: \n" + XMLPrettyPrinter.print(XMLJAXBContext.getInstance().marshallAnyElement(event)));
						QName topic = new QName("http://www.gind.belmerix.fr/EventType", "updateCampaignTopic");
						producer.getNotifier().sendNotificationOnTopic(event, topic, getNotifConsumersEpr(topic, event), null, false);
						topic = new QName("http://www.gind.belmerix.fr/EventType", "allCampaignTopic");
						producer.getNotifier().sendNotificationOnTopic(event, topic, getNotifConsumersEpr(topic, event), null, false);
					}
				} catch (Exception e) {
					LOG.warn(e.getMessage(), null, e);
				}
			}
		});
		runner.shutdown();
	}

	/**
	 * Same delivery pattern for solutions, on addSolutionTopic and then allSolutionTopic.
	 */
	public void notifyOnAddSolutionTopic(GJaxbAddCampaignSolutionEvent event) {
		ExecutorService runner = Executors.newSingleThreadExecutor();
		runner.execute(new Runnable() {
			@Override
			public void run() {
				try {
					synchronized (producer.getNotifier()) {
						LOG.trace("notif send: \n" + XMLPrettyPrinter.print(XMLJAXBContext.getInstance().marshallAnyElement(event)));
						QName topic = new QName("http://www.gind.belmerix.fr/EventType", "addSolutionTopic");
						producer.getNotifier().sendNotificationOnTopic(event, topic, getNotifConsumersEpr(topic, event), null, false);
						topic = new QName("http://www.gind.belmerix.fr/EventType", "allSolutionTopic");
						producer.getNotifier().sendNotificationOnTopic(event, topic, getNotifConsumersEpr(topic, event), null, false);
					}
				} catch (Exception e) {
					LOG.warn(e.getMessage(), null, e);
				}
			}
		});
		runner.shutdown();
	}

	/**
	 * Accepts any marshallable event and sends it only on allInterpretationEngineTopic;
	 * addConceptsPostAnalyze uses it for add-node events.
	 */
	public void notifyOnAllNodeTopic(AbstractJaxbObject event) {
		ExecutorService runner = Executors.newSingleThreadExecutor();
		runner.execute(new Runnable() {
			@Override
			public void run() {
				try {
					synchronized (producer.getNotifier()) {
						LOG.trace("notif send: \n" + XMLPrettyPrinter.print(XMLJAXBContext.getInstance().marshallAnyElement(event)));
						QName topic = new QName("http://www.gind.belmerix.fr/EventType", "allInterpretationEngineTopic");
						producer.getNotifier().sendNotificationOnTopic(event, topic, getNotifConsumersEpr(topic, event), null, false);
					}
				} catch (Exception e) {
					LOG.warn(e.getMessage(), null, e);
				}
			}
		});
		runner.shutdown();
	}

	@Override
	public GJaxbGetFailureSolutionsResponse getFailureSolutions(GJaxbGetFailureSolutions parameters) throws CampaignFault {
		try {
			GJaxbGetFailureSolutionsResponse _return = new GJaxbGetFailureSolutionsResponse();
			MongoCollection<Document> collection = db.getCollection(this.solutionsCampaignsCollection);
			MongoCursor<Document> it = collection
					.find(Filters.and(new Document("campaignSolution.campaignId", parameters.getCampaignId()),
							Filters.or(new Document("campaignSolution.success", false), new Document("campaignSolution.success", "false"))))
					.iterator();
			while (it.hasNext()) {
				Document doc = it.next();
				String campaignSolutionString = doc.get("campaignSolution", Document.class).toJson();
				GJaxbCampaignSolution campaignSolution = (GJaxbCampaignSolution) JSONJAXBContext.getInstance().unmarshall("{ \"campaignSolution\" : " + campaignSolutionString + " }",
						GJaxbCampaignSolution.class);
				_return.getCampaignSolution().add(campaignSolution);
			}
			return _return;
		} catch (Exception e) {
			LOG.error(e.getMessage(), null, e);
			throw new CampaignFault(e.getMessage(), null, e);
		}
	}

	@Override
	public GJaxbFindSolutionByNameResponse findSolutionByName(GJaxbFindSolutionByName parameters) throws CampaignFault {
		try {
			GJaxbFindSolutionByNameResponse _return = new GJaxbFindSolutionByNameResponse();
			MongoCollection<Document> collection = db.getCollection(this.solutionsCampaignsCollection);
			MongoCursor<Document> it = collection
					.find(Filters.and(new Document("campaignSolution.campaignId", parameters.getCampaignId()), new Document("campaignSolution.name", parameters.getName()))).iterator();
			if (it.hasNext()) {
				Document doc = it.next();
				String campaignSolutionString = doc.get("campaignSolution", Document.class).toJson();
				GJaxbCampaignSolution campaignSolution = (GJaxbCampaignSolution) JSONJAXBContext.getInstance().unmarshall("{ \"campaignSolution\" : " + campaignSolutionString + " }",
						GJaxbCampaignSolution.class);
				_return.setCampaignSolution(campaignSolution);
			}
			return _return;
		} catch (Exception e) {
			LOG.error(e.getMessage(), null, e);
			throw new CampaignFault(e.getMessage(), null, e);
		}
	}

	@Override
	public GJaxbFindSolutionBySignatureResponse findSolutionBySignature(GJaxbFindSolutionBySignature parameters) throws CampaignFault {
		try {
			GJaxbFindSolutionBySignatureResponse _return = new GJaxbFindSolutionBySignatureResponse();
			MongoCollection<Document> collection = db.getCollection(this.solutionsCampaignsCollection);
			MongoCursor<Document> it = collection
					.find(Filters.and(new Document("campaignSolution.campaignId", parameters.getCampaignId()), new Document("campaignSolution.signature", parameters.getSignature()))).iterator();
			if (it.hasNext()) {
				Document doc = it.next();
				String campaignSolutionString = doc.get("campaignSolution", Document.class).toJson();
				GJaxbCampaignSolution campaignSolution = (GJaxbCampaignSolution) JSONJAXBContext.getInstance().unmarshall("{ \"campaignSolution\" : " + campaignSolutionString + " }",
						GJaxbCampaignSolution.class);
				_return.setCampaignSolution(campaignSolution);
			}
			return _return;
		} catch (Exception e) {
			LOG.error(e.getMessage(), null, e);
			throw new CampaignFault(e.getMessage(), null, e);
		}
	}

	@Override
	public GJaxbFindSolutionByIdResponse findSolutionById(GJaxbFindSolutionById parameters) throws CampaignFault {
		try {
			GJaxbFindSolutionByIdResponse _return = new GJaxbFindSolutionByIdResponse();
			MongoCollection<Document> collection = db.getCollection(this.solutionsCampaignsCollection);
			MongoCursor<Document> it = collection
					.find(Filters.and(new Document("campaignSolution.campaignId", parameters.getCampaignId()), new Document("campaignSolution.campaignSolutionId", parameters.getCampaignSolutionId())))
					.iterator();
			if (it.hasNext()) {
				Document doc = it.next();
				String campaignSolutionString = doc.get("campaignSolution", Document.class).toJson();
				GJaxbCampaignSolution campaignSolution = (GJaxbCampaignSolution) JSONJAXBContext.getInstance().unmarshall("{ \"campaignSolution\" : " + campaignSolutionString + " }",
						GJaxbCampaignSolution.class);
				_return.setCampaignSolution(campaignSolution);
			}
			return _return;
		} catch (Exception e) {
			LOG.error(e.getMessage(), null, e);
			throw new CampaignFault(e.getMessage(), null, e);
		}
	}

	@Override
	public GJaxbFindCampaignByNameResponse findCampaignByName(GJaxbFindCampaignByName parameters) throws CampaignFault {
		try {
			GJaxbFindCampaignByNameResponse _return = new GJaxbFindCampaignByNameResponse();
			MongoCollection<Document> collection = db.getCollection(this.campaignCollection);
			MongoCursor<Document> it = collection.find(Filters.and(new Document("campaign.name", parameters.getName()))).iterator();
			if (it.hasNext()) {
				Document doc = it.next();
				String campaignString = doc.get("campaign", Document.class).toJson();
				GJaxbCampaign campaign = (GJaxbCampaign) JSONJAXBContext.getInstance().unmarshall("{ \"campaign\" : " + campaignString + " }", GJaxbCampaign.class);
				_return.setCampaign(campaign);
			}
			return _return;
		} catch (Exception e) {
			LOG.error(e.getMessage(), null, e);
			throw new CampaignFault(e.getMessage(), null, e);
		}
	}

	@Override
	public GJaxbCountSolutionsResponse countSolutions(GJaxbCountSolutions parameters) throws CampaignFault {
		try {
			GJaxbCountSolutionsResponse _return = new GJaxbCountSolutionsResponse();
			MongoCollection<Document> collection = this.db.getCollection(this.solutionsCampaignsCollection);
			List<Document> commands = new ArrayList<Document>();
			commands.add(new Document("$match", new Document("campaignSolution.campaignId", parameters.getCampaignId())));
			commands.add(new Document("$group", new Document("_id", null).append("count", new Document("$sum", 1))));

			AggregateIterable<Document> output = collection.aggregate(commands);

			for (Document doc : output) {
				_return.setSolutionsNumber(doc.getInteger("count"));
			}
			return _return;
		} catch (Exception e) {
			LOG.error(e.getMessage(), null, e);
			throw new CampaignFault(e.getMessage(), null, e);
		}
	}

}
