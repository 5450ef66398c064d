/*
 * Checks the history, chat and search screens against a local server: data is posted first, the
 * screen is launched, and idleUntil waits for the ListLoader to set an adapter or show a Toast.
 * Rows are read through row, so the checks see the exact text each screen's row method builds.
 */
package com.jalbeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.jalbeza.chat.ChatActivity;
import com.jalbeza.exchangersearch.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends WithServer {

    @Test
    public void historyListsTheRatesNewestFirst() throws Exception {
        post("/rate", RefreshTest.RATE);
        // The second rate differs only in its sell value, so the rows can be told apart; the later
        // one must come first.
        post("/rate", RefreshTest.RATE.replace("89500", "90000"));
        HistoryActivity history = Robolectric.setupActivity(HistoryActivity.class);
        idleUntil(() -> history.list.getAdapter() != null);
        assertEquals(2, history.list.getAdapter().getCount());
        // The server stamps each rate when it is posted, so the first row begins with today's date
        // in the screen's format.
        String today = MainActivity.formatTime(System.currentTimeMillis() / 1000, "dd/MM/yyyy");
        assertTrue(row(history.list, 0).startsWith(today));
        assertTrue(row(history.list, 0).endsWith("Buy 89000   Sell 90000"));
        assertTrue(row(history.list, 1).endsWith("Buy 89000   Sell 89500"));
    }

    @Test
    public void historyShowsAFailedRequest() throws Exception {
        // Stopping the server before launch makes the GET fail to connect; the Toast then carries
        // the connection error text and no adapter is set.
        server.stop(0);
        HistoryActivity history = Robolectric.setupActivity(HistoryActivity.class);
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Connect"));
        assertNull(history.list.getAdapter());
    }

    @Test
    public void chatListsPostsAndSendsOnlyAMessage() throws Exception {
        post("/chat", "{\"message\":\"89000 in Hamra\"}");
        post("/chat", "{\"message\":\"89500 in Saida\"}");
        ChatActivity chat = Robolectric.setupActivity(ChatActivity.class);
        idleUntil(() -> chat.list.getAdapter() != null);
        assertEquals(2, chat.list.getAdapter().getCount());
        assertTrue(row(chat.list, 0).startsWith("89500 in Saida\n"));

        // An empty field is refused with a Toast before any request is sent.
        chat.findViewById(R.id.btn_send).performClick();
        assertEquals("Write a message first", ShadowToast.getTextOfLatestToast());
        chat.edt_message.setText("90000 in Tripoli");
        chat.findViewById(R.id.btn_send).performClick();
        // Waits for the reload after the post to put the new message on top; three rows and a
        // cleared field show the post went through.
        idleUntil(() -> row(chat.list, 0).startsWith("90000 in Tripoli\n"));
        assertEquals(3, chat.list.getAdapter().getCount());
        assertEquals("", chat.edt_message.getText().toString());
    }

    @Test
    public void searchListsTheMatchesAndSendsNoEmptyField() throws Exception {
        post("/exchangers", "{\"name\":\"Hamra Exchange\",\"area\":\"Beirut\"}");
        post("/exchangers", "{\"name\":\"Sidon Money\",\"area\":\"Saida\"}");
        post("/exchangers", "{\"name\":\"Beirut Money\",\"area\":\"Achrafieh\"}");
        SearchActivity search = Robolectric.setupActivity(SearchActivity.class);
        ListView list = search.findViewById(R.id.list);
        // Searching with an empty field is refused first and sends nothing.
        search.findViewById(R.id.btn_search).performClick();
        assertEquals("Enter a name or an area", ShadowToast.getTextOfLatestToast());
        search.edt_search.setText("beirut");
        search.findViewById(R.id.btn_search).performClick();
        idleUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Beirut Money\nAchrafieh", row(list, 0));
        // "beirut" matches "Beirut Money" by name and "Hamra Exchange" by area, whatever the case,
        // but not "Sidon Money"; the exchanger posted later is listed first.
        assertEquals("Hamra Exchange\nBeirut", row(list, 1));
    }
}
