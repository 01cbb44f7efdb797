/*
 * Element keyed by a userid, read from the attribute or from a userid child element. getDbObject
 * looks the row up on the column named userid, and getDbId returns that same value.
 */
package de.torletec.zepsynch.xml.base;

import de.torletec.zepbase.db.DbBase;
import de.torletec.zepbase.service.DbService;
import de.torletec.zepsynch.xml.XmlParser;

import java.sql.SQLException;
import java.util.Map;

public abstract class XmlBaseElementWithUserId extends XmlBaseElement {

	String userid;

	public XmlBaseElementWithUserId() {
		super();
	}

	public XmlBaseElementWithUserId(final Map<String, String> attribute) {
		super(attribute);

		if (attribute.containsKey("userid")) {
			userid = attribute.get("userid");
		}
	}

	@Override
	protected void endElement(XmlParser parser, String localName) {
		super.endElement(parser, localName);

		// Every child element other than userid is passed to elementNotHandled after the
		// superclass call.
		if ("userid".equals(localName)) {
			userid = currentStringValue();
		} else {
			elementNotHandled(localName);
		}
	}

	@Override
	public String getDbId() {
		return userid;
	}

	@Override
	protected DbBase getDbObject() throws SQLException {
		return DbService.get().getBy("userid", userid, getEntityClass());
	}

	public boolean hasPkDbId() {
		return true;
	}

}
