/*
 * Applies the user states sent by the server to the local database and returns the latest modified
 * value among inserted or updated entries. Each entry carries an action: delete removes the local
 * row, status only marks it synchronized, and insert or update create or overwrite it through
 * copyUserState. With delete_missing set, local user states whose id did not appear in the list
 * are deleted afterwards. The method declares SQLException, so database failures reach the caller
 * instead of being handled here.
 */
package de.torletec.zepclock.service.sync;

import android.text.TextUtils;
import android.util.Log;

import de.torletec.zepbase.service.DbService;
import de.torletec.zepbase.util.DateHelper;
import de.torletec.zepclock.db.model.UserState;
import de.torletec.zepclock.response.types.XmlUserState;
import de.torletec.zepclock.service.BoService;
import de.torletec.zepclock.service.ServiceManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserStateSyncHelper
{
    final static String TAG = "UserStateSyncHelper";

    public static String syncUserStates(List<XmlUserState> xmlobjects, boolean delete_missing) throws SQLException
    {
        DbService dbService = ServiceManager.dbService();

        String max_modified = null;

        // A null or empty list returns null, and with delete_missing set it first deletes every
        // local user state.
        if (xmlobjects==null || xmlobjects.size()==0)
        {
            if (delete_missing)
                BoService.get().deleteAllUserStates();
            return max_modified;
        }

        // Lokale User-IDs sammeln; was nach dem Abgleich übrig bleibt, fehlt in der Server-Antwort.
        List<UserState> localobjects = BoService.get().getAllUserStates();
        List<String> missing_user_ids = new ArrayList<>(localobjects.size());
        for ( UserState obj : localobjects )
        {
            missing_user_ids.add( obj.getUserid() );
        }

        for (XmlUserState xmlObj : xmlobjects )
        {
            Log.d(TAG, "syncUserStates, User id="+xmlObj.getDbId());

            // An entry without a user id cannot be matched to a local row, so it is skipped and
            // changes nothing.
            if (TextUtils.isEmpty(xmlObj.getUserid()))
            {
                Log.e(TAG, "UserState ohne Id vom Server erhalten. Ignoriert.");
                continue;
            }

            // Removing the id marks the local row as still known to the server, whatever the
            // action, so it survives the delete_missing pass.
            missing_user_ids.remove( xmlObj.getUserid() );

            UserState modelObj = BoService.get().getUserStateByUserid(xmlObj.getUserid());
            String action = xmlObj.getAction();
            // Delete and status need an existing row; for an unknown user id they fall through
            // both branches below and do nothing.
            if ("delete".equals(action) && modelObj != null)
            {
                dbService.deleteObject(modelObj);
            }
            else
            if ("status".equals(action) && modelObj != null)
            {
                modelObj.setSynchronized();
                modelObj.setModified(xmlObj.getModified());
                dbService.saveOrUpdate(modelObj);
            }
            else
            if ("insert".equals(action) ||
                "update".equals(action))
            {
                // Insert and update are handled alike: a missing row is created, an existing one
                // overwritten, so a repeated insert does not add a second row.
                if (modelObj == null)
                {
                    modelObj = new UserState();
                    modelObj.setUserid(xmlObj.getUserid());
                    modelObj.setCreated();
                }
                copyUserState(xmlObj, modelObj);
                modelObj.setSynchronized();
                modelObj.setLastSynchronized( new Date() );
                modelObj.setModified(xmlObj.getModified());
                // max_modified enthält das jüngste Änderungsdatum aller eingefügten/geänderten Einträge.
                if ( max_modified == null )
                    max_modified = xmlObj.getModified();
                else
                if ( xmlObj.getModified() != null && max_modified.compareTo( xmlObj.getModified() ) < 0 )
                    max_modified = xmlObj.getModified();

                // copyUserState already copied both error fields; this block sets the sync flag
                // again, so a positive code leaves the row unsynchronized, while zero or a
                // negative code is stored as 0 with no message.
                if (xmlObj.getErrorCode()>0)
                {
                    modelObj.setErrorMessage(xmlObj.getErrorMessage());
                    modelObj.setErrorCode(xmlObj.getErrorCode());
                    modelObj.resetSynchronized();
                }
                else
                {
                    modelObj.setErrorCode(0);
                    modelObj.setErrorMessage(null);
                }
                dbService.saveOrUpdate(modelObj, false);
            }
        }


        // Runs only after the whole list is processed; each id still left is looked up again and
        // its row deleted if present.
        if ( delete_missing )
        {
            for ( String missing_id : missing_user_ids )
            {
                UserState modelObj = BoService.get().getUserStateByUserid(missing_id);
                if (modelObj!=null)
                {
                    dbService.deleteObject(modelObj);
                }
            }
        }

        // Null when no insert or update entry was seen or none of them carried a modified value.
        return max_modified;
    }

    /**
     * Vorname and Name keep their local value when the server sends them empty. All other fields
     * are overwritten, even with null. A missing status or one other than "1" or "0" leaves the
     * status unchanged.
     */
    private static void copyUserState(XmlUserState xmlobject, UserState modelobject)
    {
        modelobject.setUserid(xmlobject.getUserid());
        if (!TextUtils.isEmpty(xmlobject.getVorname()))
            modelobject.setVorname(xmlobject.getVorname());
        if (!TextUtils.isEmpty(xmlobject.getName()))
            modelobject.setName(xmlobject.getName());
        modelobject.setZepName(xmlobject.getZepName());
        modelobject.setZepKurz(xmlobject.getZepKurz());
        modelobject.setPhone(xmlobject.getPhone());
        modelobject.setMobile(xmlobject.getMobile());
        modelobject.setEmail(xmlobject.getEmail());
        modelobject.setBemerkung(xmlobject.getBemerkung());

        modelobject.setEntgeltzeitTag(xmlobject.getEntgeltzeitTag());
        modelobject.setRegelarbeitszeitTag(xmlobject.getRegelarbeitszeitTag());
        modelobject.setEntgeltzeitMonat(xmlobject.getEntgeltzeitMonat());
        modelobject.setObergrenzeMonat(xmlobject.getObergrenzeMonat());
        modelobject.setUeberstundenSaldo( xmlobject.getUeberstundenSaldo() );

        if (xmlobject.getStatus() != null)
        switch(xmlobject.getStatus())
        {
            case "1": modelobject.setStatus(UserState.Status.ANWESEND); break;
            case "0": modelobject.setStatus(UserState.Status.ABWESEND); break;
        }
        // A missing or empty since-value keeps the local status time.
        if (!TextUtils.isEmpty(xmlobject.getSeit()))
            modelobject.setStatusSince(DateHelper.timestampFromString(xmlobject.getSeit()));
        // Both offline counters are reset on every copy from the server, so offline time counted
        // locally is discarded.
        modelobject.setOfflineDauer(0);
        modelobject.setOfflineDauerHeute(0);

        modelobject.setImageData(xmlobject.getImage());

        modelobject.setCode(xmlobject.getCode());
        modelobject.setMessage(xmlobject.getMessage());

        // syncUserStates adjusts these two fields again right after this call.
        modelobject.setErrorCode(xmlobject.getErrorCode());
        modelobject.setErrorMessage(xmlobject.getErrorMessage());
    }


}
