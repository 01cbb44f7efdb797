/*
 * Defines bit flags, one per display item, and a wrapper around a long mask that answers which
 * items are switched on. Callers combine flags with bitwise OR, pass the mask to the constructor,
 * and then query it through isSet or the named show methods.
 */
package de.torletec.zepclock.util;

public class DisplayConfig {

	public final static long SHOW_STARTZEIT = 1L; 
	public final static long SHOW_DAUER = 2L;
	public final static long SHOW_ENTGELTZEIT_TAG = 4L;
	public final static long SHOW_REGELARBEITSZEIT = 8L;
	public final static long SHOW_ENTGELTZEIT_MONAT = 16L;
	public final static long SHOW_OBERGRENZE_MONAT = 32L;
	public final static long SHOW_BEMERKUNG = 64L;
	public final static long SHOW_UERBERSTUNDEN_SALDO = 128L;
	/**
	 * Each flag is a distinct power of two, so OR-ing all eight gives 255 and every show method
	 * returns true.
	 */
	public final static long SHOW_ALL = SHOW_STARTZEIT
									  | SHOW_DAUER
									  | SHOW_ENTGELTZEIT_TAG
									  | SHOW_REGELARBEITSZEIT
									  | SHOW_ENTGELTZEIT_MONAT
									  | SHOW_OBERGRENZE_MONAT
									  | SHOW_BEMERKUNG
									  | SHOW_UERBERSTUNDEN_SALDO;
	
	public DisplayConfig(long config) {
		mDisplayConfig = config;
	}
	
	long mDisplayConfig;

	/**
	 * True only when every bit of what is present. For example, with a mask of 5, isSet(1) is true
	 * and isSet(3) is false; isSet(0) is always true.
	 */
	public boolean isSet(long what) {
		return (mDisplayConfig & what) == what;
	}
	
	public boolean showStartZeit() { return isSet(SHOW_STARTZEIT); }
	public boolean showDauer() { return isSet(SHOW_DAUER); }
	public boolean showEntgeltzeitTag() { return isSet(SHOW_ENTGELTZEIT_TAG); }
	public boolean showRegelarbeitszeit() { return isSet(SHOW_REGELARBEITSZEIT); }
	public boolean showEntgeltzeitMonat() { return isSet(SHOW_ENTGELTZEIT_MONAT); }
	public boolean showObergrenzeMonat() { return isSet(SHOW_OBERGRENZE_MONAT); }
	public boolean showUeberstundenSaldo() { return isSet(SHOW_UERBERSTUNDEN_SALDO); }
	public boolean showBemerkung() { return isSet(SHOW_BEMERKUNG); }
}
