// Stand-in for the platform's JSON marshaller, on MOXy's JSON binding: an element gives {"name": {...}} and back.
package fr.belmerix.gind.marshaller.json;

import fr.belmerix.gind.marshaller.xml.XMLJAXBContext;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.Marshaller;
import jakarta.xml.bind.Unmarshaller;

import java.io.StringReader;

import javax.xml.transform.stream.StreamSource;

import org.eclipse.persistence.jaxb.JAXBContextFactory;
import org.eclipse.persistence.jaxb.MarshallerProperties;
import org.eclipse.persistence.jaxb.UnmarshallerProperties;

public class JSONJAXBContext extends XMLJAXBContext {

	private static final JSONJAXBContext INSTANCE = new JSONJAXBContext();

	public static JSONJAXBContext getInstance() {
		return INSTANCE;
	}

	@Override
	protected JAXBContext newContext(Class<?> clazz) throws Exception {
		return JAXBContextFactory.createContext(new Class<?>[] { clazz }, null);
	}

	@Override
	protected Marshaller createMarshaller(Class<?> clazz) throws Exception {
		Marshaller marshaller = getContext(clazz).createMarshaller();
		marshaller.setProperty(MarshallerProperties.MEDIA_TYPE, "application/json");
		return marshaller;
	}

	public Object unmarshall(String json, Class<?> clazz) throws Exception {
		Unmarshaller unmarshaller = getContext(clazz).createUnmarshaller();
		unmarshaller.setProperty(UnmarshallerProperties.MEDIA_TYPE, "application/json");
		return unmarshaller.unmarshal(new StreamSource(new StringReader(json)), clazz).getValue();
	}

}
