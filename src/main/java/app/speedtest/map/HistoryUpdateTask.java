/*
 * Refreshes HistoryFragment from a list of results. It replaces the adapter rows with one
 * SpeedTestResultRow per result, totals the bytes used into a header, and switches between the
 * list and the empty view.
 */
package app.speedtest.map;

import android.view.View;

import app.util.Utils;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import m.a.a.a.a.a.b.h.SpeedTestResultAdapter;
import app.speedtest.model.SpeedTestResult;
import app.speedtest.model.SpeedTestResultRow;
import meteor.test.and.grade.internet.connection.speed.R;

/**
 * @brief History init task
 */
public class HistoryUpdateTask implements Runnable {

    public final HistoryFragment fragment;
    public final List<SpeedTestResult> results;

    public HistoryUpdateTask(HistoryFragment fragment, List<SpeedTestResult> results) {
        this.fragment = fragment;
        this.results = results;
    }

    @Override
    public void run() {
        SpeedTestResultAdapter adapter = fragment.adapter;
        adapter.prepareItems(adapter.items);
        // No list is shown as an empty one.
        final List<SpeedTestResult> results = this.results != null ? this.results : Collections.emptyList();
        if (results != null) {
            // The old row count is read before clearing, so removal is reported for the old range
            // before insertion of the new one. For example, 5 old rows and 3 results report
            // removing 0..5, then inserting 0..3.
            int historySize = adapter.items.size();
            int n = results.size();
            adapter.items.clear();
            adapter.notifyItemRangeRemoved(0, historySize);
            for (SpeedTestResult result : results) {
                adapter.items.add(new SpeedTestResultRow(result, true));
            }
            adapter.notifyItemRangeInserted(0, n);
        }
        long bytesUsed = 0L;
        for (SpeedTestResult result : results) {
            bytesUsed += result.bytesUsed;
        }
        // Decimal megabytes, truncated, so 2,500,000 bytes shows as 2 MB.
        long megabytesUsed = bytesUsed / 1000L / 1000L;
        // The US English text is kept only if getString throws IllegalStateException, which a
        // Fragment does when it is not attached to a context.
        String header = String.format(Locale.US, "%d Results | %d MB of data used", results.size(), megabytesUsed);
        try {
            header = String.format(fragment.getString(R.string.data_used_header), results.size(), megabytesUsed);
        } catch (IllegalStateException e) {
            Utils.logError("HistoryFragment", e);
        }
        fragment.dataUsedHeader.setText(header);
        // An empty list hides the list and header and shows emptyView.
        boolean empty = results.isEmpty();
        fragment.resultsList.setVisibility(empty ? View.GONE : View.VISIBLE);
        fragment.dataUsedHeader.setVisibility(empty ? View.GONE : View.VISIBLE);
        fragment.emptyView.setVisibility(!empty ? View.GONE : View.VISIBLE);
    }
}
