// Stand-in for the platform's marshaller: the base class of every generated JAXB class.
package fr.belmerix.gind.marshaller;

public abstract class AbstractJaxbObject {
}
