/*
 * Base class for parsed sync XML elements that carry an action and apply it to the local database.
 * The constructor reads action and modified from the attribute map. performDbAction turns the
 * action into a code through getActionCode. For insert or update it fetches the existing row, or
 * creates a new instance of getEntityClass, and saves it; for delete it removes the row if one is
 * found. Subclasses supply getEntityClass and getDbObject, which decides how the row is found, and
 * SQLExceptions are logged rather than rethrown.
 */
package de.torletec.zepsynch.xml.base;

import android.util.Log;

import de.torletec.zepbase.db.DbBase;
import de.torletec.zepbase.service.DbService;
import de.torletec.zepsynch.service.SynchServiceManager;
import de.torletec.zepsynch.xml.XmlElement;

import java.sql.SQLException;
import java.util.Map;

public abstract class XmlBaseElement extends XmlElement {

	/**
	 * Codes returned by getActionCode; ACTION_NONE covers a missing or unrecognised action.
	 */
	public static final int ACTION_NONE = 0;
	public static final int ACTION_INSERT = 1;
	public static final int ACTION_UPDATE = 2;
	public static final int ACTION_DELETE = 3;

	String modified;

	String action;

	int errorCode;

	String errorMessage;

	public String getAction() {
		return action;
	}

	public String getModified() {
		return modified;
	}

	public XmlBaseElement() {
		super();
	}

	/**
	 * Only keys present in the map are copied, so absent attributes leave the fields null.
	 */
	public XmlBaseElement(final Map<String, String> attribute) {
		super(attribute);

		if (attribute.containsKey("action")) {
			action = attribute.get("action");
		}

		if (attribute.containsKey("modified")) {
			modified = attribute.get("modified");
		}
	}

	protected abstract <T extends DbBase> Class<T> getEntityClass();

	public void performDbAction() {

		switch (getActionCode()) {

		case ACTION_INSERT:
		// Insert and update share one path: an existing row is overwritten, otherwise a fresh
		// entity is saved.
		case ACTION_UPDATE:
			try {
				updateDbObjekt(getOrCreateDbObject());
			} catch (SQLException e) {
				Log.e(getClass().getName(), "performDbAction", e);
			}
			break;

		case ACTION_DELETE:
			try {
				final DbBase obj = getDbObject();
				if (obj != null) {
					DbService.get().deleteObject(obj);
				}
			} catch (SQLException e) {
				Log.e(getClass().getName(), "performDbAction", e);
			}
			break;
		}
	}

	protected void updateDbObjekt(final DbBase obj) throws SQLException {
		SynchServiceManager.dbService().saveOrUpdate(obj);
	}

	protected DbBase getOrCreateDbObject() throws SQLException {
		DbBase obj = getDbObject();

		// When no row is found, a new empty entity is built through the no-arg constructor of
		// getEntityClass.
		if (obj == null) {
			try {
				obj = getEntityClass().newInstance();
			} catch (Exception e1) {
				Log.e(getClass().getName(), "getOrCreateDbObject", e1);
			}
		}

		return obj;
	}

	protected abstract DbBase getDbObject() throws SQLException;

	/**
	 * The comparison is case-sensitive: "Insert" or a null action yields ACTION_NONE, and
	 * performDbAction then does nothing.
	 */
	public int getActionCode() {
		int result = ACTION_NONE;

		if ("insert".equals(action)) {
			result = ACTION_INSERT;
		} else if ("update".equals(action)) {
			result = ACTION_UPDATE;
		} else if ("delete".equals(action)) {
			result = ACTION_DELETE;
		}

		return result;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	/**
	 * These three return null by default; each subclass overrides the one that matches its key.
	 */
	public String getDatum() {
		return null;
	}

	public String getDbId() {
		return null;
	}

	public String getKurz() {
		return null;
	}
}
