/*
 * Records time-clock events for a user and updates that user's stored state. toggleAnwesenheit
 * picks kommt or geht from the current status; each builds an Event through createEvent, clamps
 * its fired time to the configured minute-of-day window, saves the event and then saves the
 * changed UserState. changePin and trackPosition only save an event, and changeActivity chains
 * geht and kommt.
 */
package de.torletec.zepclock.service;

import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import de.torletec.zepbase.service.DbService;
import de.torletec.zepbase.util.DateHelper;
import de.torletec.zepbase.util.TimeHelper;
import de.torletec.zepclock.Constants;
import de.torletec.zepclock.R;
import de.torletec.zepclock.ZepClock;
import de.torletec.zepclock.ZepSettings;
import de.torletec.zepclock.db.model.Event;
import de.torletec.zepclock.db.model.UserState;

import java.util.Calendar;
import java.util.Date;

public class EventService {

  private static final String TAG = "EventService";

  private static EventService sInstance ;

  public static EventService get() {
    if (sInstance == null) {
      sInstance = new EventService();
    }
    return sInstance;
  }

  private Event createEvent(int eventType) {

    return createEvent(eventType, null);
  }

  // TODO: define event type definitions in Event constants?
  private Event createEvent(int eventType, UserState user) {
    Event event = new Event();
    event.setEventType(eventType);
    if (user != null) {
      event.setUserid(user.getUserid());
    } else {
      event.setUserid("anonym");
    }
    event.setDevice(ZepSettings.get().getDeviceKey());
    boolean track = ZepSettings.get().getTrack();

    if (track) {
      Location location = ZepClock.getLocation();
      if (location != null) {
        event.setLongitude(location.getLongitude());
        event.setLatitude(location.getLatitude());
      }
      else {
        event.setLongitude(0d);
        event.setLatitude(0d);
      }
    }
    event.setData(null);
    String comment = "";
    if (user != null && ! TextUtils.isEmpty(user.getBemerkung())) {
      comment = user.getBemerkung();
    }
    if (ZepSettings.get().isAdminMode()) {
      comment += " " + ZepClock.getContext().getResources().getString(R.string.strAdminModeComment);
    }
    event.setComment(comment);
    Date date = new Date();
    // "kommt" events are fired one second later
    if (eventType == Constants.EVENT_TYPE_KOMMT) {
      Calendar cal = Calendar.getInstance();
      cal.setTime(date);
      cal.add(Calendar.SECOND, 1);
      date = cal.getTime();
    }
    event.setFired(date);
    return event;
  }

  private void kommt(UserState user) {
    Event event = createEvent(Constants.EVENT_TYPE_KOMMT, user);

    // A negative limit disables that bound. Example: with minTime 420 and a fired time of 06:30
    // (390 minutes), the fired time is rebuilt from its own date with minute 420.
    int minTime = ZepSettings.get().getMinMinutesOfDay();
    if(minTime >= 0){
      if(TimeHelper.minutesOfDayFromDate(event.getFired()) < minTime){
        event.setFired(DateHelper.makeDateWithTime(event.getFired(), minTime));
      }   
    }

    int maxTime = ZepSettings.get().getMaxMinutesOfDay();
    if(maxTime >= 0){
      if(TimeHelper.minutesOfDayFromDate(event.getFired()) > maxTime){
        event.setFired(DateHelper.makeDateWithTime(event.getFired(), maxTime));
      }   
    }

    // This replaces the comment assembled in createEvent, including any admin-mode suffix.
    event.setComment(user.getBemerkung());
    Log.d(TAG, "kommt: " + user.getBemerkung());
    event.setDeltaSeconds(0);
    DbService.get().saveOrUpdate(event);

    user.setStatus(UserState.Status.ANWESEND);
    DbService.get().saveOrUpdate(user);

    Log.d(TAG, "kommt");
  }

  private void geht(UserState user) {
    Event event = createEvent(Constants.EVENT_TYPE_GEHT, user);

    int maxTime = ZepSettings.get().getMaxMinutesOfDay();
    if(maxTime >= 0){
      if(TimeHelper.minutesOfDayFromDate(event.getFired()) > maxTime){
        event.setFired(DateHelper.makeDateWithTime(event.getFired(), maxTime));
      }   
    }
    int minTime = ZepSettings.get().getMinMinutesOfDay();
    if(minTime >= 0){
      if(TimeHelper.minutesOfDayFromDate(event.getFired()) < minTime){
        event.setFired(DateHelper.makeDateWithTime(event.getFired(), minTime));
      }   
    }    
    event.setComment(user.getBemerkung());
    event.setDeltaSeconds(-1);
    DbService.get().saveOrUpdate(event);

    // Minutes since the last status change go into the total; the daily total grows only if that
    // change was today, otherwise it restarts at the minutes since midnight and is dated now.
    int diff = TimeHelper.getMinutesSince(user.getStatusSince());
    user.addOfflineDauer(diff);
    if (DateHelper.isVonHeute(user.getStatusSince())) {
      user.addOfflineDauerHeute(diff);
    } else {
      user.setOfflineDauerHeute(TimeHelper.getMinutesSinceMidnight());
      user.setOfflineDauerHeuteDatum(new Date());
    }

    user.setStatus(UserState.Status.ABWESEND);
    // Because the remark is cleared here, changeActivity must set the new activity only after geht
    // returns.
    user.setStatusSince(null);
    user.setBemerkung(null);
    DbService.get().saveOrUpdate(user);

    Log.d(TAG, "geht");
  }

  public void toggleAnwesenheit(UserState user) {
    if (user.isAnwesend()) {
      geht(user);
    } else {
      kommt(user);
    }
    Log.d(TAG,
        "Status von " + user.getDisplayName() + ", Status: "
        + (user.isAnwesend() ? "anwesend" : "abwesend"));
  }

  public void changePin(UserState userState, String newPin) {
    int type = Constants.EVENT_TYPE_CHANGE_PIN;
    if (ZepSettings.get().isAdminMode()) {
      type = Constants.EVENT_TYPE_CHANGE_PIN_BY_ADMIN;
    }
    
    Event pinEvent = createEvent(type, userState);
    pinEvent.setData(newPin);
    DbService.get().saveOrUpdate(pinEvent);

    Log.d(TAG, "Change PIN");
  }

  public void changeActivity(UserState user, String newActivity) {
    // Only a present user is changed: geht closes the current period, then kommt opens a new one
    // with newActivity as its comment. An absent user is left untouched.
    if (user.isAnwesend()) {
      geht(user);
      user.setBemerkung(newActivity);
      kommt(user);
    }
  }
  
  public void trackPosition() {
    Event locationEvent = createEvent(Constants.EVENT_TYPE_GPS_TRACK);
    DbService.get().saveOrUpdate(locationEvent);

    Log.d(TAG, "GPS location update");
  }
}
