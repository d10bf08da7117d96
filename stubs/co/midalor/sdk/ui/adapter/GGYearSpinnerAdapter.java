/* Stand-in for the MidaLor social SDK (no registry serves it): a plain replacement that lets the scene pack run. */
package co.midalor.sdk.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Calendar;

/** The years from this one back to the given first year, newest first. */
public class GGYearSpinnerAdapter extends BaseAdapter {
    private final int currentYear = Calendar.getInstance().get(Calendar.YEAR);
    private final int firstYear;

    public GGYearSpinnerAdapter(int firstYear) {
        this.firstYear = firstYear;
    }

    @Override
    public int getCount() {
        return currentYear - firstYear + 1;
    }

    @Override
    public Object getItem(int position) {
        return currentYear - position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        view.setText(String.valueOf(getItem(position)));
        return view;
    }
}
