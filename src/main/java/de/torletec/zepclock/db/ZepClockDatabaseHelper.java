/*
 * Opens the app's SQLite database through the shared base helper, registering the entity classes
 * listed in Models. On upgrade it adds the columns that older userstates tables lack. Each step is
 * guarded by the old version number, so a database several versions behind receives every missing
 * column in turn.
 */
package de.torletec.zepclock.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.support.ConnectionSource;

import de.torletec.zepbase.db.AbstractDatabaseHelper;
import de.torletec.zepclock.Constants;
import de.torletec.zepclock.model.Models;

public class ZepClockDatabaseHelper extends AbstractDatabaseHelper {

	static final String TAG = "ZepClockDatabaseHelper";

	public ZepClockDatabaseHelper(final Context ctx) {
		super(ctx, Constants.DATABASE_NAME, Constants.DATABASE_VERSION, Models.CLASSES);
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, final ConnectionSource connectionSource, final int oldVersion, final int newVersion) {
		super.onUpgrade(db, connectionSource, oldVersion, newVersion);
		// These are separate ifs, not else-if, so an upgrade from a version below both thresholds
		// runs both ALTER statements in order.
		if (oldVersion < Constants.DB_VERSION_2) {
			try {
				String sql = "ALTER TABLE userstates ADD COLUMN image VARBINARY;";
				db.execSQL(sql);
			} catch (Throwable e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
		if (oldVersion < Constants.DB_VERSION_3) {
			try {
				String sql = "ALTER TABLE userstates ADD COLUMN ueberstundenSaldo INTEGER;";
				db.execSQL(sql);
			} catch (Throwable e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
	}
}
