// Stand-in for the platform's generic model helper: finds a node's properties and copies model parts through JAXB.
package fr.belmerix.gind.models.generic.modeler.generic_model;

import fr.belmerix.gind.modeler.genericmodel.GJaxbNode;
import fr.belmerix.gind.modeler.genericmodel.GJaxbProperty;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.util.JAXBSource;

import java.util.List;

import javax.xml.namespace.QName;

public class GenericModelHelper {

	public static GJaxbProperty findProperty(String name, List<GJaxbProperty> properties) {
		for (GJaxbProperty property : properties) {
			if (name.equals(property.getName())) {
				return property;
			}
		}
		return null;
	}

	public static String getName(GJaxbNode node) {
		GJaxbProperty name = findProperty("name", node.getProperty());
		return name == null ? null : name.getValue();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static Object clone(Object object, Class<?> clazz) throws Exception {
		JAXBContext context = JAXBContext.newInstance(clazz);
		JAXBSource source = new JAXBSource(context, new JAXBElement(new QName("clone"), clazz, object));
		return context.createUnmarshaller().unmarshal(source, clazz).getValue();
	}

}
