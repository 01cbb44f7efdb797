/*
 * Holds device settings from a device element. The checksum comes from the start tag's attributes.
 * Every other value is taken at the end tag of the matching child and converted by the base class
 * helpers to a string, boolean, int or long. Children with other names are ignored.
 */
package de.torletec.zepclock.response.types;

import de.torletec.zepsynch.xml.XmlElement;
import de.torletec.zepsynch.xml.XmlParser;

import java.util.Map;

public class XmlDevice extends XmlElement {
	String	name;
	String	password;
	boolean	active;
	String	minTime;
	String	maxTime;
	String	checksum;
	boolean	track;

	public boolean getTrack() {
		return track;
	}

	int		trackIntervalSeconds;
	int		trackDistanceMeters;
	String	message;
	String	comments;
	String	company;
	long	displayConfig;
	int		nameFormat;

	public int getTrackIntervalSeconds() {
		return trackIntervalSeconds;
	}

	public int getTrackDistanceMeters() {
		return trackDistanceMeters;
	}

	public long getDisplayConfig() {
		return displayConfig;
	}

	public int getNameFormat() {
		return nameFormat;
	}

	public String getMessage() {
		return message;
	}

	public String getComments() {
		return comments;
	}

	public String getCompany() {
		return company;
	}

	public String getZepVersion() {
		return zepVersion;
	}

	String	zepVersion;

	/**
	 * active, track and both tracking numbers are reset explicitly; the remaining fields keep Java
	 * defaults, null or 0, until a child sets them.
	 */
	public XmlDevice(Map<String, String> attrs) {
		super(attrs);
		active = false;
		track = false;
		trackDistanceMeters = 0;
		trackIntervalSeconds = 0;
		// Without a checksum attribute the field stays null.
		if (attrs.containsKey("checksum")) {
			checksum = attrs.get("checksum");
		}
	}

	@Override
	protected String myElementName() {
		return "device";
	}

	/**
	 * Nothing is done for a child when it opens; its value is read only when it closes.
	 */
	@Override
	protected void startElement(XmlParser parser, String name, Map<String, String> attrs) {
		super.startElement(parser, name, attrs);
	}

	@Override
	public void endElement(XmlParser parser, String name) {
		// Names are compared with equals, so case matters: zepversion is matched in lower case,
		// while the other names are camelCase.
		if (!name.equals(myElementName())) {
			if (name.equals("name")) {
				this.name = this.currentStringValue();
			} else if (name.equals("password")) {
				this.password = this.currentStringValue();
			} else if (name.equals("active")) {
				this.active = this.currentStringValueAsBoolean();
			} else if (name.equals("minTime")) {
				this.minTime = this.currentStringValue();
			} else if (name.equals("maxTime")) {
				this.maxTime = this.currentStringValue();
			} else if (name.equals("displayConfig")) {
				// 0 is the fallback handed to the conversion helper; nameFormat and the two
				// tracking numbers get the same fallback.
				displayConfig = currentStringValueAsLong(0L);
			} else if (name.equals("nameFormat")) {
				nameFormat = currentStringValueAsInt(0);
			} else if (name.equals("track")) {
				this.track = this.currentStringValueAsBoolean();
			} else if (name.equals("trackDistanceMeters")) {
				this.trackDistanceMeters = this.currentStringValueAsInt(0);
			} else if (name.equals("trackIntervalSeconds")) {
				this.trackIntervalSeconds = this.currentStringValueAsInt(0);
			} else if (name.equals("message")) {
				this.message = this.currentStringValue();
			} else if (name.equals("comments")) {
				this.comments = this.currentStringValue();
			} else if (name.equals("company")) {
				this.company = this.currentStringValue();
			} else if (name.equals("zepversion")) {
				this.zepVersion = this.currentStringValue();
			}
		}
		// Called for every closing tag, including the device's own, after any field has been set.
		super.endElement(parser, name);
	}

	public String getName() {
		return name;
	}

	public String getPassword() {
		return password;
	}

	public boolean isActive() {
		return active;
	}

	public String getMinTime() {
		return minTime;
	}

	public String getMaxTime() {
		return maxTime;
	}

	public String getChecksum() {
		return checksum;
	}

}
