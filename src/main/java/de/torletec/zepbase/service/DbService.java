package de.torletec.zepbase.service;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import de.torletec.zepbase.db.DaoManager;
import de.torletec.zepbase.db.DbBase;
import de.torletec.zepbase.db.SynchBase;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Singleton facade for ORMLite queries on models derived from DbBase.
 */
public class DbService extends Service {

    static final String TAG = "DbService";

    private static DbService sInstance = null;


    public static DbService get() {
        if (sInstance == null) {
            sInstance = new DbService();
        }
        return sInstance;
    }


    /**
     * get database object by id as defined by database model
     * @param id
     * @param daoClass  database model, must be derived from DbBase
     * @return database object
     */
    public <T extends DbBase> T getById(String id, Class<T> daoClass) {

        T result = null;

        try {

            Dao<T, String> dao = DaoManager.get().getDao(daoClass);
            result = dao.queryForId(id);
        }
        catch (SQLException e) {

            Log.e(TAG, e.getMessage(), e);
        }

        return result;
    }

    /**
     * get database object by kurz as defined by database model
     * @param kurz
     * @param daoClass  database model, must be derived from DbBase
     * @return database object
     */
    public <T extends DbBase> T getByKurz(String kurz, Class<T> daoClass) {

        T result = null;

        try {

            // With several matching rows only the first one returned is used; null when none
            // match.
            List<T> list = DaoManager.get().getDao(daoClass).queryForEq("kurz", kurz);
            if (list.size() > 0) {
                result = list.get(0);
            }
        }
        catch (SQLException e) {

            Log.e(TAG, e.getMessage(), e);
        }

        return result;
    }

    /**
     * returns first database object by field as defined by database model
     * @param field field name
     * @param data database data
     * @param daoClass  database model, must be derived from DbBase
     * @return database object
     */
    public <T extends DbBase> T getBy(String field, String data, Class<T> daoClass) {

        T result = null;

        try {

            // Field is a column name; the first match is returned, null when none match.
            List<T> list = DaoManager.get().getDao(daoClass).queryForEq(field, data);
            if (list.size() > 0) {
                result = list.get(0);
            }
        }
        catch (SQLException e) {

            Log.e(TAG, e.getMessage(), e);
        }

        return result;
    }

    /**
     * find single model element as defined by database model
     * @param key
     * @param daoClass
     * @return database object
     */
    public <T extends DbBase> T findByKey(String key, Class<T> daoClass) {

        List<T> list = null;

        try {

            // Any SQLException is logged and yields null, same as no match.
            list = DaoManager.get().getDao(daoClass).queryForEq("key", key);

            if (list.size() > 0) {

                return list.get(0);
            }
        }

        catch (SQLException sqle) {
            Log.e(TAG, sqle.getMessage(), sqle);
        }

        return null;
    }

    /**
     * get all data
     * @param daoClass  database model, must be derived from DbBase
     * @return list of database objects
     */
    public <T extends DbBase> List<T> getAll(Class<T> daoClass) {

        List<T> result = null;

        try {

            result = DaoManager.get().getDao(daoClass).queryForAll();
        }
        catch (SQLException e) {

            // A query failure yields an empty list rather than an exception.
            result = new ArrayList<T>(0);
        }

        return result;
    }

    /**
     * get all data using a dynamic where clause and a variable number of order-by clauses
     * @param daoClass database model, must be derived from DbBase
     * @param where if not null this where clause is evaluated
     * @param orderBy if not null each OrderBy instance defines and influences the sort order
     * @param <T>
     * @return list of database objects
     * @throws SQLException
     */
    public <T extends DbBase> List<T> getAll(Class<T> daoClass, Where where, OrderBy... orderBy) throws SQLException {

        QueryBuilder<T, ?> qb = DaoManager.get().getDao(daoClass).queryBuilder();
        if (where != null) {
            qb.setWhere(where);
        }
        // Clauses are appended in array order, so earlier entries take precedence in sorting.
        if (orderBy != null && orderBy.length > 0) {
            for (OrderBy order : orderBy) {
                if (order.isRaw()) {
                    // Raw entries are passed verbatim as SQL.
                    qb.orderByRaw(order.column);
                }
                else {
                    qb.orderBy(order.column, order.isAscending());
                }
            }
        }

        return qb.query();
    }

    /**
     * get all objects that are yet to be synchronized
     * @param model data model
     * @return list of data elements ascending by id
     */
    public <T extends SynchBase> List<T> getObjectsToSynch(Class<T> model) throws SQLException {

        QueryBuilder<T, ?> qb = DaoManager.get().getDao(model).queryBuilder();
        // This Where is built on a separate builder and attached to the new builder inside getAll.
        Where where = qb.where().isNull("synched");

        // Rows are returned lowest id first.
        OrderBy[] orderBy = new OrderBy[] {
            new OrderBy("id", OrderBy.MODE_ASCENDING)
        };

        return getAll(model, where, orderBy);
    }

    /**
     * create or update database object, does touch the object i.e. setting created and modified timestamps
     *
     * @param object
     * @return whether the operation was successful
     */
    public <T extends DbBase> boolean saveOrUpdate(T object) {

        // Touching may clear synched, so the object becomes pending for sync again.
        return saveOrUpdate(object, true);
    }

    /**
     * create or update database object
     *
     * @param object
     * @param touch whether support fields of object gets set
     * @return whether the operation was successful
     */
    public <T extends DbBase> boolean saveOrUpdate(T object, boolean touch) {

        boolean result = false;
        try {
            Dao<T, ?> dao = DaoManager.get().getDao((Class<T>)object.getClass());

            // Touch only applies to SynchBase objects; others are stored unchanged.
            if (touch && object instanceof SynchBase) {
                SynchBase synchData = (SynchBase) object;
                // Checked before createOrUpdate, because that call assigns the generated id.
                if (object.isNew()) {
                    synchData.setCreated();
                }
                // An existing modification time is kept; only synchronized or fresh objects get a
                // new one, which also clears synched.
                if (synchData.getModified() == null) {
                    synchData.setModified();
                }
            }
            // Pass touch false to store an object without changing its sync state.
            Dao.CreateOrUpdateStatus status = dao.createOrUpdate(object);
            result = status.isCreated() || status.isUpdated();
        }
        catch (SQLException e) {

            Log.e(TAG, e.getMessage(), e);
        }

        return result;
    }


    /**
     * delete the specified object from the database
     * @param object
     * @return
     */
    public <T extends DbBase> boolean deleteObject(T object) {

        // A null object counts as successfully deleted.
        if (object == null) {
            return true;
        }

        try {

            Class<T> daoClass = (Class<T>)object.getClass();
            Dao<T, ?> dao = DaoManager.get().getDao(daoClass);
            dao.delete(object);
            return true;
        }
        catch (SQLException e) {

            Log.e(TAG, e.getMessage(), e);

            return false;
        }
    }

    public <T extends DbBase> QueryBuilder<T, ?> queryBuilder(Class<T> clazz) throws SQLException {
        return DaoManager.get().getDao(clazz).queryBuilder();
    }

    public <T extends DbBase> Where<T, ?> where(Class<T> clazz) throws SQLException {
        return queryBuilder(clazz).where();
    }

    public <T extends DbBase> DeleteBuilder<T, ?> deleteBuilder(Class<T> clazz) throws SQLException {
        return DaoManager.get().getDao(clazz).deleteBuilder();
    }

    public <T extends DbBase> long count(Class<T> clazz) throws SQLException {
        return DaoManager.get().getDao(clazz).countOf();
    }
}
