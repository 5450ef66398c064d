/*
 * Drives MainActivity under Robolectric. launch builds the screen and settles the main looper;
 * each test then works the widgets, menus and drawer and checks texts, preferences, dialogs and
 * the intents the screen starts. started pops the next started intent from the shadow, so each
 * check sees only what the last action started. Preferences written before a launch are what the
 * screen reads at start.
 */
package com.jalbeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.jalbeza.chat.ChatActivity;
import com.jalbeza.exchangersearch.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Values saved through this context are the ones the launched screen reads, so a test can set
     * rates or flags before launch.
     */
    final Context context = RuntimeEnvironment.getApplication();

    static MainActivity launch() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Settling after setup lets callbacks posted during creation run before any check reads
        // the screen.
        settle();
        return activity;
    }

    /** Lets layout, spinner callbacks and tasks run; the delayed refresh stays pending. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    static String started(MainActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Gives the class name for an explicit intent, else the data string of a view intent such
        // as a link, or null when nothing was started.
        return intent == null ? null : intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
    }

    @Test
    public void convertsThroughUsdAndReconvertsOnAnotherChoice() {
        MainActivity activity = launch();
        activity.edt_firstCountry.setText("10");
        // With no stored rates, 10 in the first field reads 10 × 2500 = 25000.00, 2500 being the
        // default LBP sell rate shown in RefreshTest.
        assertEquals("25000.00", activity.edt_secondCountry.getText().toString());
        activity.spinner_secondChose.setSelection(2);
        // The spinner's selection callback runs on the looper, so settle is needed before the
        // reconverted amount can be read.
        settle();
        assertEquals("9.00", activity.edt_secondCountry.getText().toString());
    }

    @Test
    public void rotateSwapsThePairAndReconverts() {
        MainActivity activity = launch();
        activity.edt_firstCountry.setText("5000");
        activity.ib_rotate.performClick();
        assertEquals("LBP", activity.spinner_firstChose.getSelectedItem());
        assertEquals("USD", activity.spinner_secondChose.getSelectedItem());
        // After the swap LBP is first and USD second, and the kept 5000 now reads 5000 / 2500 =
        // 2.00.
        assertEquals("2.00", activity.edt_secondCountry.getText().toString());
    }

    @Test
    public void storedRatesFillTheTableAndDriveTheConversion() {
        MainActivity.savePreference(context, "89000", "lbp_buy");
        MainActivity.savePreference(context, "89500", "lbp_sell");
        MainActivity activity = launch();
        assertEquals("89000", activity.tv_buy_lbp.getText().toString());
        assertEquals("89500", activity.tv_sell_lbp.getText().toString());
        activity.edt_firstCountry.setText("2");
        // Stored rates are read at launch and the amount converts at the sell rate: 2 × 89500 =
        // 179000.00.
        assertEquals("179000.00", activity.edt_secondCountry.getText().toString());
    }

    @Test
    public void amountKeepsEightDigitsBeforeThePointAndTwoAfter() {
        EditText amount = launch().edt_firstCountry;
        amount.setText("12345678.1");
        amount.append("2");
        amount.append("3");
        amount.getText().insert(0, "9");
        // Appending "2" gives 12345678.12; appending "3" would make three decimals, the leading
        // "9" nine digits before the point, and deleting the point at index 8 would leave
        // 1234567812, ten digits; each refused edit keeps the text as it was.
        amount.getText().delete(8, 9);
        assertEquals("12345678.12", amount.getText().toString());
    }

    @Test
    public void licenceDialogShowsUntilYesOrNoIsPressed() {
        for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            // Clearing preferences before each launch brings the dialog back, so both buttons are
            // tried and either one sets "agreed".
            PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
            launch();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.getButton(button).performClick();
            settle();
            assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("agreed", false));
        }
        // Reset drops the earlier dialogs, so a null latest dialog proves that a launch with
        // "agreed" already set shows none.
        ShadowDialog.reset();
        launch();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void startStoresThePushTokenSubscribesAndClearsNotifications() {
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        // A notification posted before launch must be gone after it, which shows the screen clears
        // notifications at start.
        notifications.notify(1, new Notification());
        launch();
        assertFalse(MainActivity.readPreference(context, "pushid").isEmpty());
        assertEquals("sub", MainActivity.readPreference(context, "isSubscriber"));
        assertEquals(0, shadowOf(notifications).size());
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        // resolveService checks that the messaging event is routed to MyFirebaseMessagingService.
        assertEquals(MyFirebaseMessagingService.class.getName(), context.getPackageManager().resolveService(event, 0).serviceInfo.name);
    }

    @Test
    public void drawerItemsStartWhatTheyNameAndBackClosesTheDrawer() throws Exception {
        MainActivity activity = launch();
        Menu drawerMenu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        drawerMenu.performIdentifierAction(R.id.nav_slideshow, 0);
        assertEquals(HistoryActivity.class.getName(), started(activity));
        drawerMenu.performIdentifierAction(R.id.nav_tools, 0);
        assertEquals(ChatActivity.class.getName(), started(activity));
        drawerMenu.performIdentifierAction(R.id.rate, 0);
        assertEquals("market://details?id=com.jalbeza", started(activity));
        drawerMenu.performIdentifierAction(R.id.terms, 0);
        assertEquals("https://currency-app.example/terms-conditions", started(activity));
        drawerMenu.performIdentifierAction(R.id.privacy, 0);
        assertEquals("https://currency-app.example/privacy-policy", started(activity));
        drawerMenu.performIdentifierAction(R.id.nav_share, 0);
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).contains("download"));

        // No maps app: nothing is opened; with one, the fallback point, then the stored fix.
        drawerMenu.performIdentifierAction(R.id.nav_gallery, 0);
        // With no activity able to handle geo links, the map item starts nothing.
        assertNull(started(activity));
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "Maps");
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        packageManager.addActivityIfNotPresent(maps);
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        // Registering an activity with a VIEW filter for the geo scheme lets the map item's intent
        // resolve.
        packageManager.addIntentFilterForActivity(maps, geo);
        drawerMenu.performIdentifierAction(R.id.nav_gallery, 0);
        // With no location fix yet, the intent carries the fallback point and the query
        // "exchange".
        assertEquals("geo:33.8938,35.5018?q=exchange", started(activity));
        ShadowLocationManager locations = shadowOf(activity.getSystemService(LocationManager.class));
        // Opening the map also registers the activity's location listener for updates.
        assertTrue(locations.getLocationUpdateListeners().contains(activity.locationListener));
        Location fix = new Location("gps");
        fix.setLatitude(34.4);
        fix.setLongitude(35.8);
        locations.simulateLocation(fix);
        settle();
        // One fix is enough: the listener is removed after it, and the next open uses the fix's
        // coordinates.
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
        drawerMenu.performIdentifierAction(R.id.nav_gallery, 0);
        assertEquals("geo:34.4,35.8?q=exchange", started(activity));

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        // Twenty frames of 20 ms with computeScroll drive the drawer's close animation; without
        // them the drawer would still report itself open.
        for (int frame = 0; frame < 20; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The first back press only closes the drawer; the second, with the drawer closed,
        // finishes the activity.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void optionsMenuAndFabOpenTheirScreens() {
        MainActivity activity = launch();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        menu.performIdentifierAction(R.id.menu_blog, 0);
        assertEquals(ChatActivity.class.getName(), started(activity));
        menu.performIdentifierAction(R.id.menu_search, 0);
        assertEquals(SearchActivity.class.getName(), started(activity));
        activity.findViewById(R.id.fab).performClick();
        // The toolbar's blog item and the floating button both open the chat screen.
        assertEquals(ChatActivity.class.getName(), started(activity));
    }
}
