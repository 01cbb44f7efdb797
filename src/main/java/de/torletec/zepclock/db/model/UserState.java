/*
 * Holds one user's presence record, stored in the userstates table through ORMLite and read from
 * XML "user" elements through Simple XML. Besides the fields filled from the server, it keeps day
 * and month minute totals that build up while offline. The calc methods add the server totals,
 * these offline totals and the minutes of a running check-in. Setting the status stamps
 * statusSince, which the running-minutes calculation measures from. Names and initials come from a
 * formatter that reads its format from the global settings.
 */
package de.torletec.zepclock.db.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import de.torletec.zepbase.db.SynchBase;
import de.torletec.zepbase.util.DateHelper;
import de.torletec.zepbase.util.TimeHelper;
import de.torletec.zepclock.Constants;
import de.torletec.zepclock.ZepSettings;
import de.torletec.zepclock.util.UserStateNameFormatter;

import java.util.Date;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "user", strict = false)
@DatabaseTable(tableName = "userstates")
public class UserState extends SynchBase {

	public static enum Status {
		ANWESEND, ABWESEND;
	}

	@Attribute(required = true)
	@DatabaseField(canBeNull = false, width = Constants.FIELD_LENGTH_USERID)
	String userid;

	@Attribute(required = false)
	@DatabaseField(canBeNull = true, width = 128)
	String vorname;

	@Attribute(required = false)
	@DatabaseField(canBeNull = true, width = 128)
	String name;

	@Attribute(required = true)
	@DatabaseField(canBeNull = false)
	Status status = Status.ABWESEND;

	@Attribute(required = false)
	@DatabaseField(canBeNull = true)
	Date statusSince;

	@Attribute(required = false)
	@DatabaseField(canBeNull = true, width = 8)
	String code;

	@Attribute(required = false)
	@DatabaseField(canBeNull = true, width = 200)
	String message;

	/**
	 * The error fields and all integer and date fields below carry no XML attribute, so they are
	 * filled only through setters or from the database.
	 */
	@DatabaseField(canBeNull = true)
	int errorCode;

	@DatabaseField(canBeNull = true, width = 200)
	String errorMessage;

	@Attribute(required = false)
	@DatabaseField(canBeNull = true, width = 128)
	String zepName;

	@Attribute(required = false)
	@DatabaseField(canBeNull = true, width = 128)
	String zepKurz;

	@Attribute(required = false)
	@DatabaseField(canBeNull = true, width = 128)
	String phone;

	@Attribute(required = false)
	@DatabaseField(canBeNull = true, width = 128)
	String mobile;

	@Attribute(required = false)
	@DatabaseField(canBeNull = true, width = 128)
	String email;

	@Attribute(required = false)
	@DatabaseField(canBeNull = true, width = 128)
	String bemerkung;

	@Attribute(required = false)
	@DatabaseField(canBeNull = true, width = 32)
	String token;

	@DatabaseField(canBeNull = true)
	int entgeltzeitTag;

	@DatabaseField(canBeNull = true)
	int regelarbeitszeitTag;

	@DatabaseField(canBeNull = true)
	int entgeltzeitMonat;

	@DatabaseField(canBeNull = true)
	int obergrenzeMonat;

	/**
	 * An Integer rather than an int, so the value can be null; the column is added by the version
	 * 3 upgrade in ZepClockDatabaseHelper.
	 */
	@DatabaseField(canBeNull = true)
	Integer ueberstundenSaldo;

	// akkuliertes Zeiten am Tag in Minuten
	@DatabaseField(canBeNull = true)
	int offlineDauerHeute;
	
	// akkuliertes Zeiten im Monat in Minuten
	@DatabaseField(canBeNull = true)
	int offlineDauer;

	/**
	 * The day to which offlineDauerHeute belongs; getOfflineDauerHeute clears the counter when
	 * this is null or not today.
	 */
	@DatabaseField(canBeNull = true)
	Date offlineDauerHeuteDatum;

	/**
	 * isVonHeute and isVonAktuellemMonat test this date to decide whether the server totals are
	 * current.
	 */
	@DatabaseField(canBeNull = true)
	Date lastSynchronized;

	/**
	 * Stored as a byte array column that the version 2 upgrade adds.
	 */
	@DatabaseField(canBeNull = true, dataType = DataType.BYTE_ARRAY)
	byte[] image;

	/**
	 * ORMLite and Simple XML create instances through this no-argument constructor.
	 */
	public UserState() {
		super();
	}

	public UserState(final String userid, final String vorname, final String name) {
		super();
		this.userid = userid;
		this.vorname = vorname;
		this.name = name;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String user_id) {
		this.userid = user_id;
	}

	public String getVorname() {
		return vorname;
	}

	public void setVorname(String vorname) {
		this.vorname = vorname;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		// Every call restamps statusSince with the current time, even if the status does not
		// change; call setStatusSince afterwards to keep a different time.
		this.status = status;
		this.statusSince = new Date();
	}

	public boolean isAnwesend() {
		return Status.ANWESEND == getStatus();
	}

	public boolean isAbwesend() {
		return Status.ABWESEND == getStatus();
	}

	public Date getStatusSince() {
		return statusSince;
	}

