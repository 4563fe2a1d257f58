// Stand-in for the platform's commons: the transport protocols of the published addresses.
package fr.belmerix.gind.commons.utils.net;

public class IPUtil {

	public enum TRANSPORT_PROTOCOL {
		HTTP
	}

}
