/*
 * Wraps an ORMLite SQLite open helper around an array of model classes. The constructor stores the
 * array, onCreate creates a table for each class that does not have one yet, and deleteDatabase
 * empties every table while keeping the schema. onUpgrade has an empty body, so a version change
 * alters no tables.
 */
package de.torletec.zepbase.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.sql.SQLException;

public class AbstractDatabaseHelper extends OrmLiteSqliteOpenHelper {

    Class[] mModels;

    public AbstractDatabaseHelper(Context context, String databaseName, int databaseVersion,
                                  Class[] dbClasses) {
        // The casts select the overload that takes a cursor factory and a config file, and both
        // are left null.
        super(context, databaseName, (SQLiteDatabase.CursorFactory) null, databaseVersion, (File) null);
        mModels = dbClasses;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (int i = 0; i < mModels.length; i++) {
                TableUtils.createTableIfNotExists(connectionSource, mModels[i]);
            }
        } catch (SQLException e) {
            // onCreate overrides a method without a throws clause, so the checked SQLException has
            // to be wrapped.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
                          int oldVersion, int newVersion) {
    }

    public void deleteDatabase() {
        try {
            for (int i = 0; i < mModels.length; i++) {
                // clearTable removes all rows but keeps the table itself.
                TableUtils.clearTable(connectionSource, mModels[i]);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