	public void setStatusSince(Date statusSince) {
		this.statusSince = statusSince;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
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

	public String getZepName() {
		return zepName;
	}

	public void setZepName(String zepName) {
		this.zepName = zepName;
	}

	public String getZepKurz() {
		return zepKurz;
	}

	public void setZepKurz(String zepKurz) {
		this.zepKurz = zepKurz;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getBemerkung() {
		return bemerkung;
	}

	public void setBemerkung(String bemerkung) {
		this.bemerkung = bemerkung;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getEntgeltzeitTag() {
		return entgeltzeitTag;
	}

	public void setEntgeltzeitTag(int entgeltzeitTag) {
		this.entgeltzeitTag = entgeltzeitTag;
	}
	public int getRegelarbeitszeitTag() {
		return regelarbeitszeitTag;
	}

	public void setRegelarbeitszeitTag(int regelarbeitszeitTag) {
		this.regelarbeitszeitTag = regelarbeitszeitTag;
	}

	public int getEntgeltzeitMonat() {
		return entgeltzeitMonat;
	}

	public void setEntgeltzeitMonat(int entgeltzeitMonat) {
		this.entgeltzeitMonat = entgeltzeitMonat;
	}

	public int getObergrenzeMonat() {
		return obergrenzeMonat;
	}

	public void setObergrenzeMonat(int obergrenzeMonat) {
		this.obergrenzeMonat = obergrenzeMonat;
	}

	public Integer getUeberstundenSaldo() {
		return ueberstundenSaldo;
	}

	public void setUeberstundenSaldo(final Integer ueberstunden) {
		this.ueberstundenSaldo = ueberstunden;
	}
	public int getOfflineDauer() {
		return offlineDauer;
	}

	public void setOfflineDauer(int offlineDauer) {
		this.offlineDauer = offlineDauer;
	}

	public void addOfflineDauer(final int delta) {
		offlineDauer += delta;
	}
	
	public int getOfflineDauerHeute() {
		// The getter has a side effect. If the stored day is missing or not today, it zeroes the
		// counter and dates it now. For example, 45 minutes dated yesterday read as 0, and the
		// record then needs saving to keep the reset.
		if (getOfflineDauerHeuteDatum() == null || !DateHelper.isVonHeute(getOfflineDauerHeuteDatum())) {
			setOfflineDauerHeute(0);
			setOfflineDauerHeuteDatum(new Date());
		}
		return offlineDauerHeute;
	}

	public void setOfflineDauerHeute(final int offlineDauerHeute) {
		this.offlineDauerHeute = offlineDauerHeute;
	}

	public void addOfflineDauerHeute(final int delta) {
		// Adds without the day check, so a stale count from an earlier day is cleared only when
		// getOfflineDauerHeute next runs.
		this.offlineDauerHeute += delta;
	}

	public Date getOfflineDauerHeuteDatum() {
		return offlineDauerHeuteDatum;
	}

	public void setOfflineDauerHeuteDatum(Date offlineDauerHeuteDatum) {
		this.offlineDauerHeuteDatum = offlineDauerHeuteDatum;
	}

	public Date getLastSynchronized() {
		return lastSynchronized;
	}

	public void setLastSynchronized(Date lastSynchronized) {
		this.lastSynchronized = lastSynchronized;

	}

	public boolean isVonHeute() {
		return DateHelper.isVonHeute(lastSynchronized);
	}

	public boolean isVonAktuellemMonat() {
		return DateHelper.isVonAktuellemMonat(lastSynchronized);
	}

	public String getInitials() {
		// The name format is read from the settings on every call, so a changed setting applies at
		// once.
		int format = ZepSettings.get().getNameFormat();
		UserStateNameFormatter formatter = new UserStateNameFormatter(format);
		return formatter.getInitials(this);
	}

	public String getDisplayName() {
		int format = ZepSettings.get().getNameFormat();
		UserStateNameFormatter formatter = new UserStateNameFormatter(format);
		return formatter.getDisplayName(this);
	}

	/*
	 * aktuelle gezählte Minuten seit Einstempeln auf den aktuellen Zeitpunkt, und sonst 0
	 */
	public int calcAktuelleDauerMinuten() {
		// Counts minutes from statusSince only while present; an absent user gives 0.
		if (isAnwesend()) {
			return TimeHelper.getMinutesSince(getStatusSince());
		}
		return 0;
	}

	/*
	 *  Summe aller gearbeiteten Zeiten am aktuellen Tag in Minuten, und sonst 0
	 *  wenn nicht vom heutigen Tag, dann werden Minuten ab Mitternacht bis jetzt gerechnet
	 */
	public int calcEntgeltzeitTag() {
		// When synced today, the day total is the server value plus today's offline minutes plus
		// the running check-in. For example, 240 + 30 + 45 = 315.
		if (isVonHeute()) {
			int min = getEntgeltzeitTag()
					+ getOfflineDauerHeute()
					+ calcAktuelleDauerMinuten();
			return min;
		} else if (isAnwesend()) {
			// anwesend am aktuellen Tag, wenn seit Mitternacht eingestempelt
			// dann werden alle Minuten seit Mitternacht gezählt,
			// sonst nur bis zum aktuellen Moment
			if (!DateHelper.isVonHeute(getStatusSince())) {
				// Not synced today and checked in before midnight: the whole day so far counts,
				// for example 570 at 09:30.
				return TimeHelper.getMinutesSinceMidnight();
			} else {
				// Checked in today but not synced today: the server day total is ignored, and only
				// offline minutes plus the running check-in count.
				return getOfflineDauerHeute()
						+ TimeHelper.getMinutesSince(getStatusSince());
			}
		}
		// Not synced today and absent: the server day value is treated as stale and 0 is returned.
		return 0;
	}

	public int calcEntgeltzeitMonat() {
		// The month total sums the server month value, the offline month minutes and the running
		// check-in, for example 9000 + 120 + 45 = 9165.
		int min = getEntgeltzeitMonat()
				+ getOfflineDauer()
				+ calcAktuelleDauerMinuten();
		return min;
	}

	public void setImageData(final byte[] bytes) {
		this.image = bytes;
	}

	public byte[] getImageData() {
		return image;
	}

	public boolean hasImage() {
		// An empty array counts as no image, the same as null.
		return image != null && image.length > 0;
	}

}
