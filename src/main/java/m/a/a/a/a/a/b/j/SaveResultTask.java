/*
 * Runs the DAO insert on an AsyncTask worker thread and delivers the outcome on the main thread:
 * the row id returned by insert passes from doInBackground to onPostExecute.
 */
package m.a.a.a.a.a.b.j;

import android.os.AsyncTask;

import app.speedtest.data.SpeedTestDao;
import app.speedtest.map.SaveResultListener;
import app.speedtest.model.SpeedTestResult;

/**
 * Saves a result off the main thread and hands its new id to the listener on the main thread.
 */
public class SaveResultTask extends AsyncTask<Void, Void, Long> {

    private final SpeedTestResult result;
    private final SaveResultListener listener;
    private final SpeedTestDao dao;

    public SaveResultTask(SpeedTestResult result, SaveResultListener listener, SpeedTestDao dao) {
        this.result = result;
        this.listener = listener;
        this.dao = dao;
    }

    @Override
    protected Long doInBackground(Void... voids) {
        return dao.insert(result);
    }

    @Override
    protected void onPostExecute(Long id) {
        // The id is written into the same object that was passed in, so the caller's reference
        // also carries it by the time the listener runs.
        result.id = id;
        listener.onResultSaved(result);
    }
}
