/*
 * Shows saved results in a RecyclerView. onCreateView builds the list with its adapter and keeps
 * the header and empty view in public fields. Each onResume then queries the database on a
 * background thread and passes the fragment and the rows to HistoryUpdateTask on the UI thread.
 */
package app.speedtest.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.speedtest.data.SpeedTestDao;
import app.speedtest.model.SpeedTestResult;
import m.a.a.a.a.a.b.h.SpeedTestResultAdapter;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

/**
 * The history tab: every saved result, newest first, under a header with the count and the data
 * used, or an empty view when nothing was saved yet.
 */
public class HistoryFragment extends Fragment {

    /**
     * Static, so a single thread serves every instance and queries run in submission order; a
     * second resume waits behind the first.
     */
    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor();

    public SpeedTestResultAdapter adapter;
    public TextView dataUsedHeader;
    public View resultsList;
    public View emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_history, container, false);
        dataUsedHeader = v.findViewById(R.id.dataUsedHeader);
        emptyView = v.findViewById(R.id.emptyView);
        RecyclerView list = v.findViewById(R.id.resultsList);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new SpeedTestResultAdapter();
        list.setAdapter(adapter);
        resultsList = list;
        return v;
    }

    /** Reloads on every resume, so a test or a rename made meanwhile shows up. */
    @Override
    public void onResume() {
        super.onResume();
        // Captured on the main thread, because requireActivity throws once the fragment is
        // detached; the posted task still goes to this activity.
        final FragmentActivity activity = requireActivity();
        final SpeedTestDao dao = SpeedTestDatabase.getInstance(activity).speedTestDao();
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                // A lower bound of 0 takes in every row with a non-negative timestamp.
                List<SpeedTestResult> results = dao.resultsSince(0L);
                activity.runOnUiThread(new HistoryUpdateTask(HistoryFragment.this, results));
            }
        });
    }
}
