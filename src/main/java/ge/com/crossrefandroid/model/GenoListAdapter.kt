/*
 * Shows a list of JSON objects as rows with each object's "title", and reuses row views through a
 * holder kept in the view tag. Each row's click listener reads the position stored in that holder
 * when the click happens and passes that index to the activity's onItemSelect.
 */
package ge.com.crossrefandroid.model

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import ge.com.crossrefandroid.R
import ge.com.crossrefandroid.activity.GenomicsListActivity
import org.json.JSONObject

class GenoListAdapter(data: ArrayList<JSONObject>, activity: GenomicsListActivity) :
    ArrayAdapter<JSONObject>(activity, R.layout.genoprimaryitem, data) {

    private class ViewHolder {
        var txtName: TextView? = null
        var index: Int = 0
    }

    private val dataSet: ArrayList<JSONObject>
    var mContext: GenomicsListActivity

    init {
        this.mContext = activity
        this.dataSet = data
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var viewConvert = convertView
        val item = dataSet[position]

        val viewHolder: ViewHolder // view lookup cache stored in tag
        if (viewConvert == null) {
            viewHolder = ViewHolder()
            viewConvert = LayoutInflater.from(context).inflate(R.layout.genolistitem, parent, false)
            viewHolder.txtName = viewConvert!!.findViewById(R.id.txtTitle)
            // The index is set here and again on reuse, so a recycled row reports its current
            // position rather than the one it was first built for.
            viewHolder.index = position
            viewConvert.tag = viewHolder
        } else {
            viewHolder = viewConvert.tag as ViewHolder
            viewHolder.index = position
        }

        // The listener is set again on every bind and reads the tag at click time, so it does not
        // keep a stale position.
        viewConvert.setOnClickListener {
            var vh = viewConvert!!.tag as ViewHolder
            mContext.onItemSelect(vh.index)
        }

        // Each item needs a "title" key, because JSONObject.getString throws JSONException when
        // the key is missing.
        viewHolder.txtName!!.text = item.getString("title")

        return viewConvert
    }
}
