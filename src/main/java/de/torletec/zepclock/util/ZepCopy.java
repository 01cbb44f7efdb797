/*
 * Declares a log tag and a static copyUserState method that takes an XmlUserState source and a
 * UserState destination; the method body has no statements.
 */
package de.torletec.zepclock.util;

import de.torletec.zepclock.db.model.UserState;
import de.torletec.zepclock.response.types.XmlUserState;

public class ZepCopy {

	static final String TAG = "ZepCopy";
	
	public static void copyUserState(XmlUserState source, UserState dest) {
	}
}
