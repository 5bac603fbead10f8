/*
 * Binds a JSONArray of header objects to a RecyclerView. Each header's text comes from "header",
 * and its width is "count" times the 120 dp column width ContentAdapter uses. One header can
 * therefore span several content columns.
 */
package ge.com.crossrefandroid.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ge.com.crossrefandroid.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeaderAdapter extends RecyclerView.Adapter<HeaderAdapter.HeaderAdapterViewHolder> {


    private Context context;
    /**
     * Each object needs a "header" string and an integer "count".
     */
    private JSONArray jsonArray;

    public HeaderAdapter(JSONArray jsonArray, Context _context) {
        this.jsonArray = jsonArray;
        this.context = _context;
    }


    public class HeaderAdapterViewHolder extends RecyclerView.ViewHolder {

        public TextView txtHeader;

        public HeaderAdapterViewHolder(View view) {
            super(view);
            txtHeader = view.findViewById(R.id.txtHeader);
        }
    }

    @Override
    public HeaderAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dataheaderitem, parent, false);

        return new HeaderAdapterViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(HeaderAdapterViewHolder holder, int position) {

        try {
            JSONObject jsonObject = jsonArray.getJSONObject(position);
            // The cast requires the header's parent to be a LinearLayout.
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)holder.txtHeader.getLayoutParams();
            // Each column counts as 120 dp, the width ContentAdapter gives a grade column, e.g.
            // count 3 gives 360 dp, which is 720 px at density 2.0.
            param.width = dpToPx(jsonObject.getInt("count") * 120);
            holder.txtHeader.setLayoutParams(param);
            // If "count" or "header" is missing, the exception skips the remaining steps. A reused
            // holder then keeps its earlier width or text.
            holder.txtHeader.setText(jsonObject.getString("header"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same conversion as ContentAdapter, so both compute the same pixel width for the same dp.
     */
    public int dpToPx(int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }
    @Override
    public int getItemCount() {
        return jsonArray.length();
    }
}
