/*
 * Loads speed test results off the main thread for the map screen. Each AsyncTask holds its DAO
 * and callback only through weak references, runs the query in doInBackground and passes the
 * result to the callback in onPostExecute on the main thread. If the callback has been collected,
 * the result is dropped; if the DAO has been collected, the task yields null. ResultFilter picks
 * which single-result query BestWorstLoadTask runs, and the two callback interfaces match the two
 * result shapes.
 */
package app.speedtest.map

import android.os.AsyncTask
import java.lang.ref.WeakReference
import app.speedtest.data.SpeedTestDao
import app.speedtest.model.SpeedTestResult

/**
 * Repository class for loading speed test results from the database.
 * Uses AsyncTasks for DB access calls.
 */

class SpeedTestRepository(val dao: SpeedTestDao) {



    enum class ResultFilter {
        LATEST,

        BEST,

        WORST


    }

    interface SingleResultCallback {
        fun onResultLoaded(result: SpeedTestResult?)
    }

    interface ListResultCallback {
        fun onResultsLoaded(result: List<SpeedTestResult>?)
    }

    /**
     * Runs the single-result query chosen by filter; the when expression must cover every
     * ResultFilter value, so adding a value needs a new branch.
     */
    class BestWorstLoadTask(dao: SpeedTestDao, callback: SingleResultCallback?, val filter: ResultFilter) : AsyncTask<Void, Void, SpeedTestResult?>() {
        /**
         * With weak references a pending task does not keep its callback or DAO alive; a cleared
         * callback turns onPostExecute into a no-op.
         */
        val callbackRef: WeakReference<SingleResultCallback?>
        val daoRef: WeakReference<SpeedTestDao>

        protected override fun doInBackground(vararg params: Void?): SpeedTestResult? {
            val dao = daoRef.get()
            return when (filter) {
                ResultFilter.BEST -> dao?.bestResult()
                ResultFilter.WORST -> dao?.worstResult()
                ResultFilter.LATEST -> dao?.latestResult()
            }
        }

        override fun onPostExecute(result: SpeedTestResult?) {
            callbackRef.get()?.onResultLoaded(result)
        }

        init {
            callbackRef = WeakReference(callback)
            daoRef = WeakReference(dao)
        }
    }


    class RecentResultsLoadTask(dao: SpeedTestDao, callback: ListResultCallback?, val timestamp: Long) : AsyncTask<Void, Void, List<SpeedTestResult>?>() {
        val callbackRef: WeakReference<ListResultCallback?>
        val daoRef: WeakReference<SpeedTestDao>

        protected override fun doInBackground(vararg params: Void?): List<SpeedTestResult>? {
            val dao = daoRef.get()
            // Returns every result from timestamp onward, or null if the DAO has been collected.
            return dao?.resultsSince(timestamp)
        }

        override fun onPostExecute(result: List<SpeedTestResult>?) {
            // A task cancelled through cancel() gets onCancelled instead of this method, so its
            // callback is not called.
            callbackRef.get()?.onResultsLoaded(result)
        }

        init {
            callbackRef = WeakReference(callback)
            daoRef = WeakReference(dao)
        }
    }



}
