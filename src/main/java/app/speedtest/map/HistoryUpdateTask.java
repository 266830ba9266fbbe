package app.speedtest.map;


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

    public final HistoryFragment presenter;
    public final List results;

    public HistoryUpdateTask(HistoryFragment presenter, List results) {
        this.presenter = presenter;
        this.results = results;
    }

    @Override
    public void run() {
        "run() called: ".concat("".concat(String.valueOf(results)));
        SpeedTestResultAdapter adapter = presenter.adapter;
        adapter.prepareItems(adapter.items);
        // No list is shown as an empty one.
        final List results = this.results != null ? this.results : Collections.emptyList();
        if (results != null) {
            int historySize = adapter.items.size();
            int n = results.size();
            // Removal of the old range and insertion of the n new rows are reported separately
            // through mObservable.
            adapter.items.clear();
            adapter.notifyItemRangeRemoved(0, historySize);
            for (SpeedTestResult result : (List<SpeedTestResult>) results) {
                adapter.items.add(new SpeedTestResultRow(result, true));
            }
            adapter.notifyItemRangeInserted(0, n);
        }
        // Sums bytesUsed over every result.
        long bytesUsed = 0L;
        for (SpeedTestResult result : (List<SpeedTestResult>) results) {
            bytesUsed += result.bytesUsed;
        }
        // Decimal megabytes, truncated. For example, 2,500,000 bytes shows as 2 MB.
        long megabytesUsed = bytesUsed / 1000L / 1000L;
        // This English text is kept when getString throws IllegalStateException, as it does when
        // the fragment has no context.
        String header = String.format(Locale.US, "%d Results | %d MB of data used", Integer.valueOf(results.size()),
                Long.valueOf(megabytesUsed));
        try {
            header = String.format(presenter.getString(R.string.data_used_header), Integer.valueOf(results.size()),
                    Long.valueOf(megabytesUsed));
        } catch (IllegalStateException e) {
            Utils.logError("HistoryFragment", e);
        }
        presenter.dataUsedHeader.setText(header);
        // An empty list hides the list and header (8 is GONE) and shows emptyView.
        boolean empty = results.isEmpty();
        presenter.resultsList.setVisibility(empty ? 8 : 0);
        presenter.dataUsedHeader.setVisibility(empty ? 8 : 0);
        boolean isEmpty = results.isEmpty();
        presenter.emptyView.setVisibility(!isEmpty ? 8 : 0);
    }
}
