/*
 * Adapter for the history list. It binds each row's name, age and overall level into item_history
 * views and opens TestDetailsActivity on a tap, passing the result's id. Callers fill items
 * directly and must notify the adapter themselves. prepareItems refreshes the age text of the rows
 * passed to it before they are shown.
 */
package m.a.a.a.a.a.b.h;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.speedtest.model.SpeedTestResultRow;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.TestDetailsActivity;
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView;

/** The history rows; tapping one opens its details. */
public class SpeedTestResultAdapter extends RecyclerView.Adapter<SpeedTestResultAdapter.RowHolder> {

    /** Request code of the details screen; it answers RESULT_FIRST_USER after a rename. */
    public static final int DETAILS_REQUEST = 7;

    public final List<SpeedTestResultRow> items = new ArrayList<>();

    /** Brings the rows' "time ago" texts up to now. */
    public void prepareItems(List<SpeedTestResultRow> rows) {
        // Only the given rows change; items changes only if the same objects are passed in.
        for (SpeedTestResultRow row : rows) {
            row.updateTimeAgo();
        }
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        // The listener captures this row, and a recycled holder gets a new listener on every bind.
        final SpeedTestResultRow row = items.get(position);
        holder.name.setText(row.result.name);
        holder.timeAgo.setText(row.timeAgo);
        holder.performance.setPerformance(row.performance);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = view.getContext();
                // SPEEDTEST_ID carries the result's Room id.
                Intent intent = new Intent(context, TestDetailsActivity.class).putExtra("SPEEDTEST_ID", row.result.id);
                // From an activity, the details screen reports back under DETAILS_REQUEST. Any
                // other context cannot receive a result and has to start a new task.
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(intent, DETAILS_REQUEST);
                } else {
                    context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView timeAgo;
        final CircularTextView performance;

        RowHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tvName);
            timeAgo = view.findViewById(R.id.tvTimeAgo);
            performance = view.findViewById(R.id.ctvPerformance);
        }
    }
}
