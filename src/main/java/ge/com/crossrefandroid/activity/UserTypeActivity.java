/*
 * Lets the user pick one of three user-type labels and returns the choice to the caller. A row tap
 * sends the label under the extra "value" with result code 10 and finishes. onClick finishes with
 * code 21 and no extra, so the two outcomes differ by result code.
 */
package ge.com.crossrefandroid.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import ge.com.crossrefandroid.R;
import ge.com.crossrefandroid.model.CustomListAdapter;

import java.util.ArrayList;

public class UserTypeActivity extends Activity {

    ListView listView;
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_user_type);

        listView = findViewById(R.id.list);

        ArrayList<String> values = new ArrayList<String>(2);

        values.add("Distributor");
        values.add("Cytiva");
        values.add("Customer");
        CustomListAdapter dataAdapter = new CustomListAdapter(this, R.layout.dropdownlayout,values);
        listView.setAdapter(dataAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
               // The listener reads the list by the tapped position, e.g. the third row (position
               // 2) sends "Customer".
               String item = values.get(position).toString();
                Intent resultIntent = new Intent();
                resultIntent.putExtra("value",item);
                // Code 10 marks a real choice; the caller must check for it before reading
                // "value".
                setResult(10, resultIntent);
                finish();
            }
        });

    }

    public void onClick(View view) {
        Intent resultIntent = new Intent();
        setResult(21, resultIntent);
        finish();
    }

}
