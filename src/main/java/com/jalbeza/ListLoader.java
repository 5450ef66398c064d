package com.jalbeza;

import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Lists the "data" array of a server answer in a ListView, one row an entry, in the order the
 * server gives. A failed request shows a Toast as fetchRates does.
 */
public abstract class ListLoader implements Response.Listener<JSONObject>, Response.ErrorListener {

    public final ListView list;
    /**
     * Carries the screen's requests, as MainActivity's requestQueue does; the screen stops it at
     * destroy.
     */
    public final RequestQueue queue;

    public ListLoader(ListView list) {
        this.list = list;
        queue = Volley.newRequestQueue(list.getContext());
    }

    /**
     * The text of one row.
     */
    public abstract String row(JSONObject entry) throws JSONException;

    /**
     * An entry's "time" stamp as MainActivity shows it.
     */
    public static String time(JSONObject entry) throws JSONException {
        return MainActivity.formatTime(entry.getJSONObject("time").getLong("_seconds"), "dd/MM/yyyy hh:mm a");
    }

    public void load(String url) {
        queue.add(new JsonObjectRequest(Request.Method.GET, url, null, this, this));
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            JSONArray data = response.getJSONArray("data");
            ArrayList<String> rows = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                rows.add(row(data.getJSONObject(i)));
            }
            list.setAdapter(new ArrayAdapter<>(list.getContext(), android.R.layout.simple_list_item_1, rows));
        } catch (Exception e) {
            Toast.makeText(list.getContext().getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Toast.makeText(list.getContext().getApplicationContext(), "Error: " + error, Toast.LENGTH_SHORT).show();
    }
}
