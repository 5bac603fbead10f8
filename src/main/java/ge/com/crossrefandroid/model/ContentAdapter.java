/*
 * Binds a JSONArray of product rows to a RecyclerView, one fixed-width column per object. Eleven
 * text fields are read by key: size, grade, speed, type, ash, mg, weight, thick, surface, wet and
 * capacity. Each column is 120 dp wide, the unit HeaderAdapter multiplies to size its headers, so
 * the header and content columns line up.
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

public class ContentAdapter extends RecyclerView.Adapter<ContentAdapter.ContentAdapterViewHolder> {

    private Context context;
    /**
     * One JSON object per column. Its length is the item count, and each position indexes it
     * directly.
     */
    private JSONArray jsonArray;

    public ContentAdapter(JSONArray jsonArray, Context _context) {
        this.jsonArray = jsonArray;
        this.context = _context;
    }


    /**
     * Looks up the container and the eleven TextViews once per inflated item, so binding only sets
     * text.
     */
    public class ContentAdapterViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout holder;
        public TextView tSize,tGrade,tSpeed,tType,tAsh,tMG,tWeight, tThick,tSurface,tWet,tCapacity;

        public ContentAdapterViewHolder(View view) {
            super(view);
            holder = view.findViewById(R.id.holder);
            tSize = view.findViewById(R.id.txtSize);
            tGrade = view.findViewById(R.id.txtGrade);
            tSpeed = view.findViewById(R.id.txtSpeed);
            tType = view.findViewById(R.id.txtType);
            tAsh = view.findViewById(R.id.txtAsh);
            tMG = view.findViewById(R.id.txtMG);
            tWeight = view.findViewById(R.id.txtWeight);
            tThick = view.findViewById(R.id.txtThick);
            tSurface = view.findViewById(R.id.txtSurface);
            tWet = view.findViewById(R.id.txtWet);
            tCapacity = view.findViewById(R.id.txtCapacity);
        }
    }

    @Override
    public ContentAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; passing the parent
        // still gives it proper layout params.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.contentitem, parent, false);

        return new ContentAdapterViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ContentAdapterViewHolder holder, int position) {

        // The cast requires the holder's parent to be a LinearLayout. The width is reset on every
        // bind, so a reused view keeps the fixed 120 dp.
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)holder.holder.getLayoutParams();
       param.width = dpToPx(120);
        holder.holder.setLayoutParams(param);
        try {
            // A missing key throws at that field. Later fields in the same item then keep text
            // from an earlier bind of a reused holder.
            JSONObject jsonObject = jsonArray.getJSONObject(position);
            holder.tSize.setText(jsonObject.getString("size"));
            holder.tGrade.setText(jsonObject.getString("grade"));
            holder.tSpeed.setText(jsonObject.getString("speed"));
            holder.tType.setText(jsonObject.getString("type"));
            holder.tAsh.setText(jsonObject.getString("ash"));
            holder.tMG.setText(jsonObject.getString("mg"));
            holder.tWeight.setText(jsonObject.getString("weight"));
            holder.tThick.setText(jsonObject.getString("thick"));
            holder.tSurface.setText(jsonObject.getString("surface"));
            holder.tWet.setText(jsonObject.getString("wet"));
            holder.tCapacity.setText(jsonObject.getString("capacity"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Converts dp to pixels with the screen density, e.g. 120 dp at density 2.625 gives 315 px.
     * Math.round takes care of fractional results.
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
