/*
 * Base model with an ORMLite generated integer id, which stays null until ORMLite assigns it on
 * insert; isNew tests exactly that.
 */
package de.torletec.zepbase.db;

import com.j256.ormlite.field.DatabaseField;

public class DbBase {

    @DatabaseField(generatedId = true)
    Integer id;

    public Integer getId() {

        return id;
    }

    public boolean isNew() {

        return (getId() == null);
    }
}
