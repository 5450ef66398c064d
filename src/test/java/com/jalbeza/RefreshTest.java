/*
 * Checks MainActivity's rate refresh against a local server. A test posts a rate to /rate first
 * when it needs one, launches the screen with an amount, and waits for the Toast that ends a
 * refresh. A reply that lacks any expected pair, or a failed request, must leave the stored rates
 * and time empty and the default rates in use.
 */
package com.jalbeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RefreshTest extends WithServer {

    /**
     * Holds every rate pair the refresh reads, each as a string; ScreensTest reuses it and varies
     * the sell value.
     */
    static final String RATE = "{\"lbp_official\":\"1507.5\",\"lbp_buy\":\"89000\",\"lbp_sell\":\"89500\","
            + "\"euro_buy\":\"0.91\",\"euro_sell\":\"0.92\",\"syr_buy\":\"13000\",\"syr_sell\":\"13100\","
            + "\"tr_buy\":\"32\",\"tr_sell\":\"32.5\",\"cad_buy\":\"1.35\",\"cad_sell\":\"1.36\","
            + "\"aud_buy\":\"1.5\",\"aud_sell\":\"1.52\"}";

    MainActivity startWithAmount(String amount) throws InterruptedException {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.edt_firstCountry.setText(amount);
        // The reply arrives on a network thread and the start refresh is delayed, so the looper
        // runs until a Toast shows the refresh has ended.
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        return activity;
    }

    @Test
    public void refreshShowsAndSavesTheServerRates() throws Exception {
        post("/rate", RATE);
        MainActivity activity = startWithAmount("2");
        assertEquals("Rates Updated ", ShadowToast.getTextOfLatestToast());
        assertEquals("89000", activity.tv_buy_lbp.getText().toString());
        assertEquals("1.52", activity.tv_sell_aud.getText().toString());
        assertEquals("LBP official rate : 1507.5  -   LBP sell rate : 89500  -   LBP buy rate : 89000", activity.MarqueeText.getText().toString());
        long time = Long.parseLong(MainActivity.readPreference(context, "time"));
        // The stored time is in seconds and must be within a minute of now.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - time) < 60);
        assertEquals("Last update " + MainActivity.formatTime(time, "dd/MM/yyyy hh:mm a"), activity.refresh_tv.getText().toString());
        assertEquals("0.92", MainActivity.readPreference(context, "euro_sell"));
        // With the server's rates, 2 converts at the new sell rate: 2 × 89500 = 179000.00.
        assertEquals("179000.00", activity.edt_secondCountry.getText().toString());
    }

    @Test
    public void failedRefreshFromTheMenuSavesNothingAndSaysSo() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // idle runs only tasks already due, so the delayed refresh at start is not yet run when
        // the menu item asks for one.
        shadowOf(Looper.getMainLooper()).idle();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.refresh, 0);
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().toString().startsWith("Error: "));
        assertEquals("", MainActivity.readPreference(context, "lbp_sell"));
        assertEquals("", MainActivity.readPreference(context, "time"));
        // The screen keeps showing the default sell rate of 2500.
        assertEquals("2500", activity.tv_sell_lbp.getText().toString());
    }

    @Test
    public void missingCurrencyKeepsTheRatesAndTimeAndSaysSo() throws Exception {
        // Dropping euro_buy makes the reply fail with "No value for euro_buy"; nothing is saved,
        // not even the LBP pairs, and 2 still converts at the default: 2 × 2500 = 5000.00.
        post("/rate", RATE.replace("\"euro_buy\":\"0.91\",", ""));
        MainActivity activity = startWithAmount("2");
        assertEquals("Error: No value for euro_buy", ShadowToast.getTextOfLatestToast());
        assertEquals("", MainActivity.readPreference(context, "lbp_sell"));
        assertEquals("", MainActivity.readPreference(context, "time"));
        assertEquals("2500", activity.tv_sell_lbp.getText().toString());
        assertEquals("5000.00", activity.edt_secondCountry.getText().toString());
    }
}
