/*
 * Supplies the list of stored users, delegating to BoService.
 */
package de.torletec.zepclock.service;

import android.util.Log;

import de.torletec.zepclock.db.model.UserState;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class UserService {

  static final String TAG = "UserService";
  
  private static UserService sInstance;

  List<UserState> mUserStates;

  public static UserService get() {
    if (sInstance == null) {
      sInstance = new UserService();
    }
    return sInstance;
  }

  private UserService() {
  }

  public List<UserState> getUsers() {
    try {
      return BoService.get().getAllUserStates();
    } catch (SQLException e) {
      Log.e(TAG, e.getMessage(), e);
      return new ArrayList<UserState>(0);
    }
  }
}
