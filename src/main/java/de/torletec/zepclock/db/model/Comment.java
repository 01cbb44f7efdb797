package de.torletec.zepclock.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import de.torletec.zepbase.db.DbBase;
import de.torletec.zepclock.Constants;

/**
 * An activity text (Tätigkeit) as a table row.
 */
@DatabaseTable(tableName = "comments")
public class Comment extends DbBase {

	@DatabaseField(canBeNull = true, width = Constants.FIELD_LENGTH_COMMENT)
	String comment;
}
