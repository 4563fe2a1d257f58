// Stand-in for the platform's web-service publishing: publishes each implementation with the JAX-WS runtime's own
// HTTP server at http://host:port/name, host and port taken from the context.
package fr.belmerix.gind.commons.utils.ws;

import fr.belmerix.gind.commons.utils.net.IPUtil;

import jakarta.xml.ws.Endpoint;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class SPIWebServicePrimitives {

	public static final String strictStandAloneMode = "strictStandAloneMode";

	protected String host = null;

	protected int port = 0;

	protected Integer proxyPort = null;

	private final Map<String, Endpoint> endpoints = new LinkedHashMap<>();

	public SPIWebServicePrimitives() throws Exception {
	}

	public abstract void onInit(Map<String, Object> context);

	public void start(Map<String, Object> context, String mode) throws Exception {
		host = (String) context.get("host");
		port = Integer.parseInt(context.get("port").toString());
		onInit(context);
	}

	public static String createAddress(IPUtil.TRANSPORT_PROTOCOL protocol, String host, int port, Integer proxyPort, String name) {
		return protocol.name().toLowerCase() + "://" + host + ":" + port + "/" + name;
	}

	public void registerWSImplementation(String name, Object implementation) {
		String address = createAddress(IPUtil.TRANSPORT_PROTOCOL.HTTP, host, port, proxyPort, name);
		endpoints.put(address, Endpoint.publish(address, implementation));
	}

	public List<String> getAllAddresses() {
		return new ArrayList<>(endpoints.keySet());
	}

	public void stop() {
		endpoints.values().forEach(Endpoint::stop);
		endpoints.clear();
	}

}
