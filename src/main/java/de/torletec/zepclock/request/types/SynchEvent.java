/*
 * Turns a stored Event into an event element for Simple XML serialization. The event type constant
 * is mapped to a short numeric code, position and both timestamps are copied, and data and comment
 * are set only when they hold text.
 */
package de.torletec.zepclock.request.types;

import android.text.TextUtils;

import de.torletec.zepbase.util.DateHelper;
import de.torletec.zepclock.Constants;
import de.torletec.zepclock.db.model.Event;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "event", strict = false)
public class SynchEvent {
	/**
	 * Wire codes for the type attribute; a type matching none of the four switch cases is sent as
	 * "UNKNOWN".
	 */
	static String	KOMMT				= "1";
	static String	GEHT				= "2";
	static String	CHANGE_PIN			= "90";
	static String	CHANGE_PIN_BY_ADMIN	= "91";

	@Attribute(required = true)
	String			user;

	@Attribute(required = true)
	String			type;

	@Attribute(required = false)
	double			lon;

	@Attribute(required = false)
	double			lat;

	@Attribute(name = "created", required = true)
	String			created;

	@Attribute(name = "fired", required = true)
	String			fired;

	@Element(data = true, required = false)
	String			data;

	@Element(data = true, required = false)
	String			comment;

	public SynchEvent(Event event) {
		this.user = event.getUserid();
		switch (event.getEventType()) {
			case Constants.EVENT_TYPE_KOMMT:
				this.type = KOMMT;
				break;
			case Constants.EVENT_TYPE_GEHT:
				this.type = GEHT;
				break;
			case Constants.EVENT_TYPE_CHANGE_PIN:
				this.type = CHANGE_PIN;
				break;
			case Constants.EVENT_TYPE_CHANGE_PIN_BY_ADMIN:
				this.type = CHANGE_PIN_BY_ADMIN;
				break;
			default:
				this.type = "UNKNOWN";
		}
		this.lon = event.getLongitude();
		this.lat = event.getLatitude();
		// The two timestamps use different DateHelper formats: utc for created and iso for fired.
		this.created = DateHelper.utcTimestamp(event.getCreated());
		this.fired = DateHelper.isoTimestamp(event.getFired());
		// Empty text leaves the field null, so Simple XML omits the optional element instead of
		// writing an empty one; the same holds for comment.
		if (!TextUtils.isEmpty(event.getData())) {
			this.data = event.getData();
		}
		if (!TextUtils.isEmpty(event.getComment())) {
			this.comment = event.getComment();
		}
	}

}
