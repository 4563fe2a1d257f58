/*
 * Static helpers that turn campaign-manager data objects into status events and shared event
 * types. Statuses map one-to-one by name, summary fields are copied only when non-null, and
 * scenario data is copied field by field into a new scenario status inside a scenario status
 * event.
 */
package fr.belmerix.gind.campaign.manager.server.util;

import fr.belmerix.gind.campaignManager.data.GJaxbScenario;
import fr.belmerix.gind.campaignManager.data.GJaxbStatusType;
import fr.belmerix.gind.eventcommonsdata.GJaxbCampaignStatus;
import fr.belmerix.gind.eventcommonsdata.GJaxbCampaignStatusType;
import fr.belmerix.gind.eventcommonsdata.GJaxbScenarioStatus;
import fr.belmerix.gind.eventcommonsdata.GJaxbSpecificAnalysis;
import fr.belmerix.gind.eventtype.GJaxbCampaignStatusEvent;
import fr.belmerix.gind.eventtype.GJaxbScenarioStatusEvent;

import javax.xml.datatype.XMLGregorianCalendar;

public class CampaignEventHelper {

	/**
	 * Each of the five campaign statuses maps to the event status of the same name; null or any
	 * other value returns null.
	 */
	public static GJaxbCampaignStatusType convertStatusType(GJaxbStatusType status) {
		if (GJaxbStatusType.ENDED.equals(status)) {
			return GJaxbCampaignStatusType.ENDED;
		} else if (GJaxbStatusType.INITIALIZED.equals(status)) {
			return GJaxbCampaignStatusType.INITIALIZED;
		} else if (GJaxbStatusType.PAUSED.equals(status)) {
			return GJaxbCampaignStatusType.PAUSED;
		} else if (GJaxbStatusType.RUNNING.equals(status)) {
			return GJaxbCampaignStatusType.RUNNING;
		} else if (GJaxbStatusType.STOPPED.equals(status)) {
			return GJaxbCampaignStatusType.STOPPED;
		}
		return null;
	}

	/**
	 * A null argument leaves the matching field unset, so callers pass only the values they know,
	 * for example just endedAt and the counts when a campaign ends.
	 */
	public static GJaxbCampaignStatus.FirstInformation createCampaignFirstInformation(XMLGregorianCalendar createdAt, XMLGregorianCalendar startedAt, XMLGregorianCalendar endedAt,
			Integer numberOfScenario, Integer numberOfScenarioAchieved, Integer numberOfSuccessfulScenario, Integer numberOfFailureScenario) {
		GJaxbCampaignStatus.FirstInformation info = new GJaxbCampaignStatus.FirstInformation();
		if (startedAt != null) {
			info.setStartedAt(startedAt);
		}
		if (endedAt != null) {
			info.setEndedAt(endedAt);
		}
		if (numberOfScenario != null) {
			info.setNumberOfScenario(numberOfScenario);
		}
		if (numberOfScenarioAchieved != null) {
			info.setNumberOfScenarioAchieved(numberOfScenarioAchieved);
		}
		if (numberOfSuccessfulScenario != null) {
			info.setNumberOfSuccessfulScenario(numberOfSuccessfulScenario);
		}
		if (numberOfFailureScenario != null) {
			info.setNumberOfFailureScenario(numberOfFailureScenario);
		}
		return info;
	}

	/**
	 * Builds a fresh status holding the id and type as given; info is attached only when it is
	 * non-null.
	 */
	public static GJaxbCampaignStatusEvent createCampaignStatusEvent(String campaignId, GJaxbCampaignStatusType type, GJaxbCampaignStatus.FirstInformation info) {
		GJaxbCampaignStatusEvent event = new GJaxbCampaignStatusEvent();
		event.setCampaignStatus(new GJaxbCampaignStatus());
		event.getCampaignStatus().setId(campaignId);
		event.getCampaignStatus().setStatus(type);
		if (info != null) {
			event.getCampaignStatus().setFirstInformation(info);
		}
		return event;
	}

	/**
	 * The scenario must be non-null. Fields are copied one by one, and the granularity field
	 * receives the scenario's sample name.
	 */
	public static GJaxbScenarioStatusEvent createScenarioStatusEvent(GJaxbScenario scenario) {
		GJaxbScenarioStatusEvent event = new GJaxbScenarioStatusEvent();
		event.setScenarioStatus(new GJaxbScenarioStatus());
		event.getScenarioStatus().setId(scenario.getId());
		event.getScenarioStatus().setCampaignId(scenario.getCampaignId());
		event.getScenarioStatus().setCorrectivesStrategiesActivated(scenario.getCorrectivesStrategiesActivated());
		event.getScenarioStatus().setEndAt(scenario.getEndAt());
		event.getScenarioStatus().setErrorMessage(scenario.getErrorMessage());
		event.getScenarioStatus().setErrorStackTrace(scenario.getErrorStackTrace());
		event.getScenarioStatus().setGranularity(scenario.getSampleName());
		event.getScenarioStatus().setImpedanceStrategySelected(scenario.getImpedanceStrategySelected());
		event.getScenarioStatus().setLastExecutionResultSuccess(scenario.isLastExecutionResultSuccess());
		event.getScenarioStatus().setName(scenario.getName());
		event.getScenarioStatus().setPreventivesStrategiesActivated(scenario.getPreventivesStrategiesActivated());
		event.getScenarioStatus().setRetry(scenario.isRetry());
		event.getScenarioStatus().setRisksActivated(scenario.getRisksActivated());
		// The analysis is rebuilt as the event type: the strategy is copied and every JSON result
		// is appended to the new object's list.
		if (scenario.getSpecificAnalysis() != null) {
			event.getScenarioStatus().setSpecificAnalysis(new GJaxbSpecificAnalysis());
			event.getScenarioStatus().getSpecificAnalysis().setStrategyUsed(scenario.getSpecificAnalysis().getStrategyUsed());
			event.getScenarioStatus().getSpecificAnalysis().getJsonResult().addAll(scenario.getSpecificAnalysis().getJsonResult());
		}
		event.getScenarioStatus().setStartAt(scenario.getStartAt());
		event.getScenarioStatus().setSuccess(scenario.isSuccess());
		event.getScenarioStatus().setTime(scenario.getTime());
		return event;
	}

	/**
	 * Standalone form of the same conversion: a null input gives null, and a null strategy or
	 * result list is skipped, leaving the new object's defaults in place.
	 */
	public static fr.belmerix.gind.eventcommonsdata.GJaxbSpecificAnalysis convertSpecificAnalysis(fr.belmerix.gind.campaignManager.data.GJaxbSpecificAnalysis specificAnalysis) {
		if (specificAnalysis == null) {
			return null;
		}
		fr.belmerix.gind.eventcommonsdata.GJaxbSpecificAnalysis res = new fr.belmerix.gind.eventcommonsdata.GJaxbSpecificAnalysis();
		if (specificAnalysis.getStrategyUsed() != null) {
			res.setStrategyUsed(specificAnalysis.getStrategyUsed());
		}
		if (specificAnalysis.getJsonResult() != null) {
			res.getJsonResult().addAll(specificAnalysis.getJsonResult());
		}
		return res;
	}

}
