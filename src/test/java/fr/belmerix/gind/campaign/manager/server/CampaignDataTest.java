/*
 * Exercises the campaign and solution operations of the TestCampaign SOAP service. One server is
 * shared by every test in the class; it is started before all of them and stopped after all of
 * them. Helper methods build the JAXB requests: creating campaigns, adding solutions with cost and
 * delay indicators, building metric comparisons and running find or count queries. Each test then
 * asserts on the replies. Because the storage is shared, tests create their own campaigns and
 * scope or filter their queries so that data left by other tests does not change the results.
 */
package fr.belmerix.gind.campaign.manager.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import fr.belmerix.gind.campaign.manager.CampaignFault;
import fr.belmerix.gind.campaign.manager.CampaignManagerItf;
import fr.belmerix.gind.campaign.manager.TestServer;
import fr.belmerix.gind.campaign.manager.client.data.*;
import fr.belmerix.gind.campaign.manager.data.model.GJaxbCampaign;
import fr.belmerix.gind.campaign.manager.data.model.GJaxbCampaignSolution;
import fr.belmerix.gind.campaign.manager.data.model.GJaxbProcessToDeploy;
import fr.belmerix.gind.campaign.manager.data.model.GJaxbResourceType;
import fr.belmerix.gind.modeler.genericmodel.GJaxbGenericModel;
import fr.belmerix.gind.models.process.simulation.results.GJaxbIndicator;

