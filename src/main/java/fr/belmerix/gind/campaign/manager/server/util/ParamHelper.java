/*
 * Finds the first parameter whose name equals the given one, or returns null if none matches.
 */
package fr.belmerix.gind.campaign.manager.server.util;

import fr.belmerix.gind.campaignManager.GJaxbParam;

import java.util.List;

public class ParamHelper {

	public static GJaxbParam findParam(String name, List<GJaxbParam> params) {
		for (GJaxbParam p : params) {
			if (name.equals(p.getName())) {
				return p;
			}
		}
		return null;
	}

}
