/*
 * A Room database of SpeedTestResult rows, reached through speedTestDao. getInstance is
 * synchronized and caches one instance per application context. A different application context
 * closes the old database and builds a new one on the same file.
 */
package meteor.test.and.grade.internet.connection.speed.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.speedtest.data.SpeedTestDao;
import app.speedtest.model.SpeedTestResult;
import meteor.test.and.grade.internet.connection.speed.Application;

/**
 * The app's store of saved speed tests. Screens read it on the main thread, so that is allowed.
 */
@Database(entities = {SpeedTestResult.class}, version = 1, exportSchema = false)
public abstract class SpeedTestDatabase extends RoomDatabase {

    private static SpeedTestDatabase instance;
    private static Context instanceContext;

    /** @param context any context, or null to use the application's */
    public static synchronized SpeedTestDatabase getInstance(Context context) {
        // Using getApplicationContext lets all components of one app share an instance. A null
        // context falls back to Application.getInstance, which needs Application.onCreate to have
        // run.
        Context appContext = context != null ? context.getApplicationContext() : Application.getInstance();
        // One database per application object (a new one is made only when the process's
        // application changes, as between tests).
        if (instance == null || instanceContext != appContext) {
            if (instance != null) {
                // The old database is closed before the field is replaced, so any reference still
                // held to it can no longer be used.
                instance.close();
            }
            instanceContext = appContext;
            instance = Room.databaseBuilder(appContext, SpeedTestDatabase.class, "speedtest.db")
                    .allowMainThreadQueries()
                    .build();
        }
        return instance;
    }

    public abstract SpeedTestDao speedTestDao();
}
