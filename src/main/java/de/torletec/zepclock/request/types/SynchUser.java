/*
 * Builds a userstate element from a UserState: the user id, a presence code and a UTC modified
 * time.
 */
package de.torletec.zepclock.request.types;

import de.torletec.zepbase.util.DateHelper;
import de.torletec.zepclock.db.model.UserState;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "userstate", strict = false)
public class SynchUser {
	@Attribute(name = "id", required = true)
	String			user;
	@Attribute(required = false)
	String			state;
	@Attribute(required = false)
	String			modified;

	public SynchUser(UserState userState) {
		this.user = userState.getUserid();
		// The same values the server sends as status; a user without a status sends none.
		this.state = userState.isAnwesend() ? "1" : userState.isAbwesend() ? "0" : null;
		// A local modification wins over the last synchronization time; with neither, modified
		// stays null and the optional attribute is left out.
		if (userState.isModified()) {
			this.modified = DateHelper.utcTimestamp(userState.getModified());
		} else if (userState.isSynchronized()) {
			this.modified = DateHelper.utcTimestamp(userState.getSynched());
		}
	}

}
