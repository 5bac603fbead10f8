package ge.com.crossrefandroid.model;

import android.content.Context;
import android.widget.ArrayAdapter;

import ge.com.crossrefandroid.R;

import java.util.List;

/**
 * Shows a list of strings, one per row of the layout the caller passes; the text goes to its
 * txtItem view.
 */
public class CustomListAdapter extends ArrayAdapter<String> {

    public CustomListAdapter(Context context, int resource, List<String> items) {
        super(context, resource, R.id.txtItem, items);
    }
}
