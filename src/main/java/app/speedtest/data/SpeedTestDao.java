/*
 * Gives Room data access to the results table: inserts, single-row lookups by id, speed or time,
 * counts, and updates of a result's name or apps JSON.
 */
package app.speedtest.data;

import android.net.ConnectivityManager;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

import app.speedtest.model.SpeedTestResult;

/**
 * The saved speed tests; "best" and "worst" go by download speed.
 */
@Dao
public abstract class SpeedTestDao {

    /**
     * Returns the new row's id.
     */
    @Insert
    public abstract long insert(SpeedTestResult result);

    @Query("SELECT * FROM results WHERE id = :id")
    public abstract SpeedTestResult getById(long id);

    /**
     * With no rows, Room returns null. Among equal download speeds, the query does not fix which
     * row is picked; the same holds for worstResult.
     */
    @Query("SELECT * FROM results ORDER BY downloadSpeed DESC LIMIT 1")
    public abstract SpeedTestResult bestResult();

    @Query("SELECT * FROM results ORDER BY downloadSpeed ASC LIMIT 1")
    public abstract SpeedTestResult worstResult();

    /**
     * "Latest" is decided by timeStamp, not by id.
     */
    @Query("SELECT * FROM results ORDER BY timeStamp DESC LIMIT 1")
    public abstract SpeedTestResult latestResult();

    /** Newest first. */
    @Query("SELECT * FROM results WHERE timeStamp >= :since ORDER BY timeStamp DESC")
    public abstract List<SpeedTestResult> resultsSince(long since);

    @Query("SELECT COUNT(*) FROM results")
    public abstract int getCount();

    /**
     * Counts distinct latitude and longitude pairs, so repeated tests at one spot count once.
     */
    @Query("SELECT COUNT(*) FROM (SELECT DISTINCT latitude, longitude FROM results)")
    public abstract int countDistinctLocations();

    @Query("SELECT COUNT(*) FROM results WHERE connectionType = :connectionType")
    public abstract int countByConnectionType(int connectionType);

    /**
     * Only rows whose connectionType is TYPE_MOBILE count; other types and the unknown value -1
     * are left out.
     */
    public int totalTestsOnCell() {
        return countByConnectionType(ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * An id with no matching row updates nothing; the same holds for updateAppsJson.
     */
    @Query("UPDATE results SET name = :name WHERE id = :id")
    public abstract void updateName(long id, String name);

    @Query("UPDATE results SET appsJson = :appsJson WHERE id = :id")
    public abstract void updateAppsJson(long id, String appsJson);
}
