/*
 * Holds one clock event as a row of the events table, mapped by ORMLite through the annotated
 * fields. Each column has a getter and a setter, except device, which has only a setter.
 */
package de.torletec.zepclock.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import de.torletec.zepbase.db.SynchBase;
import de.torletec.zepclock.Constants;

import java.util.Date;

/**
 * A clock event (kommt, geht, PIN change, ...) stored until it has been sent to the server.
 */
@DatabaseTable(tableName = "events")
public class Event extends SynchBase {

	@DatabaseField(canBeNull = false)
	int eventType;

	@DatabaseField(canBeNull = false, width = Constants.FIELD_LENGTH_USERID)
	String userid;

	@DatabaseField(canBeNull = true, width = Constants.FIELD_LENGTH_KEY)
	String device;

	/**
	 * These are primitive doubles, so canBeNull has no effect: an unset position is written as
	 * 0.0, never NULL.
	 */
	@DatabaseField(canBeNull = true)
	double longitude;

	@DatabaseField(canBeNull = true)
	double latitude;

	@DatabaseField(canBeNull = true, width = Constants.FIELD_LENGTH_DATA)
	String data;

	@DatabaseField(canBeNull = true, width = Constants.FIELD_LENGTH_COMMENT)
	String comment;

	/**
	 * This column is NOT NULL and the constructor leaves it null, so setFired must be called
	 * before the row is saved.
	 */
	@DatabaseField(canBeNull = false)
	Date fired;

	/**
	 * ORMLite needs this no-argument constructor to build rows when it reads them back.
	 */
	public Event() {
		super();
	}

	public int getEventType() {
		return eventType;
	}

	public void setEventType(int eventType) {
		this.eventType = eventType;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Date getFired() {
		return fired;
	}

	public void setFired(Date fired) {
		this.fired = fired;
	}
}
