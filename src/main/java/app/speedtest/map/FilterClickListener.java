/*
 * Handles a tap on one filter button of the map screen. It repaints every other button as
 * unselected, records the chosen filter in both the fragment and the shared MapFilters instance,
 * and leaves the chosen button's look to the fragment's selectFilterButton.
 */
package app.speedtest.map;

import android.view.View;

import java.util.List;

import app.map.MapFilters;
import app.speedtest.model.FilterButton;
import meteor.test.and.grade.internet.connection.speed.R;

/**
 * Selects the filter button at {@code index}, deselects the others, and shows that filter's results.
 */
public final class FilterClickListener implements View.OnClickListener {

    public final SpeedTestMapFragment fragment;
    public final List<FilterButton> buttons;
    public final int index;

    public FilterClickListener(SpeedTestMapFragment fragment, List<FilterButton> buttons, int index) {
        this.fragment = fragment;
        this.buttons = buttons;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        FilterButton selected = buttons.get(index);
        // Buttons are compared by identity, so only the exact entry at index escapes the reset.
        for (FilterButton button : buttons) {
            if (button != selected) {
                button.getView().setBackgroundResource(R.drawable.button_white_toggle_unselected);
                button.getView().setTextColor(fragment.getResources().getColor(R.color.filter_unselected_text_color));
            }
        }
        fragment.setCurrentFilter(selected.getFilter());
        MapFilters.getInstance().setCurrentFilter(selected.getFilter());
        fragment.selectFilterButton(selected);
    }
}
