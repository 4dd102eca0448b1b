// Stand-in for Play services measurement's local store: a real SQLite file with the tables the tasks name.
package app.measurement;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** Opens the database file on first use, creating raw_events and trigger_uris. */
public final class MeasurementStore extends UploadComponent {
    static final String DATABASE_NAME = "measurement.db";
    private final SQLiteOpenHelper helper;

    public MeasurementStore(final UploadController controller) {
        super(controller);
        this.helper = new SQLiteOpenHelper(host.context, DATABASE_NAME, null, 1) {
            @Override
            public void onCreate(final SQLiteDatabase db) {
                db.execSQL("CREATE TABLE raw_events (name TEXT, elapsed_time INTEGER)");
                db.execSQL("CREATE TABLE trigger_uris (trigger_uri TEXT, timestamp_millis INTEGER)");
            }

            @Override
            public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
            }
        };
    }

    public SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }

    /** True once the database file exists. */
    public boolean hasDatabase() {
        return host.context.getDatabasePath(DATABASE_NAME).exists();
    }

    /** The stand-in keeps no stale data of its own; only the thread and state are checked. */
    public void cleanUp() {
        checkOnWorkerThread();
        checkInitialized();
    }
}
