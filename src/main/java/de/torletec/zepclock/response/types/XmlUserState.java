/*
 * Holds one user's state from a state element. id, status and seit can come as start-tag
 * attributes, and a later child element of the same name overrides them. The other children fill
 * names, contact data, daily and monthly time figures, a message and a profile image as they
 * close. getDbId and getEntityClass tie the parsed record to the UserState entity by user id.
 */
package de.torletec.zepclock.response.types;

import android.text.TextUtils;
import android.util.Base64;

import de.torletec.zepbase.db.DbBase;
import de.torletec.zepclock.db.model.UserState;
import de.torletec.zepsynch.xml.XmlParser;
import de.torletec.zepsynch.xml.base.XmlBaseElementWithUserId;

import java.util.Map;

public class XmlUserState extends XmlBaseElementWithUserId {

	String					userid;
	String					name;
	String					vorname;
	String					status;
	String					seit;
	String					code	= null;
	int						entgeltzeitTag;
	int						regelarbeitszeitTag;
	int						entgeltzeitMonat;
	int						obergrenzeMonat;
	/**
	 * An Integer, so that an absent or dash value can be held as null, unlike the int figures,
	 * which stay 0 when their element is missing.
	 */
	Integer					ueberstundenSaldo	= null;
	byte[]					image;
	String					zepName;
	String					zepKurz;
	String					bemerkung;
	String					phone;
	String					mobile;
	String					email;
	String					message;

	public String getSeit() {
		return seit;
	}

	public String getName() {
		return name;
	}

	@Override
	public String getDbId() {
		return getUserid();
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getZepName() {
		return zepName;
	}

	public String getZepKurz() {
		return zepKurz;
	}

	public String getPhone() {
		return phone;
	}

	public String getMobile() {
		return mobile;
	}

	public String getEmail() {
		return email;
	}

	public String getBemerkung() {
		return bemerkung;
	}

	public int getEntgeltzeitTag() {
		return entgeltzeitTag;
	}

	public int getRegelarbeitszeitTag() {
		return regelarbeitszeitTag;
	}

	public int getEntgeltzeitMonat() {
		return entgeltzeitMonat;
	}

	public int getObergrenzeMonat() {
		return obergrenzeMonat;
	}

	public Integer getUeberstundenSaldo() {
		return ueberstundenSaldo;
	}

	public byte[] getImage() {
		return image;
	}

	/**
	 * Replaces the image decoded from profilBild.
	 */
	public void setImage(byte[] image) {
		this.image = image;
	}

	public XmlUserState(Map<String, String> attrs) {
		super(attrs);
		// Absent attributes leave the fields null; endElement may fill them later from child
		// elements.
		if (attrs.containsKey("id")) {
			userid = attrs.get("id");
		}
		if (attrs.containsKey("status")) {
			status = attrs.get("status");
		}
		if (attrs.containsKey("seit")) {
			seit = attrs.get("seit");
		}
	}

	public String getVorname() {
		return vorname;
	}

	public String getUserid() {
		return userid;
	}

	public String getStatus() {
		return status;
	}

	@Override
	protected String myElementName() {
		return "state";
	}

	@Override
	protected <T extends DbBase> Class<T> getEntityClass() {
		// The cast through the raw Class turns Class<UserState> into the caller's Class<T>. It is
		// unchecked, so the result is only correct where T is UserState.
		return (Class<T>) (Class) UserState.class;
	}

	@Override
	protected void startElement(XmlParser parser, String name, Map<String, String> attrs) {
		super.startElement(parser, name, attrs);
	}

	@Override
	public void endElement(XmlParser parser, String name) {
		if (!name.equals(myElementName())) {
			if (name.equals("id")) {
				this.userid = this.currentStringValue();
			} else if (name.equals("vorname")) {
				this.vorname = this.currentStringValue();
			} else if (name.equals("name")) {
				this.name = this.currentStringValue();
			} else if (name.equals("zepName")) {
				this.zepName = this.currentStringValue();
			} else if (name.equals("zepKurz")) {
				this.zepKurz = this.currentStringValue();
			} else if (name.equals("phone")) {
				this.phone = this.currentStringValue();
			} else if (name.equals("mobile")) {
				this.mobile = this.currentStringValue();
			} else if (name.equals("email")) {
				this.email = this.currentStringValue();
			} else if (name.equals("bemerkung")) {
				this.bemerkung = this.currentStringValue();
			} else if (name.equals("status")) {
				this.status = this.currentStringValue();
			} else if (name.equals("seit")) {
				this.seit = this.currentStringValue();
			} else if (name.equals("code")) {
				this.code = this.currentStringValue();
			} else if (name.equals("entgeltzeitTag")) {
				// currentStringValueAsInt gets 0 as its fallback for each of the four time
				// figures.
				this.entgeltzeitTag = this.currentStringValueAsInt(0);
			} else if (name.equals("regelarbeitszeitTag")) {
				this.regelarbeitszeitTag = this.currentStringValueAsInt(0);
			} else if (name.equals("entgeltzeitMonat")) {
				this.entgeltzeitMonat = this.currentStringValueAsInt(0);
			} else if (name.equals("obergrenzeMonat")) {
				this.obergrenzeMonat = this.currentStringValueAsInt(0);
			} else if (name.equals("ueberstundenSaldo")) {
				String val = currentStringValue();
				// Empty text, null or a single "-" means no balance. Otherwise the text is parsed:
				// "120" gives 120 and "-30" gives -30, while text such as "1.5" makes
				// Integer.parseInt throw a NumberFormatException.
				if (TextUtils.isEmpty(val) || "-".equals(val)) {
					ueberstundenSaldo = null;
				} else {
					ueberstundenSaldo = Integer.parseInt(val);
				}
			} else if (name.equals("message")) {
				message = this.currentStringValue();
			} else if (name.equals("profilBild")) {
				// The text is decoded as Base64 in the DEFAULT variant; decode throws an
				// IllegalArgumentException on malformed input.
				this.image = Base64.decode(this.currentStringValue(), Base64.DEFAULT);
			}
		}

		// Called last for every closing tag, including the state element's own.
		super.endElement(parser, name);
	}
}
