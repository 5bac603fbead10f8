/*
 * Shows a two-row list titled "Sample Request" in the shared activity_user_type layout and opens a
 * product web page in a browser for the row tapped. The activity stays open after the browser
 * starts. onClick ends it with result code 21 and an empty intent.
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

public class RequestActivity extends Activity {

    ListView listView;
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_user_type);

        TextView textView = findViewById(R.id.txtTitle);
        textView.setText("Sample Request");

        listView = findViewById(R.id.list);

        // The capacity of 2 matches the two entries added, but it is only a starting size.
        ArrayList<String> values = new ArrayList<String>(2);

        values.add("US/Canada");
        values.add("Europe");
        CustomListAdapter dataAdapter = new CustomListAdapter(this, R.layout.dropdownlayout,values);
        listView.setAdapter(dataAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                // Position 0 is "US/Canada". Any other position takes the else branch, and with
                // this list that can only be 1, "Europe".
                if(position == 0){
                    Intent browserIntent = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://helpdesk.globex.example/products/sup_products.asp?prod_id=96953"));
                    startActivity(browserIntent);
                }
                else{
                    Intent browserIntent = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://helpdesk.globex.example/products/sup_products.asp?prod_id=195666"));
                    startActivity(browserIntent);
                }
            }
        });

    }

    /**
     * Matches the signature that a layout's android:onClick attribute needs. It returns code 21
     * with no extras, the same code the other activities in this package return from onClick.
     */
    public void onClick(View view) {
        Intent resultIntent = new Intent();
        setResult(21, resultIntent);
        finish();
    }

}
