/*
 * Runs the scenarios of campaigns. Each campaign gets a queue of deployer/request pairs, filled
 * through addDocumentInQueue, and runScenarioInQueue drains that queue on a single-thread
 * executor. Subclasses supply loadScenario, which fills the queue and reports in a future how many
 * entries it added, and also runScenario and a websocket notifier. Requests for a new endpoint
 * address start asynchronously, while later requests for that address wait on the first one; after
 * each run, runSc stores the scenario, updates counters and per-impedance statistics, and sends
 * notifications. Pause, resume and stop work through the campaign status together with
 * wait/notifyAll on the campaign object itself.
 */
package fr.belmerix.gind.campaign.manager.server;

import fr.belmerix.gind.campaign.manager.server.util.CampaignEventHelper;
import fr.belmerix.gind.campaign.manager.server.util.ImpedanceHelper;
import fr.belmerix.gind.campaignManager.data.GJaxbCampaign;
import fr.belmerix.gind.campaignManager.data.GJaxbExperimentalPlan.SelectedImpedances;
import fr.belmerix.gind.campaignManager.data.GJaxbImpedance;
import fr.belmerix.gind.campaignManager.data.GJaxbNumericValue;
import fr.belmerix.gind.campaignManager.data.GJaxbScenario;
import fr.belmerix.gind.campaignManager.data.GJaxbStatistic;
import fr.belmerix.gind.campaignManager.data.GJaxbStatistic.StatisticImpedance;
import fr.belmerix.gind.campaignManager.data.GJaxbStatusType;
import fr.belmerix.gind.commons.utils.xml.DatatypeFactoryHelper;
import fr.belmerix.gind.impedances.GJaxbImpedanceType;
import fr.belmerix.gind.impedances.plugin.AbstractImpedancePlugin;
import fr.belmerix.gind.impedances.plugin.ImpedancesPluginManager;
import fr.gind.emac.defaultprocess.data.GJaxbRunSync;

