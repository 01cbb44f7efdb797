package de.torletec.zepbase.service;

import com.j256.ormlite.stmt.QueryBuilder;

import de.torletec.zepbase.db.DbBase;

/**
 * helper class for extended getAll method in DbService class
 */
public class OrderBy {

    String column;

    int mode;

    public final static int MODE_ASCENDING = 0;
    public final static int MODE_DESCENDING = 1;
    public final static int MODE_RAW = 2;

    /**
     * Helper method for adding any number of ORDER BY clauses to a given QueryBuilder.
     *
     * @param qb Builder to add order by clauses to.
     * @param orderBy List of order by definitions.
     * @param <T>
     * @return
     */
    public static <T extends DbBase> QueryBuilder<T, ?> addTo(QueryBuilder<T, ?> qb, OrderBy[] orderBy) {

        // Null or empty input returns qb unchanged, including a null qb.
        if (qb != null && orderBy != null && orderBy.length > 0) {
            for (OrderBy order : orderBy) {
                if (order.isRaw()) {
                    qb.orderByRaw(order.column);
                }
                else {
                    // Any mode other than ascending or raw sorts descending, including unknown
                    // values.
                    qb.orderBy(order.column, order.isAscending());
                }
            }
        }

        return qb;
    }


    public OrderBy(String column) {

        // Defaults to ascending order.
        this(column, MODE_ASCENDING);
    }

    public OrderBy(String column, int mode) {

        this.column = column;
        this.mode = mode;
    }

    public boolean isAscending() {

        return (mode == MODE_ASCENDING);
    }

    public boolean isDescending() {

        return (mode == MODE_DESCENDING);
    }

    public boolean isRaw() {

        return (mode == MODE_RAW);
    }

}
