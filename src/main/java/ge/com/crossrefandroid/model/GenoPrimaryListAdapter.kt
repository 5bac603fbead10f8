/*
 * Shows a list of JSON objects as rows with each object's "mcode", and reuses row views through a
 * holder kept in the view tag. On a click, the position stored in the holder selects the object
 * from this adapter's list, and that object goes to the activity's onItemSelect.
 */
package ge.com.crossrefandroid.model

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import ge.com.crossrefandroid.R
import ge.com.crossrefandroid.activity.PrimaryGenomicsActivity
import org.json.JSONObject

class GenoPrimaryListAdapter(data: ArrayList<JSONObject>, activity: PrimaryGenomicsActivity) :
    ArrayAdapter<JSONObject>(activity, R.layout.genoprimaryitem, data) {

    private class ViewHolder {
        var txtName: TextView? = null
        var index: Int = 0
    }

    private val dataSet: ArrayList<JSONObject>
    var mContext: PrimaryGenomicsActivity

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
            viewHolder.index = position
            viewConvert.tag = viewHolder
        } else {
            viewHolder = viewConvert.tag as ViewHolder
            // The index is refreshed on reuse, so a click on a recycled row resolves to the item
            // now shown there.
            viewHolder.index = position
        }

        viewConvert.setOnClickListener {
            var vh = viewConvert!!.tag as ViewHolder
            // The object is looked up when the click happens, so the activity gets the entry at
            // that position in the list this adapter holds.
            mContext.onItemSelect(dataSet[vh.index])
        }

        // Each item needs an "mcode" key, because getString throws JSONException when it is
        // absent.
        viewHolder.txtName!!.text = item.getString("mcode")

        return viewConvert
    }
}
