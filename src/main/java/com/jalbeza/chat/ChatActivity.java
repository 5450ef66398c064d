/*
 * Shows the server's chat posts in a list and sends new ones. onCreate fills the list with a GET
 * of /chat through a ListLoader. sendMessage POSTs the trimmed text to the same path on that
 * loader's queue, and on success clears the field and reloads, so the new post takes its place in
 * the order the server gives. A failed POST shows the loader's error Toast. The loader's queue
 * carries every request of the screen and is stopped in onDestroy.
 */
package com.jalbeza.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.jalbeza.ListLoader;
import com.jalbeza.MainActivity;
import com.jalbeza.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;

/**
 * The blog, where users share current exchange rates: the server's posts, newest first, and a
 * field to send a new one.
 */
public class ChatActivity extends AppCompatActivity {

    public EditText edt_message;
    public ListView list;
    public ListLoader posts;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        edt_message = findViewById(R.id.edt_message);
        list = findViewById(R.id.list);

        posts = new ListLoader(list) {
            @Override
            public String row(JSONObject post) throws JSONException {
                // Each row is the message, then its time stamp on the next line.
                return post.getString("message") + "\n" + ListLoader.time(post);
            }
        };
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
        posts.load(MainActivity.serverUrl(this) + "/chat");
    }

    @Override
    protected void onDestroy() {
        posts.queue.stop();
        super.onDestroy();
    }

    /**
     * Posts the message, then clears the field and reloads the posts.
     */
    public void sendMessage() {
        // Trimming makes a field of only spaces count as empty, so it is refused like a blank one
        // and sends no request.
        String message = edt_message.getText().toString().trim();
        if (message.isEmpty()) {
            Toast.makeText(this, "Write a message first", Toast.LENGTH_SHORT).show();
            return;
        }
        final String url = MainActivity.serverUrl(this) + "/chat";
        // The body holds only the "message" key, e.g. {"message":"90000 in Tripoli"}; the time
        // shown later comes from the server's entry.
        JSONObject body = new JSONObject(Collections.singletonMap("message", message));
        // The loader doubles as the error listener, so a failed post shows the same Toast as a
        // failed load and leaves the typed text in the field.
        posts.queue.add(new JsonObjectRequest(Request.Method.POST, url, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        edt_message.setText("");
                        posts.load(url);
                    }
                }, posts));
    }
}
