/*
 * Reads and deletes locally stored Event and UserState rows through the shared DbService, with one
 * lazily created instance reached via get(). Event reads and deletes filter on the "modified"
 * column, and each delete writes its row count to the debug log.
 */
package de.torletec.zepclock.service;

import android.util.Log;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;

import de.torletec.zepbase.service.DbService;
import de.torletec.zepbase.service.OrderBy;
import de.torletec.zepbase.service.Service;
import de.torletec.zepclock.db.model.Event;
import de.torletec.zepclock.db.model.UserState;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class BoService extends Service {

  private static final String TAG = "BoService";

  /**
   * SINGLETON
   */

  private static BoService sBoService;

  public static BoService get() {
    if (sBoService == null) {
      sBoService = new BoService();
    }
    return sBoService;
  }


  /**
   * BO
   */

  public List<Event> getEventsToSynch(Date since) throws SQLException {
    // The "modified" bound is inclusive, so an event modified exactly at since is returned again;
    // with since null no filter is built and getAll receives a null where.
    DbService db = ServiceManager.dbService();
    Where where = null;
    if (since != null) {
      where = db.where(Event.class);
      where.ge("modified", since);
    }
    return db.getAll(Event.class, where, new OrderBy("modified"));
  }

  public void deleteEventsBefore(Date date) throws SQLException {
    DeleteBuilder builder = ServiceManager.dbService().deleteBuilder(Event.class);
    // With a null date the builder gets no where clause, and an ORMLite DeleteBuilder without one
    // deletes every Event row.
    if (date != null) {
      builder.where().le("modified", date);
    }
    int no = builder.delete();
    Log.d(TAG, "Deleted events: " + no);
  }

  public List<UserState> getAllUserStates() throws SQLException {
    OrderBy order1 = new OrderBy("name");
    OrderBy order2 = new OrderBy("vorname");
    return DbService.get().getAll(UserState.class, null, order1, order2);
  }

  public void deleteAllUserStates() throws SQLException {
    DeleteBuilder builder = ServiceManager.dbService().deleteBuilder(UserState.class);
    int no = builder.delete();
    Log.d(TAG, "Deleted userStates: " + no);
  }

  public UserState getUserStateByUserid(String userid) {
    return DbService.get().getBy("userid", userid, UserState.class);
  }
}
