/*
 * Element identified by a short code, kurz, that also carries a name and a bemerkung. kurz and
 * name may come from attributes, and all three may come from child elements. getDbObject finds the
 * row by kurz through DbService.getByKurz.
 */
package de.torletec.zepsynch.xml.base;

import de.torletec.zepbase.db.DbBase;
import de.torletec.zepbase.service.DbService;
import de.torletec.zepsynch.xml.XmlParser;

import java.sql.SQLException;
import java.util.Map;

public abstract class XmlBaseKurzName extends XmlBaseElement {

	String kurz;

	String name;

	String bemerkung;

	public XmlBaseKurzName() {
		super();
	}

	/**
	 * bemerkung is read only from a child element, never from the attribute map.
	 */
	public XmlBaseKurzName(final Map<String, String> attribute) {
		super(attribute);

		if (attribute.containsKey("kurz")) {
			kurz = attribute.get("kurz");
		}

		if (attribute.containsKey("name")) {
			name = attribute.get("name");
		}
	}

	@Override
	protected void endElement(XmlParser parser, String localName) {
		super.endElement(parser, localName);

		// Unlike the id- and userid-keyed subclasses, this class silently ignores unknown child
		// elements.
		if ("kurz".equals(localName)) {
			kurz = currentStringValue();
		} else if ("name".equals(localName)) {
			name = currentStringValue();
		} else if ("bemerkung".equals(localName)) {
			bemerkung = currentStringValue();
		}
	}

	@Override
	public String getKurz() {
		return kurz;
	}

	public String getName() {
		return name;
	}

	public String getBemerkung() {
		return bemerkung;
	}

	@Override
	protected DbBase getDbObject() throws SQLException {
		return DbService.get().getByKurz(kurz, getEntityClass());
	}

	public boolean hasPkKurz() {
		return true;
	}

}
