package ge.com.crossrefandroid.activity

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lorvetor.srivari.common.activity.BaseActivity

import ge.com.crossrefandroid.R
import ge.com.crossrefandroid.model.ContentAdapter
import ge.com.crossrefandroid.model.HeaderAdapter

import org.json.JSONObject

/**
 * The Whatman grade table from assets/sliderule.json: headers spanning their grades over one
 * column per grade.
 */
class SlideRuleActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_slide_rule)
        val json = JSONObject(assets.open("sliderule.json").bufferedReader().use { it.readText() })
        val rvHeader = findViewById<RecyclerView>(R.id.rvHeader)
        rvHeader.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rvHeader.adapter = HeaderAdapter(json.getJSONArray("headers"), this)
        val grades = json.getJSONArray("grades")
        val rvContent = findViewById<RecyclerView>(R.id.rvContent)
        rvContent.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rvContent.adapter = ContentAdapter(grades, this)
        // In the scroll view a list is offered the screen's width and lays out only the columns
        // that fit it: both lists get the whole table's width, 120 dp a grade column.
        val width = Math.round(120 * grades.length() * resources.displayMetrics.density)
        rvHeader.layoutParams.width = width
        rvContent.layoutParams.width = width
    }

    fun onClick(view: View) {
        finish()
    }
}
