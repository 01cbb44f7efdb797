/*
 * Builds display names and initials for a UserState in one of six formats chosen at construction.
 * Both methods trim the name parts and treat null as empty before picking the format.
 */
package de.torletec.zepclock.util;

import de.torletec.zepclock.db.model.UserState;

public class UserStateNameFormatter {

	/**
	 * Format codes for the constructor; any value outside 0 to 5 behaves like FORMAT_VORNAME_NAME.
	 */
	static final int FORMAT_ZEP = 0;
	static final int FORMAT_VORNAME_NAME = 1;
	static final int FORMAT_NAME_VORNAME = 2;
	static final int FORMAT_VORNAME = 3;
	static final int FORMAT_NAME = 4;
	static final int FORMAT_USERID = 5;
	
	int mNameFormat;
    
	public UserStateNameFormatter(int nameFormat) {
		mNameFormat = nameFormat;
	}
	
	public String getDisplayName(UserState user) {
		
		String name = safeString(user.getName());
		String vorname = safeString(user.getVorname());
		
		switch (mNameFormat) {
		
		case FORMAT_ZEP:
			return user.getZepName();
			
		case FORMAT_NAME:
			return name;
			
		case FORMAT_VORNAME:
			return vorname;

		// A comma is added only when both parts are present; for example, name "Muster" and an
		// empty first name give just "Muster".
		case FORMAT_NAME_VORNAME:
			
			if (name.length() > 0 && vorname.length() > 0)
				return name + ", " + vorname;
			else if (name.length() > 0)
				return name;
			else
				return vorname;

		case FORMAT_USERID:
			return safeString(user.getUserid());
			
		case FORMAT_VORNAME_NAME:
		default:
			// trim removes the separating space when one part is empty.
			return (vorname + " " + name).trim();
		}
    }

	public String getInitials(UserState user) {

		String name = safeString(user.getName());
		String vorname = safeString(user.getVorname());
		
		switch (mNameFormat) {
		
		case FORMAT_ZEP:
			// Takes the first two characters of the ZEP short name without any check, so that
			// value must be non-null and at least two characters long.
			return user.getZepKurz().substring(0, 2);
			
		case FORMAT_NAME:
			return name.length() > 0 ? name.substring(0, 1).toUpperCase() : "";
			
		case FORMAT_VORNAME:
			return vorname.length() > 0 ? vorname.substring(0, 1).toUpperCase() : "";

		case FORMAT_NAME_VORNAME:
			return (name.length() > 0 ? name.substring(0, 1).toUpperCase() : "")
			+ (vorname.length() > 0 ? vorname.substring(0, 1).toUpperCase() : "");

		case FORMAT_USERID:
			String userid = safeString(user.getUserid());
			// Takes up to two characters, so "ab" gives "AB" and "x" gives "X".
			return userid.length() > 0
				? userid.substring(0, Math.min(2, userid.length())).toUpperCase() 
				: "";
			
		case FORMAT_VORNAME_NAME:
		default:
			return (vorname.length() > 0 ? vorname.substring(0, 1).toUpperCase() : "")
					+ (name.length() > 0 ? name.substring(0, 1).toUpperCase() : "");
		}
	}
	
	private String safeString(String text) {
		return text == null ? "" : text.trim();
	}
}
