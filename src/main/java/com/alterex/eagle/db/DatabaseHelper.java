/*
 * Opens the library database for the app's BaseContext. It takes the schema version from
 * getDBVersion, so callers pass only the models and an observer.
 */
package com.alterex.eagle.db;

import com.alterex.eagle.base.BaseContext;

import java.util.List;

/**
 * The app's database is com.pelnodor.database.DatabaseHelper; this opens it for the app's own
 * BaseContext.
 */
public final class DatabaseHelper {

    /**
     * Extends the library listener so callers can name it through this class.
     */
    public interface DataBaseObserverListener extends com.pelnodor.database.DatabaseHelper.DataBaseObserverListener {
    }

    public static com.pelnodor.database.DatabaseHelper getInstance(BaseContext context, List<Class> models,
                                                                   DataBaseObserverListener listener) {
        return com.pelnodor.database.DatabaseHelper.getInstance(context, context.getDBVersion(), models, listener);
    }

    private DatabaseHelper() {
    }
}
