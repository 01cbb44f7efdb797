/*
 * Adds sync timestamps to a stored model: created, modified, synched and deleted, each null when
 * unset. The setters for modified also clear synched, and the setters for synched also clear
 * modified. Timestamps taken from the clock come from getNow, which shifts the current time by
 * deltaSeconds. That offset is not a database field and is excluded from Java serialization.
 */
package de.torletec.zepbase.db;

import com.j256.ormlite.field.DatabaseField;

import de.torletec.zepbase.util.DateHelper;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class SynchBase extends DbBase implements Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField(canBeNull = false)
    Date created;
    @DatabaseField(canBeNull = true)
    Date deleted;
    @DatabaseField(canBeNull = true)
    Date modified;
    @DatabaseField(canBeNull = true)
    Date synched;

    /**
     * Offset in seconds that getNow adds to the clock; 0 uses the clock as is, and -30 stamps
     * times 30 seconds earlier.
     */
    transient int deltaSeconds = 0;


    public boolean isModified() {

        return (modified != null);
    }


    public boolean isSynchronized() {

        return (synched != null);
    }


    public boolean isDeleted() {

        return (deleted != null);
    }

    /**
     * Sets the creation date and the modification date.
     */
    public void setCreated() {

        created = getNow();

        // Passing the same Date makes modified equal to created, and it also clears synched.
        setModified(created);
    }

    /**
     * Sets the deleted flag.
     */
    public void setDeleted() {

        deleted = getNow();
    }

    /**
     * Reset the deleted flag.
     */
    public void resetDeleted() {

        deleted = null;
    }

    /**
     * Sets the modification date.
     */
    public void setModified() {

        modified = getNow();

        resetSynchronized();
    }

    public void setModified(Date timestamp) {

        modified = timestamp;

        resetSynchronized();
    }

    public void setModified(String timestamp) {

        // DateHelper does the parsing; synched is cleared whatever that parse returns.
        modified = DateHelper.timestampFromString(timestamp);

        resetSynchronized();
    }

    /**
     * Resets the modification date
     */
    public void resetModified() {

        modified = null;
    }

    /**
     * Sets the synchronization date and resets modification date
     */
    public void setSynchronized() {

        synched = getNow();

        resetModified();
    }

    public void setSynchronized(String timestamp) {

        synched = DateHelper.timestampFromString(timestamp);

        resetModified();
    }

    public void setSynchronized(Date timestamp) {

        synched = timestamp;

        resetModified();
    }

    /**
     * Resets the synchronization date
     */
    public void resetSynchronized() {

        synched = null;
    }

    public Date getCreated() {

        return created;
    }

    public Date getDeleted() {

        return deleted;
    }

    public Date getModified() {

        return modified;
    }

    public Date getSynched() {

        return synched;
    }

    public void setDeltaSeconds(int deltaSeconds) {

        this.deltaSeconds = deltaSeconds;
    }

    private Date getNow() {

        Date now = new Date();

        // Zero skips the Calendar arithmetic entirely.
        if (deltaSeconds == 0) {

            return now;
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(now);
        // Calendar.add carries over into minutes, hours and days, so 23:59:50 plus 20 gives
        // 00:00:10 on the next day.
        cal.add(Calendar.SECOND, deltaSeconds);

        return cal.getTime();
    }

}
