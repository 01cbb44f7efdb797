/*
 * Element whose database row is found by id. The id comes from the id attribute or an id child
 * element and is passed, together with getEntityClass, to DbService.getById.
 */
package de.torletec.zepsynch.xml.base;

import de.torletec.zepbase.db.DbBase;
import de.torletec.zepbase.service.DbService;
import de.torletec.zepsynch.xml.XmlParser;

import java.sql.SQLException;
import java.util.Map;

public abstract class XmlBaseElementWithId extends XmlBaseElement {

	String id;

	public XmlBaseElementWithId() {
		super();
	}

	public XmlBaseElementWithId(final Map<String, String> attribute) {
		super(attribute);

		if (attribute.containsKey("id")) {
			id = attribute.get("id");
		}
	}

	@Override
	protected void endElement(XmlParser parser, String localName) {
		super.endElement(parser, localName);

		// Every child element other than id is passed to elementNotHandled after the superclass
		// has processed it.
		if ("id".equals(localName)) {
			id = currentStringValue();
		} else {
			elementNotHandled(localName);
		}
	}

	@Override
	public String getDbId() {
		return id;
	}

	@Override
	protected DbBase getDbObject() throws SQLException {
		return DbService.get().getById(getDbId(), getEntityClass());
	}

	public boolean hasPkDbId() {
		return true;
	}

}
