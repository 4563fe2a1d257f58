/*
 * Looks up an impedance or a statistic impedance by exact name in a list, returning the first
 * match or null.
 */
package fr.belmerix.gind.campaign.manager.server.util;

import fr.belmerix.gind.campaignManager.data.GJaxbImpedance;
import fr.belmerix.gind.campaignManager.data.GJaxbStatistic;

import java.util.List;

public class ImpedanceHelper {

	/**
	 * Linear scan in list order. The name must be non-null; elements whose name is null never
	 * match.
	 */
	public static GJaxbImpedance findImpedance(String name, List<GJaxbImpedance> params) {
		for (GJaxbImpedance p : params) {
			if (name.equals(p.getName())) {
				return p;
			}
		}
		return null;
	}
	
	/**
	 * Same scan and null rules as findImpedance, applied to statistic impedances.
	 */
	public static GJaxbStatistic.StatisticImpedance findStatisticImpedance(String name, List<GJaxbStatistic.StatisticImpedance> params) {
		for (GJaxbStatistic.StatisticImpedance p : params) {
			if (name.equals(p.getName())) {
				return p;
			}
		}
		return null;
	}

}
