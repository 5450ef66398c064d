/*
 * Finds exchangers on the server. Nothing is fetched at start; each press of the search button
 * sends one GET of /exchangers with the typed text as the "q" parameter through a ListLoader. The
 * loader lists each match as its name over its area, and its queue is stopped with the screen.
 */
package com.jalbeza.exchangersearch;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.jalbeza.ListLoader;
import com.jalbeza.MainActivity;
import com.jalbeza.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Searches the server's exchangers by name or area and lists each match's name and area.
 */
public class SearchActivity extends AppCompatActivity {

    public EditText edt_search;
    public ListLoader exchangers;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        edt_search = findViewById(R.id.edt_search);
        ListView list = findViewById(R.id.list);

        exchangers = new ListLoader(list) {
            @Override
            public String row(JSONObject exchanger) throws JSONException {
                return exchanger.getString("name") + "\n" + exchanger.getString("area");
            }
        };
        findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
    }

    @Override
    protected void onDestroy() {
        exchangers.queue.stop();
        super.onDestroy();
    }

    public void search() {
        // A blank or spaces-only entry is refused with a Toast and sends no request.
        String text = edt_search.getText().toString().trim();
        if (text.isEmpty()) {
            Toast.makeText(this, "Enter a name or an area", Toast.LENGTH_SHORT).show();
            return;
        }
        // Uri.encode keeps the text inside one parameter: "beirut" goes as is, while a space
        // becomes %20 and an ampersand %26, so it cannot start another parameter.
        exchangers.load(MainActivity.serverUrl(this) + "/exchangers?q=" + Uri.encode(text));
    }
}
