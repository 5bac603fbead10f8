/*
 * Feeds an autocomplete-style list from a list of product JSON objects, showing each product's
 * code and name in an autocompleteitem row. The caller's list is kept and read directly by
 * getCount, getItem and getView.
 */
package ge.com.crossrefandroid.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ge.com.crossrefandroid.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoListAdapter extends ArrayAdapter<JSONObject> {

    private Context context;
    private ArrayList<JSONObject> objects;

    public AutoListAdapter(Context context, int listItemContent, ArrayList<JSONObject> objects) {
        super(context, listItemContent);
        this.objects = objects;
        this.context = context;
    }

    /**
     * The superclass gets no items, so the count and the items must come from this list.
     */
    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public JSONObject getItem(int i) {
        return objects.get(i);
    }

    @Override
    public View getView(int i, View listItem, ViewGroup viewGroup) {

        // A recycled row is reused as it is, and a new one is inflated only when none is given.
        if (listItem == null)
        {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            listItem = vi.inflate(R.layout.autocompleteitem, null);

        }

        try {

            // A missing key makes getString throw. The catch then logs it and returns the row
            // unchanged, which can leave text from an earlier item in a reused row.
            String partno = objects.get(i).getString("productcode");
            String name = objects.get(i).getString("productname");

            if(partno != null){
                TextView txtView = listItem.findViewById(R.id.txtItemName);
                txtView.setText("Part Number :"+partno);

                txtView = listItem.findViewById(R.id.txtItemDesc);
                txtView.setText("Name :"+name);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return listItem;
    }
}
