/*
 * Lists the entity classes handed to the database helper, which manages their tables.
 */
package de.torletec.zepclock.model;

import de.torletec.zepclock.db.model.Comment;
import de.torletec.zepclock.db.model.Event;
import de.torletec.zepclock.db.model.UserState;

public class Models {
	
	@SuppressWarnings("rawtypes")
	public static Class[] CLASSES = {Event.class, UserState.class, Comment.class};
	
}
