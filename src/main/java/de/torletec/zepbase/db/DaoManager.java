package de.torletec.zepbase.db;

import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;

/**
 * Process-wide holder for the database helper that all DbService queries go through.
 */
public class DaoManager {
    static DaoManager sInstance;
    private AbstractDatabaseHelper mDatabaseHelper = null;

    private DaoManager() {
    }

    /**
     * Lazily creates the single instance on first call.
     */
    public static DaoManager get() {

        if (sInstance == null) {
            sInstance = new DaoManager();
        }
        return sInstance;
    }

    /**
     * Must be called before any getDao or getRuntimeExceptionDao call, because both go through
     * getHelper.
     */
    public void setDatabaseHelper(AbstractDatabaseHelper helper) {
        mDatabaseHelper = helper;
    }

    /**
     * Return the helper previously set, or null if none is set or it has been released.
     *
     * @return the database helper
     */
    public AbstractDatabaseHelper getHelper() {

        return mDatabaseHelper;
    }

    /**
     * Releases the helper through the OpenHelperManager and clears the internal reference.
     */
    public void releaseHelper() {

        // OpenHelperManager.releaseHelper is only called while a helper is set, so repeated calls
        // release once.
        if (mDatabaseHelper != null) {
            OpenHelperManager.releaseHelper();
            mDatabaseHelper = null;
        }
    }

    /**
     * Get a Dao for type T.
     *
     * @param classT class type to get the DAO
     * @return the DAO associated with T, or null if it could not be created
     * @throws SQLException
     */
    @SuppressWarnings({ "unchecked" })
    public <D extends Dao<T, ?>, T> D getDao(Class<T> classT) throws SQLException {

        Dao<T, ?> result = null;
        try {
            // A creation failure is logged here and reaches callers as a null DAO.
            result = getHelper().getDao(classT);
        } catch (SQLException e) {
            Log.e("DaoManager", e.getMessage(), e);
        }

        return (D) result;
    }

    @SuppressWarnings("unchecked")
    public <D extends RuntimeExceptionDao<T, ?>, T> D getRuntimeExceptionDao(Class<T> classT) throws SQLException {

        // Fails if no helper is set, since getHelper then returns null.
        return (D) getHelper().getRuntimeExceptionDao(classT);
    }

}