import java.util.AbstractMap.SimpleEntry;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractCampaignRunner {

	private static final Logger LOG = LoggerFactory.getLogger(AbstractCampaignRunner.class.getName());

	/** Maintains associations between campaigns Id and queue **/
	protected Map<String, LinkedBlockingQueue<Entry<CampaignProcessDeployer, GJaxbRunSync>>> queueByCampaignId = Collections.synchronizedMap(new HashMap<String, LinkedBlockingQueue<Entry<CampaignProcessDeployer, GJaxbRunSync>>>());

	/** Maintains associations between campaigns Id and campaigns **/
	protected Map<String, GJaxbCampaign> campaignByCampaignId = Collections.synchronizedMap(new HashMap<String, GJaxbCampaign>());

	/** Maintains associations between campaigns Id and referenceds process; Each per SpecificTag**/
	protected Map<String, Map<String, CampaignProcessDeployer>> processBySpecificTagByCampaignId = Collections.synchronizedMap(new HashMap<String, Map<String, CampaignProcessDeployer>>());

	/** Manages impedances **/
	protected ImpedancesPluginManager impedanceManager = null;

	/** SuperParent **/
	protected CampaignManagerImpl campaignManager = null;

	/**
	 * The plugin manager built here is what updateStatistic uses to find the impedance plugin for
	 * each selected impedance name.
	 */
	public AbstractCampaignRunner() throws Exception {
		this.impedanceManager = new ImpedancesPluginManager();
	}

	public abstract String getName();

	public Map<String, GJaxbCampaign> getCampaignByCampaignId() {
		return campaignByCampaignId;
	}

	public void setCampaignManager(CampaignManagerImpl campaignManager) {
		this.campaignManager = campaignManager;
	}

	public CampaignManagerImpl getCampaignManager() {
		return campaignManager;
	}

	/**
	 * Allows to add a process by specific tag on a campaign
	 * 
	 * @param campaignId
	 * @param specificTag
	 * @param deployment
	 */
	public void addProcessBySpecificTag(String campaignId, String specificTag, CampaignProcessDeployer deployment) {
		// The inner map is created on first use for a campaign; a later call with the same tag
		// replaces the earlier deployer.
		if (this.processBySpecificTagByCampaignId.get(campaignId) == null) {
			this.processBySpecificTagByCampaignId.put(campaignId, new HashMap<String, CampaignProcessDeployer>());
		}
		this.processBySpecificTagByCampaignId.get(campaignId).put(specificTag, deployment);
	}

	/**
	 * Allows to obtain referenced process by specific tag
	 * 
	 * @return
	 */
	public Map<String, Map<String, CampaignProcessDeployer>> getProcessBySpecificTagByCampaignId() {
		return this.processBySpecificTagByCampaignId;
	}

	/**
	 * Allows to obtain process corresponding to a specificTag on a campaign
	 * 
	 * @param campaignId
	 * @param specificTag
	 * @return
	 */
	public CampaignProcessDeployer getProcessBySpecificTagOnCampaign(String campaignId, String specificTag) {
		// Null is returned both when the campaign has no tag map and when the tag is absent from
		// it.
		if (this.processBySpecificTagByCampaignId.get(campaignId) != null) {
			return this.processBySpecificTagByCampaignId.get(campaignId).get(specificTag);
		}
		return null;
	}

	/**
	 * Allows to start a campaign
	 * 
	 * @param campaign
	 * @param restartOnFailure
	 * @throws Exception
	 */
	public void start(GJaxbCampaign campaign, boolean restartOnFailure) throws Exception {

		// Resume path: a paused campaign started without restartOnFailure is only set back to
		// RUNNING, and its waiters are woken, so the existing draining thread and any runSc
		// blocked in campaign.wait() carry on; no new loader or thread is started.
		if (campaign.getStatus().equals(GJaxbStatusType.PAUSED) && !restartOnFailure) {
			campaign.setStatus(GJaxbStatusType.RUNNING);
			synchronized (campaign) {
				campaign.notifyAll();
			}
		} else {
			// Registering replaces any campaign object previously stored under the same id, so the
			// draining thread and runSc see this instance.
			this.campaignByCampaignId.put(campaign.getId(), campaign);

			LinkedBlockingQueue<Entry<CampaignProcessDeployer, GJaxbRunSync>> queue = this.queueByCampaignId.get(campaign.getId());
			// The queue is null on a first start and after stop, which stores null for the
			// campaign; only then are the counters reset.
			if (queue == null) {
				queue = new LinkedBlockingQueue<>();
				this.queueByCampaignId.put(campaign.getId(), queue);
				campaign.setStatus(GJaxbStatusType.INITIALIZED);
				campaign.setNumberOfScenarioAchieved(0);
				campaign.setNumberOfScenario(null);
			}

			campaign.setStatus(GJaxbStatusType.RUNNING);

			Future<EvaluatorResult> scenariosFutur = null;

			// Scenarios are loaded only when no scenario count is known and nothing is queued.
			// Otherwise a completed result is built from the queue: with 5 entries queued and
			// numberOfScenario 8, scenarioAddedInQueue is 5 and numberOfScenario is 8.
			if ((campaign.getNumberOfScenario() == null || campaign.getNumberOfScenario() == 0) && queue.isEmpty()) {
				scenariosFutur = loadScenario(campaign, restartOnFailure);
			} else {
				EvaluatorResult queued = new EvaluatorResult();
				queued.setScenarioAddedInQueue(queue.size());
				queued.setNumberOfScenario(campaign.getNumberOfScenario() != null ? campaign.getNumberOfScenario() : queue.size());
				scenariosFutur = CompletableFuture.completedFuture(queued);
			}

			// This returns at once; the queue is drained on another thread.
			this.runScenarioInQueue(campaign.getId(), scenariosFutur);
		}

	}

	/**
	 * The campaign must already be registered by start. The status is set to STOPPED before
	 * notifyAll, so woken waiters see STOPPED, and storing a null queue makes the next start build
	 * a fresh queue and reset the counters.
	 */
	public void stop(String campaignId) throws Exception {
		this.campaignByCampaignId.get(campaignId).setStatus(GJaxbStatusType.STOPPED);
		synchronized (this.campaignByCampaignId.get(campaignId)) {
			this.campaignByCampaignId.get(campaignId).notifyAll();
		}
		this.campaignManager.updateCampaign(this.campaignByCampaignId.get(campaignId));
		this.queueByCampaignId.put(campaignId, null);
	}

	/**
	 * Only the status flag changes; the draining loop and runSc check it before their next step,
	 * and scenarios already running are not interrupted.
	 */
	public void pause(String campaignId) throws Exception {
		this.campaignByCampaignId.get(campaignId).setStatus(GJaxbStatusType.PAUSED);
		this.campaignManager.updateCampaign(this.campaignByCampaignId.get(campaignId));
	}

	public GJaxbStatusType getStatusType(String campaignId) throws Exception {
		GJaxbCampaign campaign = this.campaignByCampaignId.get(campaignId);
		if (campaign != null) {
			return campaign.getStatus();
		}
		return null;
	}

	/**
	 * The returned future must resolve to an EvaluatorResult whose scenarioAddedInQueue equals the
	 * number of entries the loader offers to the queue, because the draining loop ends after
	 * scheduling exactly that many.
	 */
	public abstract Future<EvaluatorResult> loadScenario(GJaxbCampaign campaign, boolean restartOnFailure) throws Exception;

	public abstract GJaxbScenario runScenario(GJaxbCampaign campaign, CampaignProcessDeployer process, GJaxbRunSync request) throws Exception;

	public abstract void webSocketNotificationCampaign(GJaxbCampaign campaign, GJaxbScenario scenario, boolean notifyCampaignStatus, boolean notifyScenarioStatus) throws Exception;

	/**
	 * The queue must already exist, which start ensures; offer on this unbounded queue does not
	 * reject entries.
	 */
	public void addDocumentInQueue(String campaignId, CampaignProcessDeployer deployer, GJaxbRunSync request) {
		LinkedBlockingQueue<Entry<CampaignProcessDeployer, GJaxbRunSync>> queue = this.queueByCampaignId.get(campaignId);

		LOG.debug("Add scenario un queue");
		queue.offer(new SimpleEntry<CampaignProcessDeployer, GJaxbRunSync>(deployer, request));
	}

	public void runScenarioInQueue(String campaignId, Future<EvaluatorResult> scenariosFutur) {
		// Each call creates its own single-thread executor to run the loop below.
		ExecutorService service = Executors.newSingleThreadExecutor();

		service.execute(new Runnable() {
			@Override
			public void run() {
				try {
					LinkedBlockingQueue<Entry<CampaignProcessDeployer, GJaxbRunSync>> queue = queueByCampaignId.get(campaignId);
					GJaxbCampaign campaign = campaignByCampaignId.get(campaignId);

					// startedAt is kept across restarts and set only the first time.
					if (campaign.getStartedAt() == null) {
						campaign.setStartedAt(DatatypeFactoryHelper.getInstance().getDatatypeFactory().newXMLGregorianCalendar((GregorianCalendar) GregorianCalendar.getInstance()));
					}

					// cptStart counts the requests scheduled by this thread, while cptEnd counts
					// finished runs and is incremented from pool threads, hence the AtomicLong.
					// Starting scenariosAddInqueue at -1 keeps the loop running until the future
					// has reported its count.
					int cptStart = 0;
					AtomicLong cptEnd = new AtomicLong(0);
					EvaluatorResult evaluatorResult = null;
					int scenariosAddInqueue = -1;

					// Map pour stocker l'event Completable le plus a jour
					Map<String, CompletableFuture<Void>> futuresCampaign = Collections.synchronizedMap(new HashMap<String, CompletableFuture<Void>>());

					// Loops until the scheduled count equals the count reported by the loader; for
					// example, a reported 3 ends the loop right after the third request is
					// scheduled. The 500 ms poll timeout lets each pass recheck the future, pause
					// and stop.
					while (cptStart != scenariosAddInqueue) {
						try {
							// isDone is checked before get so that get never blocks, and entries
							// already offered are drained while loading is still in progress.
							if (scenariosFutur.isDone()) {
								evaluatorResult = scenariosFutur.get();
								scenariosAddInqueue = evaluatorResult.getScenarioAddedInQueue();
							}
							if (scenariosFutur.isCancelled()) {
								throw new Exception("Scenario evaluation cancelled!!!");
							}

							// The draining thread blocks here until start or stop calls notifyAll
							// on the campaign.
							if (campaign.getStatus().equals(GJaxbStatusType.PAUSED)) {
								synchronized (campaign) {
									campaign.wait();
								}
							}
							// On stop, pending entries are dropped and each stored future is
							// forced into an exceptional state; a run already in progress is not
							// interrupted by this.
							if (campaign.getStatus().equals(GJaxbStatusType.STOPPED)) {
								queue.clear();
								futuresCampaign.values().stream().forEach(cf -> {
									cf.obtrudeException(new Exception("Campaign stopped !!!"));
									LOG.trace("CompetableFutur '" + cf + "' : isDone = " + cf.isDone() + " - isCancel " + cf.isCancelled() + " - isError: " + cf.isCompletedExceptionally() + " - descendant = " + cf.getNumberOfDependents());

								});
								break;
							}

							// TODO: faut t'il utiliser la
							// numberOfScenarioAchieved???
							LOG.debug("cpt: " + cptStart + " - numberOfScenario: " + scenariosAddInqueue);
							LOG.debug("queue empty: " + queue.isEmpty() + " - scenariosFutur.isDone(): " + scenariosFutur.isDone());
							LOG.debug("take scenario: queue -> " + queue.size());

							// TODO: augmenter la valeur du timeout de queue
							// poll pour voir
							Entry<CampaignProcessDeployer, GJaxbRunSync> request = queue.poll(500, TimeUnit.MILLISECONDS);

							// A null request means the 500 ms poll timed out, and the loop simply
							// goes round again.
							if (request != null) {
								// The first request for an endpoint starts on the common pool.
								// Every later request for the same endpoint is attached with
								// thenRun to that first future, so it starts only after the first
								// run has finished.
								if (futuresCampaign.get(request.getKey().getDeployResult().getEndpointAddress()) == null) {
									++cptStart;
									futuresCampaign.put(request.getKey().getDeployResult().getEndpointAddress(), CompletableFuture.runAsync(() -> {
										runSc(campaign, request);
										LOG.trace("1 - Future ended");
										cptEnd.getAndIncrement();
										LOG.trace("1 - Future ended: " + cptEnd);
									}));
								} else {
									++cptStart;
									futuresCampaign.get(request.getKey().getDeployResult().getEndpointAddress()).thenRun(() -> {
										runSc(campaign, request);
										LOG.trace("2 - Future ended ");
										cptEnd.getAndIncrement();
										LOG.trace("2 - Future ended: " + cptEnd);
									});
								}
							}
						} catch (Throwable e) {
							e.printStackTrace();
							LOG.error(e.getMessage(), e);
						}
					}
					if (!campaign.getStatus().equals(GJaxbStatusType.STOPPED)) {

						try {
							LOG.debug("All tasks ended. cptStart: " + cptStart + " - cptEnd: " + cptEnd);
							// Waits in 300 ms steps until every scheduled run has counted itself
							// finished; because runSc catches its own errors, failed runs still
							// increment cptEnd. A stop during this wait cancels the stored futures
							// and leaves the loop.
							while (cptStart != cptEnd.get()) {
								Thread.sleep(300);

								LOG.debug("All tasks ended. cptStart: " + cptStart + " - cptEnd: " + cptEnd);
								futuresCampaign.values().stream().forEach(cf -> LOG.debug("CompetableFutur '" + cf + "' : isDone = " + cf.isDone() + " - isCancel " + cf.isCancelled() + " - isError: " + cf.isCompletedExceptionally() + " - descendant = " + cf.getNumberOfDependents()));
								LOG.debug("campaign status: " + campaign.getStatus());
								if (campaign.getStatus().equals(GJaxbStatusType.STOPPED)) {
									futuresCampaign.values().stream().forEach(cf -> {
										if (cf.cancel(true)) {
											LOG.debug("STOP: CompetableFutur '" + cf + "' : isDone = " + cf.isDone() + " - isCancel " + cf.isCancelled() + " - isError: " + cf.isCompletedExceptionally() + " - descendant = " + cf.getNumberOfDependents());
										}
									});
									break;
								}
							}

							if (!campaign.getStatus().equals(GJaxbStatusType.STOPPED)) {

								// This value is only logged; the end check below uses the
								// campaign's own counter.
								long numberOfScenarioAchieved = cptEnd.get();

								LOG.debug("number of scenario achieved: " + numberOfScenarioAchieved);

								// The expected count is compared with numberOfScenarioAchieved,
								// which updateStatistic raises only for non-retry scenarios. On a
								// match, time is the elapsed milliseconds: a start at 1000 ms and
								// an end at 6250 ms gives 5250.
								if (evaluatorResult.getNumberOfScenario() == campaign.getNumberOfScenarioAchieved()) {
									campaign.setStatus(GJaxbStatusType.ENDED);
									campaign.setEndedAt(DatatypeFactoryHelper.getInstance().getDatatypeFactory().newXMLGregorianCalendar((GregorianCalendar) GregorianCalendar.getInstance()));
									campaign.setTime(campaign.getEndedAt().toGregorianCalendar().getTimeInMillis() - campaign.getStartedAt().toGregorianCalendar().getTimeInMillis());
									campaignManager.updateCampaign(campaign);
								} else {
									// On a mismatch the campaign is stopped and persisted, and the
									// exception thrown here is caught and logged just below.
									stop(campaign.getId());
									throw new Exception("Error: number of scenarios achieved is not equal to number of scenario found: " + evaluatorResult.getNumberOfScenario() + " != " + campaign.getNumberOfScenarioAchieved());
								}

							} else {
								LOG.warn("Campaign has been stopped. ");
							}
						} catch (Throwable e) {
							e.printStackTrace();
							LOG.error(e.getMessage(), e);
						}
					} else {
						LOG.warn("Campaign has been stopped. ");
					}
				} catch (Throwable e) {
					e.printStackTrace();
					LOG.error(e.getMessage(), e);
				}
			}
		});
	}

	/**
	 * Runs one queued request. It waits first if the campaign is paused and skips the run if the
	 * campaign is stopped. Because it catches every Throwable, the callers in runScenarioInQueue
	 * always go on to increment cptEnd.
	 */
	private void runSc(GJaxbCampaign campaign, Entry<CampaignProcessDeployer, GJaxbRunSync> req) {
		try {
			if (campaign.getStatus().equals(GJaxbStatusType.PAUSED)) {
				synchronized (campaign) {
					LOG.debug("future paused");
					campaign.wait();
					LOG.debug("future restart");
				}
			}
			if (!campaign.getStatus().equals(GJaxbStatusType.STOPPED)) {
				long start = System.currentTimeMillis();
				GJaxbScenario scenario = runScenario(campaign, req.getKey(), req.getValue());
				long end = System.currentTimeMillis();
				long time = end - start;
				// Storing, statistics and the campaign update happen under the scenario's lock; if
				// updateStatistic throws, the campaign update and both notifications are skipped
				// and the error is logged below.
				synchronized (scenario) {
					LOG.debug("****** scenario execution ended: Time : " + time + " - Type: " + campaign.getExperimentalPlan().getType());

					scenario.setUserData("analyzeEnded", true);
					this.campaignManager.addScenario(scenario);
					LOG.info("Store scenario : " + scenario.getId());
					updateStatistic(campaign, scenario);
					LOG.info("Scenario stored : " + scenario.getId());
					// Mise a jour du champ Statistic à chaque execution d'un
					// scenario
					this.campaignManager.updateCampaign(campaign);
				}
				long endUp = System.currentTimeMillis();
				long timeUp = endUp - start;
				LOG.debug("****** scenario execution ended (+update): Time : " + timeUp + " - Type: " + campaign.getExperimentalPlan().getType());
				soapNotificationCampaign(campaign, scenario);
				webSocketNotificationCampaign(campaign, scenario, true, true);
				long endWs = System.currentTimeMillis();
				long timeWs = endWs - start;
				LOG.debug("****** scenario execution ended (+websocket): Time : " + timeWs + " - Type: " + campaign.getExperimentalPlan().getType());
			}
		} catch (Throwable e) {
			e.printStackTrace();
			LOG.error("Scenario Failed:" + e.getMessage(), e);
		}
	}

	/**
	 * Synchronized on the runner, so concurrent runSc calls update the counters one at a time. A
	 * retry that turns a failure into a success moves one count from failure to success without
	 * raising the achieved count. For example, a first run that fails gives 0 successes and 1
	 * failure; its successful retry, with lastExecutionResultSuccess false, gives 1 and 0.
	 */
	public synchronized void updateStatistic(GJaxbCampaign campaign, GJaxbScenario scenario) throws Exception {
		if (!scenario.isRetry()) {
			campaign.setNumberOfScenarioAchieved(campaign.getNumberOfScenarioAchieved() + 1);
		}
		if (campaign.getNumberOfSuccessfulScenario() == null) {
			campaign.setNumberOfSuccessfulScenario(0);
		}
		if (campaign.getNumberOfFailureScenario() == null) {
			campaign.setNumberOfFailureScenario(0);
		}
		if (!scenario.isRetry()) {
			if (scenario.isSuccess()) {
				campaign.setNumberOfSuccessfulScenario(campaign.getNumberOfSuccessfulScenario() + 1);
			} else {
				campaign.setNumberOfFailureScenario(campaign.getNumberOfFailureScenario() + 1);
			}
		} else {
			if (scenario.isSuccess() && !scenario.isLastExecutionResultSuccess()) {
				campaign.setNumberOfSuccessfulScenario(campaign.getNumberOfSuccessfulScenario() + 1);
				campaign.setNumberOfFailureScenario(campaign.getNumberOfFailureScenario() - 1);
			}
		}

		// Statistics are recorded only for scenarios that count as a new success: a successful
		// first run, or a successful retry after a failed one.
		if ((scenario.isSuccess() && !scenario.isRetry()) || (scenario.isSuccess() && scenario.isRetry() && !scenario.isLastExecutionResultSuccess())) {
			if (campaign.getStatistic() == null) {
				campaign.setStatistic(new GJaxbStatistic());
			}

			for (SelectedImpedances mt : campaign.getExperimentalPlan().getSelectedImpedances()) {
				// A missing plugin, a missing impedance or a null value throws, which aborts the
				// update for the remaining impedances.
				AbstractImpedancePlugin imp = (AbstractImpedancePlugin) this.impedanceManager.getMetaImpedances().get(mt.getName());
				if (imp == null) {
					throw new Exception("Impossible to find impedance plugin corresponding to : " + mt.getName());
				}
				GJaxbImpedance metric = ImpedanceHelper.findImpedance(mt.getName(), scenario.getImpedance());
				if (metric == null) {
					throw new Exception("Impossible to find impedance value corresponding to : " + mt.getName());
				}
				if (metric.getValue() == null) {
					throw new Exception("No impedance value corresponding for : " + mt.getName() + " scenario " + scenario.getName() + "  campaign " + scenario.getCampaignId());
				}

				StatisticImpedance numMetric = null;

				// The find-or-create runs under the list's lock, so only one entry is added for
				// each impedance name.
				synchronized (campaign.getStatistic().getStatisticImpedance()) {
					numMetric = ImpedanceHelper.findStatisticImpedance(mt.getName(), campaign.getStatistic().getStatisticImpedance());
					if (numMetric == null) {
						numMetric = new StatisticImpedance();
						numMetric.setName(mt.getName());
						numMetric.setMin(new GJaxbNumericValue());
						numMetric.setMax(new GJaxbNumericValue());
						numMetric.setAverage(new GJaxbNumericValue());
						// A new entry is seeded with the first value as both min and max and with
						// an Average of 0.0, and the block below then adds the value. For INTEGER
						// values 7 and then 3, min is 3, max is 7 and Average goes 7.0 then 10.0.
						if (GJaxbImpedanceType.INTEGER.equals(imp.getMetaImpedanceModel().getType())) {
							numMetric.getMin().setValueInt(metric.getValue().getValueInt());
							numMetric.getMax().setValueInt(metric.getValue().getValueInt());
							numMetric.getAverage().setValueDouble(0.0);
						} else if (GJaxbImpedanceType.DOUBLE.equals(imp.getMetaImpedanceModel().getType())) {
							numMetric.getMin().setValueDouble(metric.getValue().getValueDouble());
							numMetric.getMax().setValueDouble(metric.getValue().getValueDouble());
							numMetric.getAverage().setValueDouble(0.0);
						}

						campaign.getStatistic().getStatisticImpedance().add(numMetric);
					}
				}
				synchronized (numMetric) {
					// Values of any other type, and null values, leave the entry unchanged.
					if (GJaxbImpedanceType.INTEGER.equals(imp.getMetaImpedanceModel().getType()) && metric.getValue().getValueInt() != null) {
						if (metric.getValue().getValueInt() < numMetric.getMin().getValueInt()) {
							numMetric.getMin().setValueInt(metric.getValue().getValueInt());
						}
						if (metric.getValue().getValueInt() > numMetric.getMax().getValueInt()) {
							numMetric.getMax().setValueInt(metric.getValue().getValueInt());
						}
						numMetric.getAverage().setValueDouble(numMetric.getAverage().getValueDouble() + metric.getValue().getValueInt());
					} else if (GJaxbImpedanceType.DOUBLE.equals(imp.getMetaImpedanceModel().getType()) && metric.getValue().getValueDouble() != null) {
						if (metric.getValue().getValueDouble() < numMetric.getMin().getValueDouble()) {
							numMetric.getMin().setValueDouble(metric.getValue().getValueDouble());
						}
						if (metric.getValue().getValueDouble() > numMetric.getMax().getValueDouble()) {
							numMetric.getMax().setValueDouble(metric.getValue().getValueDouble());
						}
						numMetric.getAverage().setValueDouble(numMetric.getAverage().getValueDouble() + metric.getValue().getValueDouble());
					}

				}
			}
		}

	}

	/**
	 * Publishes the campaign status with its counters on the campaign topic, and the scenario
	 * status on the scenario topic.
	 */
	private void soapNotificationCampaign(GJaxbCampaign campaign, GJaxbScenario scenario) {
		this.campaignManager.notifyOnCampaignStatusTopic(CampaignEventHelper.createCampaignStatusEvent(campaign.getId(), CampaignEventHelper.convertStatusType(campaign.getStatus()), CampaignEventHelper.createCampaignFirstInformation(campaign.getCreatedAt(), campaign.getStartedAt(), campaign.getEndedAt(), campaign.getNumberOfScenario(), campaign.getNumberOfScenarioAchieved(), campaign.getNumberOfSuccessfulScenario(), campaign.getNumberOfFailureScenario())));
		this.campaignManager.notifyOnScenarioStatusTopic(CampaignEventHelper.createScenarioStatusEvent(scenario));
	}

	/**
	 * Once the mapping is removed, the next start creates a new queue and resets the counters.
	 */
	public void clearQueue(String campaignId) {
		this.queueByCampaignId.remove(campaignId);
	}

	public void deleteCampaign(String campaignId) {
		this.queueByCampaignId.remove(campaignId);
		this.campaignByCampaignId.remove(campaignId);
		this.processBySpecificTagByCampaignId.remove(campaignId);
	}

	/**
	 * Carries the loader's results: how many entries it offered to the queue, which ends the
	 * draining loop, and how many scenarios the campaign should achieve, which is checked when it
	 * ends.
	 */
	public class EvaluatorResult {
		public int scenarioAddedInQueue = 0;
		public int numberOfScenario = 0;

		public int getScenarioAddedInQueue() {
			return scenarioAddedInQueue;
		}

		public void setScenarioAddedInQueue(int scenarioAddedInQueue) {
			this.scenarioAddedInQueue = scenarioAddedInQueue;
		}

		public int getNumberOfScenario() {
			return numberOfScenario;
		}

		public void setNumberOfScenario(int numberOfScenario) {
			this.numberOfScenario = numberOfScenario;
		}
	}
}
