// Stand-in for the platform's XML marshaller, on the JAXB runtime.
package fr.belmerix.gind.marshaller.xml;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.Marshaller;

import java.io.StringWriter;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.stream.StreamSource;

public class XMLJAXBContext {

	private static final XMLJAXBContext INSTANCE = new XMLJAXBContext();

	private final Map<Class<?>, JAXBContext> contexts = new HashMap<>();

	public static XMLJAXBContext getInstance() {
		return INSTANCE;
	}

	protected JAXBContext newContext(Class<?> clazz) throws Exception {
		return JAXBContext.newInstance(clazz);
	}

	protected synchronized JAXBContext getContext(Class<?> clazz) throws Exception {
		JAXBContext context = contexts.get(clazz);
		if (context == null) {
			context = newContext(clazz);
			contexts.put(clazz, context);
		}
		return context;
	}

	protected Marshaller createMarshaller(Class<?> clazz) throws Exception {
		Marshaller marshaller = getContext(clazz).createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
		return marshaller;
	}

	public Object unmarshallDocument(URL url, Class<?> clazz) throws Exception {
		return getContext(clazz).createUnmarshaller().unmarshal(new StreamSource(url.toString()), clazz).getValue();
	}

	public String marshallAnyElement(Object element) throws Exception {
		StringWriter writer = new StringWriter();
		createMarshaller(element.getClass()).marshal(element, writer);
		return writer.toString();
	}

}
