/*
 * Command-line tool that writes the ORMLite table configuration for every class in Models.CLASSES
 * to ormlite_config.txt, then prints completion messages.
 */
package tools;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

import de.torletec.zepclock.model.Models;

public class ZepClockDatabaseConfigUtil extends OrmLiteConfigUtil {

	public static void main(String[] args) throws Exception {
		writeConfigFile("ormlite_config.txt", Models.CLASSES);
		System.out.println("Bitte noch den eclipse Workspace aktualisieren.");
		System.out.println("ZepDatabaseConfigUtil finished.");
	}
}
