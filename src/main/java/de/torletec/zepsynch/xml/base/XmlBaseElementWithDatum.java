/*
 * Element keyed by a datum value. The value comes from the datum attribute in the constructor or
 * from a datum child element when it ends, and the child value overwrites the attribute.
 */
package de.torletec.zepsynch.xml.base;

import de.torletec.zepsynch.xml.XmlParser;

import java.util.Map;

import org.simpleframework.xml.Attribute;

public abstract class XmlBaseElementWithDatum extends XmlBaseElement {

	/**
	 * The field is also marked for Simple XML attribute mapping, alongside the manual parsing
	 * below.
	 */
	@Attribute
	String datum;

	public XmlBaseElementWithDatum() {
		super();
	}

	public XmlBaseElementWithDatum(final Map<String, String> attribute) {
		super(attribute);

		if (attribute.containsKey("datum")) {
			datum = attribute.get("datum");
		}
	}

	@Override
	protected void endElement(XmlParser parser, String localName) {
		super.endElement(parser, localName);

		if ("datum".equals(localName)) {
			datum = currentStringValue();
		}
	}

	@Override
	public String getDatum() {
		return datum;
	}

	public boolean hasPkDatum() {
		return true;
	}

}
