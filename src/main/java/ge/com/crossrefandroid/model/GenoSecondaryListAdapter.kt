/*
 * Supplies the list rows for SecondaryGenomicsActivity from a list of JSON objects, each row
 * showing a name (with a count when present) and a plus and minus image button. getView reuses
 * rows through a ViewHolder kept in each row's tag, then sets the button icons from whether the
 * item's "code" is in the shared set DataHelper.instance.arrSelectedIndex. A button click only
 * passes the item to the activity's selectionCellResponse with "add" or "remove". The adapter
 * never changes the selection itself, so the icons change only when rows are bound again.
 */
package ge.com.crossrefandroid.model

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.TextView

import ge.com.crossrefandroid.R
import ge.com.crossrefandroid.activity.SecondaryGenomicsActivity

import org.json.JSONObject

/**
 * dataSet is read by position both when binding and inside the click listeners, so a click acts on
 * whatever item sits at that position when it is clicked.
 */
class GenoSecondaryListAdapter (private val dataSet: ArrayList<JSONObject>,
                                var mContext: SecondaryGenomicsActivity) :
    ArrayAdapter<JSONObject>(mContext, R.layout.genoprimaryitem, dataSet) {

    /**
     * Caches a row's child views so that a recycled row skips the findViewById lookups.
     */
    private class ViewHolder {
        internal var txtName: TextView? = null
        internal var positiveButton: ImageButton? = null
        internal var negativeButton: ImageButton? = null
        internal var index: Int = 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder
        val result: View
        val dict = dataSet[position]

        // A null convertView means a new row must be inflated and given a holder; otherwise the
        // holder is read back from the tag, which requires every recycled view to have come from
        // this branch.
        if (convertView == null) {
            holder = ViewHolder()
            val inflater = LayoutInflater.from(context)
            result = inflater.inflate(R.layout.genosecondaryitem, parent, false)
            holder.txtName = result.findViewById(R.id.txtList)
            holder.positiveButton = result.findViewById(R.id.tooglePlus)
            holder.negativeButton = result.findViewById(R.id.toogleMinus)
            result.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
            result = convertView
        }

        // Positions are re-tagged on every bind, not just at inflation, because a recycled row's
        // buttons still carry the position of the row they showed before.
        holder.positiveButton!!.setTag(position)
        holder.negativeButton!!.setTag(position)
        holder.index = position
        // For example, name "Alpha" with count 3 shows "Alpha(3)"; getString throws JSONException
        // if "name" or "code" is absent.
        if (dict.has("count")) {
            holder.txtName!!.text =
                dict.getString("name") + "(" + dict.getString("count") + ")"
        } else {
            holder.txtName!!.text = dict.getString("name")
        }
        val code = dict.getString("code")

        // Exactly one button of the pair gets the selected icon: plus when the code is selected,
        // minus otherwise.
        if (DataHelper.instance.arrSelectedIndex.contains(code))
        {
            holder.positiveButton!!.setImageResource(R.drawable.ic_plus_selected)
            holder.negativeButton!!.setImageResource(R.drawable.ic_minus)
        }
        else {
            holder.positiveButton!!.setImageResource(R.drawable.ic_plus)
            holder.negativeButton!!.setImageResource(R.drawable.ic_minus_selected)
        }

        // Each bind sets a new listener, which replaces the one left over from the row's previous
        // item.
        holder.positiveButton!!.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                // The position comes from the button's tag rather than the enclosing getView call,
                // so the listener follows the row's current binding.
                val position = v!!.getTag() as Int
                // Getting the Data Model object from data variable
                val dict = dataSet[position]
                mContext.selectionCellResponse(dict, "add")
            }

        })
        holder.negativeButton!!.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                val position = v!!.getTag() as Int
                // Getting the Data Model object from data variable
                val dict = dataSet[position]
                mContext.selectionCellResponse(dict, "remove")
            }

        })
        return result
    }
}
