/*
 * Shows a list titled "Selector" in the shared activity_user_type layout with a single entry that
 * opens a filter selector web page in a browser. onClick ends the activity with result code 21 and
 * an empty intent.
 */
package ge.com.crossrefandroid.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import ge.com.crossrefandroid.R;
import ge.com.crossrefandroid.model.CustomListAdapter;

import java.util.ArrayList;

public class SelectorActivity extends Activity {

    ListView listView;
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_user_type);

        TextView textView = findViewById(R.id.txtTitle);
        textView.setText("Selector");

        listView = findViewById(R.id.list);

        ArrayList<String> values = new ArrayList<String>(2);

        // Only one row is added, though the list was sized for two.
        values.add("Whatman Filter");
        CustomListAdapter dataAdapter = new CustomListAdapter(this, R.layout.dropdownlayout,values);
        listView.setAdapter(dataAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                // Position is never read, so every row in the list opens the same page.
                Intent browserIntent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://www.northwind.example/en/us/solutions/lab-filtration/whatman-filter-selector"));
                startActivity(browserIntent);
            }
        });

    }

    /**
     * Same close path as the other activities here: result code 21 with no extras, then finish.
     */
    public void onClick(View view) {
        Intent resultIntent = new Intent();
        setResult(21, resultIntent);
        finish();
    }

}
