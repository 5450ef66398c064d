package com.jalbeza;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the past LBP rates that the server keeps, newest first, each with its time and its buy
 * and sell rates.
 */
public class HistoryActivity extends AppCompatActivity {

    public ListView list;
    public ListLoader rates;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        list = findViewById(R.id.list);

        rates = new ListLoader(list) {
            @Override
            public String row(JSONObject rate) throws JSONException {
                return ListLoader.time(rate) + "\nBuy " + rate.getString("lbp_buy") + "   Sell " + rate.getString("lbp_sell");
            }
        };
        rates.load(MainActivity.serverUrl(this) + "/history");
    }

    @Override
    protected void onDestroy() {
        rates.queue.stop();
        super.onDestroy();
    }
}
