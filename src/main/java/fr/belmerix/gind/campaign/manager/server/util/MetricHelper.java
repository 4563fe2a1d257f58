/*
 * Scans the list in order and returns the first indicator whose name equals the given name, or
 * null if none does. The name must not be null.
 */
package fr.belmerix.gind.campaign.manager.server.util;

import fr.belmerix.gind.models.process.simulation.results.GJaxbIndicator;

import java.util.List;

public class MetricHelper {

	public static GJaxbIndicator findMetric(String name, List<GJaxbIndicator> params) {
		for (GJaxbIndicator p : params) {
			if (name.equals(p.getName())) {
				return p;

			}
		}
		return null;
	}

}