import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CampaignDataTest {

	/**
	 * Created once for the class, so every test writes to the same storage.
	 */
	private static TestServer server;

	private static CampaignManagerItf client;

	@BeforeAll
	static void start() throws Exception {
		server = new TestServer();
		client = server.client();
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	/**
	 * With a resource, the campaign gets one resource holding an empty generic model, enough for
	 * the reads with and without resources to differ by one. Returns the id the server assigned.
	 */
	private static String createCampaign(String name, String userId, boolean withResource) throws Exception {
		GJaxbCreateCampaign request = new GJaxbCreateCampaign();
		request.setCampaign(new GJaxbCampaign());
		request.getCampaign().setName(name);
		request.getCampaign().setUserId(userId);
		if (withResource) {
			request.getCampaign().getResource().add(new GJaxbResourceType());
			request.getCampaign().getResource().getFirst().setGenericModel(new GJaxbGenericModel());
		}
		return client.createCampaign(request).getCampaignId();
	}

	/**
	 * The delete test expects null from this for a removed id rather than a fault.
	 */
	private static GJaxbCampaign getCampaign(String id) throws Exception {
		GJaxbGetCampaign request = new GJaxbGetCampaign();
		request.setCampaignId(id);
		return client.getCampaign(request).getCampaign();
	}

	/**
	 * Each solution gets the signature "sig-" plus its name, a success flag, cost and delay
	 * indicators, and a process to deploy, so the with-resources option has something to include
	 * or leave out. Returns the id the server assigned.
	 */
	private static String addSolution(String campaignId, String name, boolean success, double cost, double delay) throws Exception {
		GJaxbCampaignSolution solution = new GJaxbCampaignSolution();
		solution.setCampaignId(campaignId);
		solution.setName(name);
		solution.setSignature("sig-" + name);
		solution.setSuccess(success);
		solution.getIndicator().add(indicator("cost", cost));
		solution.getIndicator().add(indicator("delay", delay));
		solution.setSolutionToDeploy(new GJaxbProcessToDeploy());
		solution.getSolutionToDeploy().setProcess(new GJaxbResourceType());
		GJaxbAddSolution request = new GJaxbAddSolution();
		request.setCampaignSolution(solution);
		return client.addSolution(request).getCampaignSolutionId();
	}

	/**
	 * The value goes into the precise simulated value, which the metric comparisons are expected
	 * to match by the indicator's name.
	 */
	private static GJaxbIndicator indicator(String name, double value) {
		GJaxbIndicator indicator = new GJaxbIndicator();
		indicator.setName(name);
		indicator.setIndicatorValue(new GJaxbIndicator.IndicatorValue());
		indicator.getIndicatorValue().setSimulatedValue(new GJaxbIndicator.IndicatorValue.SimulatedValue());
		indicator.getIndicatorValue().getSimulatedValue().setPrecise(value);
		return indicator;
	}

	/**
	 * Builds one leaf of a query from a metric name, an operator and a number, e.g. cost GT 10.
	 */
	private static GJaxbExpression comparison(String metric, GJaxbOperatorType operator, double value) {
		GJaxbExpression exp = new GJaxbExpression();
		exp.setMetricComparison(new GJaxbMetricComparison());
		exp.getMetricComparison().setMetricName(metric);
		exp.getMetricComparison().setOperation(new GJaxbMetricComparison.Operation());
		exp.getMetricComparison().getOperation().setOperator(operator);
		exp.getMetricComparison().getOperation().setValue(value);
		return exp;
	}

	/**
	 * Maps each returned solution to its name, with "+resources" appended when it carries a
	 * process to deploy. The names are sorted so that assertions do not depend on the server's
	 * order. The tests pass a limit of 0 where they expect every match.
	 */
	private static List<String> find(String campaignId, GJaxbExpression exp, int limit, boolean withResources) throws Exception {
		GJaxbFindSolutionsByMetrics request = new GJaxbFindSolutionsByMetrics();
		request.setCampaignId(campaignId);
		request.setExp(exp);
		request.setLimit(limit);
		request.setWithResources(withResources);
		return client.findSolutionsByMetrics(request).getCampaignSolution().stream()
				.map(s -> s.getName() + (s.getSolutionToDeploy() == null ? "" : "+resources")).sorted().toList();
	}

	/**
	 * Counts matches without fetching the solutions; a null expression is expected to count every
	 * solution of the campaign.
	 */
	private static int count(String campaignId, GJaxbExpression exp) throws Exception {
		GJaxbCountSolutionsByMetrics request = new GJaxbCountSolutionsByMetrics();
		request.setCampaignId(campaignId);
		request.setExp(exp);
		return client.countSolutionsByMetrics(request).getCount();
	}

	/** a campaign with three solutions: s1 (cost 5, delay 1), s2 (cost 12, delay 3, failed), s3 (cost 20, delay 2) */
	private static String campaignWithSolutions() throws Exception {
		String campaignId = createCampaign("metrics", "u", false);
		addSolution(campaignId, "s1", true, 5, 1);
		addSolution(campaignId, "s2", false, 12, 3);
		addSolution(campaignId, "s3", true, 20, 2);
		return campaignId;
	}

	@Test
	void campaignsAreStoredFoundUpdatedAndDeleted() throws Exception {
		// Campaign A has one resource and B none, and each belongs to its own user, so the user
		// lookup below can single out B.
		String a = createCampaign("A", "u1", true);
		String b = createCampaign("B", "u2", false);

		GJaxbCampaign campaignA = getCampaign(a);
		assertEquals(a, campaignA.getCampaignId());
		assertEquals(1, campaignA.getResource().size());
		GJaxbGetCampaignWithoutResources withoutResources = new GJaxbGetCampaignWithoutResources();
		withoutResources.setCampaignId(a);
		assertEquals(0, client.getCampaignWithoutResources(withoutResources).getCampaign().getResource().size());
		// Only one-letter names are kept, which leaves out the longer-named campaigns that other
		// tests in this class create, such as metrics and solutions.
		assertEquals(List.of("A", "B"), client.getAllCampaignsWithoutResources(new GJaxbGetAllCampaignsWithoutResources()).getCampaign().stream()
				.map(GJaxbCampaign::getName).filter(n -> n.length() == 1).sorted().toList());
		GJaxbGetCampaignsWithoutResourcesByUser byUser = new GJaxbGetCampaignsWithoutResourcesByUser();
		byUser.setUserId("u2");
		// Exactly B is expected for u2, so no other test here may create a campaign for user u2.
		assertEquals(List.of(b), client.getCampaignsWithoutResourcesByUser(byUser).getCampaign().stream().map(GJaxbCampaign::getCampaignId).toList());
		GJaxbFindCampaignByName byName = new GJaxbFindCampaignByName();
		byName.setName("A");
		assertEquals(a, client.findCampaignByName(byName).getCampaign().getCampaignId());

		// Two update forms are tried. The whole campaign replaces the stored one, then a set entry
		// with the path campaign.userId changes one field. Both changes must survive, giving "B2
		// u3".
		GJaxbUpdateCampaign whole = new GJaxbUpdateCampaign();
		whole.setCampaign(getCampaign(b));
		whole.getCampaign().setName("B2");
		client.updateCampaign(whole);
		GJaxbUpdateCampaign set = new GJaxbUpdateCampaign();
		set.setCampaignId(b);
		set.getSet().add(new GJaxbUpdateCampaign.Set());
		set.getSet().getFirst().setName("campaign.userId");
		set.getSet().getFirst().setValue("u3");
		client.updateCampaign(set);
		assertEquals("B2 u3", getCampaign(b).getName() + " " + getCampaign(b).getUserId());

		GJaxbDeleteCampaign delete = new GJaxbDeleteCampaign();
		delete.setCampaignId(b);
		// Delete returns the removed campaign, so its last name B2 is checked. A second delete of
		// the same id must give a CampaignFault naming that id.
		assertEquals("B2", client.deleteCampaign(delete).getCampaign().getName());
		assertNull(getCampaign(b));
		CampaignFault fault = assertThrows(CampaignFault.class, () -> client.deleteCampaign(delete));
		assertEquals("No campaign found with campaignId=" + b, fault.getMessage());
	}

	@Test
	void solutionsAreStoredFoundUpdatedAndRemoved() throws Exception {
		String campaignId = createCampaign("solutions", "u", false);
		String s1 = addSolution(campaignId, "s1", true, 5, 1);
		addSolution(campaignId, "s2", false, 12, 3);
		addSolution(campaignId, "s3", true, 20, 2);

		// Each lookup uses a different key of the same campaign: id s1 gives s1, name s2 gives
		// signature sig-s2, and signature sig-s3 gives s3.
		GJaxbFindSolutionById byId = new GJaxbFindSolutionById();
		byId.setCampaignId(campaignId);
		byId.setCampaignSolutionId(s1);
		assertEquals("s1", client.findSolutionById(byId).getCampaignSolution().getName());
		GJaxbFindSolutionByName byName = new GJaxbFindSolutionByName();
		byName.setCampaignId(campaignId);
		byName.setName("s2");
		assertEquals("sig-s2", client.findSolutionByName(byName).getCampaignSolution().getSignature());
		GJaxbFindSolutionBySignature bySignature = new GJaxbFindSolutionBySignature();
		bySignature.setCampaignId(campaignId);
		bySignature.setSignature("sig-s3");
		assertEquals("s3", client.findSolutionBySignature(bySignature).getCampaignSolution().getName());
		// Only s2 was added with success false, so it is the only failure expected.
		GJaxbGetFailureSolutions failures = new GJaxbGetFailureSolutions();
		failures.setCampaignId(campaignId);
		assertEquals(List.of("s2"), client.getFailureSolutions(failures).getCampaignSolution().stream().map(GJaxbCampaignSolution::getName).toList());
		GJaxbGetSolutionsFromCampaign all = new GJaxbGetSolutionsFromCampaign();
		all.setCampaignId(campaignId);
		all.setWithResources(true);
		List<GJaxbCampaignSolution> solutions = client.getSolutionsFromCampaign(all).getCampaignSolution();
		assertEquals(3, solutions.size());
		// With resources the process to deploy comes back; without them it is left out, so
		// getSolutionToDeploy is null.
		assertNotNull(solutions.getFirst().getSolutionToDeploy());
		all.setWithResources(false);
		assertNull(client.getSolutionsFromCampaign(all).getCampaignSolution().getFirst().getSolutionToDeploy());

		GJaxbUpdateSolution update = new GJaxbUpdateSolution();
		update.setCampaignSolutionId(s1);
		update.getSet().add(new GJaxbUpdateSolution.Set());
		// The path campaignSolution.signature must change only the signature, which is read back
		// through the lookup by id.
		update.getSet().getFirst().setName("campaignSolution.signature");
		update.getSet().getFirst().setValue("changed");
		client.updateSolution(update);
		assertEquals("changed", client.findSolutionById(byId).getCampaignSolution().getSignature());

		GJaxbCountSolutions count = new GJaxbCountSolutions();
		count.setCampaignId(campaignId);
		assertEquals(3, client.countSolutions(count).getSolutionsNumber());
		GJaxbRemoveSolution remove = new GJaxbRemoveSolution();
		remove.setCampaignSolutionId(s1);
		// Removing returns the removed id. Afterwards the count falls from 3 to 2, and a lookup by
		// id gives a reply with no solution instead of a fault.
		assertEquals(s1, client.removeSolution(remove).getCampaignSolutionId());
		assertEquals(2, client.countSolutions(count).getSolutionsNumber());
		assertNull(client.findSolutionById(byId).getCampaignSolution());
	}

	@Test
	void solutionsAreQueriedByTheirMetrics() throws Exception {
		// Two campaigns hold the same three solutions, so queries must be scoped by campaign id.
		// Each must yield s2 and s3 (costs 12 and 20 are above 10), not four solutions.
		String campaignId = campaignWithSolutions();
		String other = campaignWithSolutions();
		GJaxbExpression costAbove10 = comparison("cost", GJaxbOperatorType.GT, 10);
		assertEquals(List.of("s2", "s3"), find(campaignId, costAbove10, 0, false));
		assertEquals(2, count(other, costAbove10));
		assertEquals(List.of("s2+resources", "s3+resources"), find(campaignId, costAbove10, 0, true));
		// A limit of 1 caps the two matches at one.
		assertEquals(1, find(campaignId, costAbove10, 1, false).size());
		// A null expression counts all three solutions, the failed s2 included.
		assertEquals(3, count(campaignId, null));
	}

	@Test
	void eachOperatorAndTheAndNarrowTheQuery() throws Exception {
		String campaignId = campaignWithSolutions();
		// Against costs 5, 12 and 20 with the bound 12: EQ keeps s2, GT keeps s3, GTE keeps s2 and
		// s3, LT keeps s1, and LTE keeps s1 and s2.
		assertEquals(List.of("s2"), find(campaignId, comparison("cost", GJaxbOperatorType.EQ, 12), 0, false));
		assertEquals(List.of("s3"), find(campaignId, comparison("cost", GJaxbOperatorType.GT, 12), 0, false));
		assertEquals(List.of("s2", "s3"), find(campaignId, comparison("cost", GJaxbOperatorType.GTE, 12), 0, false));
		assertEquals(List.of("s1"), find(campaignId, comparison("cost", GJaxbOperatorType.LT, 12), 0, false));
		assertEquals(List.of("s1", "s2"), find(campaignId, comparison("cost", GJaxbOperatorType.LTE, 12), 0, false));
		// the metric is matched by its name: the delay of s2 is 3, its cost is not
		assertEquals(List.of("s2"), find(campaignId, comparison("delay", GJaxbOperatorType.EQ, 3), 0, false));

		GJaxbExpression and = new GJaxbExpression();
		and.setAndExp(new GJaxbExpression.AndExp());
		and.getAndExp().setExpLeft(comparison("cost", GJaxbOperatorType.GT, 10));
		and.getAndExp().setExpRight(comparison("delay", GJaxbOperatorType.LT, 3));
		// cost > 10 keeps s2 and s3, and delay < 3 keeps s1 and s3. Both hold only for s3 (cost
		// 20, delay 2).
		assertEquals(List.of("s3"), find(campaignId, and, 0, false));
		assertEquals(1, count(campaignId, and));
	}

	@Test
	void anExpressionWithNeitherComparisonNorAndIsRefused() {
		// The campaign id is arbitrary here; the fault is expected from the shape of the empty
		// expression.
		CampaignFault fault = assertThrows(CampaignFault.class, () -> count("any", new GJaxbExpression()));
		assertEquals("Not implemented for now!!!", fault.getMessage());
	}

}
