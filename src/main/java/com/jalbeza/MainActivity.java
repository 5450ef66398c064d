/*
 * Runs a currency converter screen that shows buy and sell rates for several currencies, keeps
 * them in the "exchange" preferences and refreshes them from a rate server. The rates map holds
 * units per US dollar, keyed by the text of the spinner items. loadStoredRates fills the map from
 * preferences, with fixed fallbacks. fetchRates overwrites the map and the preferences from the
 * server's JSON. convertAmount reads the map whenever the amount, either spinner or the swap
 * button changes. bindViews must run before the other setup calls because they use the views it
 * finds, and the screen also hosts ads, a navigation drawer, push-topic subscription and a license
 * dialog.
 */
package com.jalbeza;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jalbeza.MathPack.DecimalDigitsInputFilter;
import com.jalbeza.chat.ChatActivity;
import com.jalbeza.exchangersearch.SearchActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, TextToSpeech.OnInitListener {

    public ImageButton ib_rotate;
    /**
     * Units of each currency per US dollar as decimal strings, keyed USD, LBP, EURO, SYR, TUR, CAD
     * and AUD; both loaders set USD to "1".
     */
    public HashMap<String, String> rates;
    /**
     * The first spinner picks the currency typed in, the second the currency shown as the result.
     */
    public Spinner spinner_firstChose, spinner_secondChose;
    public EditText edt_firstCountry, edt_secondCountry;
    public TextView txtview_result, sellingrate, refresh_tv;
    public TextView TextView_date;
    /**
     * Time of the last server rates, formatted by formatTime for the refresh label.
     */
    public String lastUpdate;
    public String firstCurrency;
    public String secondCurrency;
    /**
     * Last conversion result, two decimals.
     */
    public String convertedAmount;
    /**
     * Taken from lbp_official and only shown in the marquee text.
     */
    public String officialRate;

    public TextView MarqueeText;
    public TextView tv_buy_eur, tv_sell_eur, tv_buy_tr, tv_sell_tr, tv_buy_lbp, tv_sell_lbp, tv_buy_syr, tv_sell_syr, tv_sell_cad, tv_buy_cad, tv_sell_aud, tv_buy_aud;
    /**
     * Preference name under which registerPushToken stores the push token.
     */
    public final String pushIdKey = "pushid";
    /**
     * Replaced by a freshly loading ad at each showInterstitialAd call.
     */
    public InterstitialAd interstitialAd;
    /**
     * Carries every rate request of this screen; made at the first fetch and stopped at destroy.
     */
    public RequestQueue requestQueue;

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back closes an open drawer first; only with the drawer closed does the activity handle
        // it.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Ends location updates that no fix has ended yet, and the rate requests.
     */
    @Override
    protected void onDestroy() {
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        // The initialization result is ignored; the ads below are requested right away.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Loaded here so the first showInterstitialAd call shows this ad; each call then loads the
        // next one.
        interstitialAd = new InterstitialAd(MainActivity.this);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest interstitialRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(interstitialRequest);

        AdView mAdView = findViewById(R.id.adView1);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        AdView mAdViewBig = findViewById(R.id.adViewLarge);
        AdRequest adRequestBig = new AdRequest.Builder().build();
        mAdViewBig.loadAd(adRequestBig);


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The floating button opens the chat screen, as the tools item and the blog menu
                // item do.
                MainActivity.this.startActivity(new Intent(MainActivity.this, ChatActivity.class));
            }
        });

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        // The toggle ties the toolbar's drawer icon to the drawer; syncState sets the icon to
        // match the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);

        // The map must exist before loadStoredRates, which fills it at once from preferences or
        // fallbacks so conversions work before the server answers.
        rates = new HashMap<>();
        bindViews();
        loadStoredRates();

        //Fetchrates now
        new Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        MainActivity.refreshRates(MainActivity.this);
                    }
                }, 1000);
        setupAmountWatcher();
        setupSpinnerListeners();
        registerPushToken();

        MarqueeText = findViewById(R.id.MarqueeText);
        //Set element as selected for marquee effect (for horizontal scrolling)
        MarqueeText.setSelected(true);

        //Subscribe to topic to receive push notifications
        String isSubscriber = readPreference(MainActivity.this, "isSubscriber");
        // Subscribes only while no subscription is recorded; success stores "sub" under
        // isSubscriber so later launches skip it, while a failure leaves it empty and the next
        // create tries again.
        if (isSubscriber.isEmpty()) {
            FirebaseMessaging.getInstance().subscribeToTopic("LBP")
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            savePreference(MainActivity.this, "sub", "isSubscriber");
                        }
                    });
        }
        showLicenseDialog();

        //Cancel existing notifications
        try {
            // Any error here is ignored so that create still finishes.
            NotificationManager nMgr = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            nMgr.cancelAll();
        } catch (Exception e) {
        }


    }

    /**
     * Recomputes the conversion after every edit of the amount, including the "0" that
     * convertAmount itself writes into an empty field.
     */
    public final void setupAmountWatcher() {
        edt_firstCountry.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                MainActivity.updateConversion(MainActivity.this);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Terms and privacy open a browser and return at once, leaving the drawer open; every
        // other item ends by closing the drawer.
        switch (item.getItemId()) {
            case R.id.terms:
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://currency-app.example/terms-conditions"));
                startActivity(browserIntent);
                return true;
            case R.id.privacy:
                Intent browserIntentPrivacy = new Intent(Intent.ACTION_VIEW, Uri.parse("https://currency-app.example/privacy-policy"));
                startActivity(browserIntentPrivacy);
                return true;
        }
        if (item.getItemId() == R.id.nav_home) {
            // Home needs no action
        } else if (item.getItemId() == R.id.nav_gallery) {
            // The permission prompt is answered asynchronously, so the location requests below run
            // before the user replies. Without the permission they throw, and the catch skips
            // them. The map still opens with stored or fallback coordinates.
            showInterstitialAd();
            requestLocationPermission();
            try {
                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    // Zero interval and zero distance ask for every update, until locationListener
                    // removes them at the first fix. That fix only affects the next time this item
                    // is chosen.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
                }
                // GPS updates are asked for whatever the network provider's state; both use the
                // same listener, so the first fix from either ends both.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
            } catch (Exception e) {

            }
            String latitude = readPreference(getApplicationContext(), "PREF_KEY_LATITUDE");
            String longitude = readPreference(getApplicationContext(), "PREF_KEY_LONGITUDE");
            // Fallback coordinates are used only when both stored values are empty.
            if (latitude.isEmpty() && longitude.isEmpty()) {
                latitude = "33.8938";
                longitude = "35.5018";
            }
            // Example: stored 33.9 and 35.5 give geo:33.9,35.5?q=exchange, a search for "exchange"
            // near that point.
            Uri gmmIntentUri = Uri.parse("geo:" + latitude + "," + longitude + "?q=" + Uri.encode("exchange"));
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            // Limited to the Maps app; when no app resolves the intent, nothing opens.
            mapIntent.setPackage("com.google.android.apps.maps");
            if (mapIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(mapIntent);
            }
        } else if (item.getItemId() == R.id.nav_slideshow) {
            showInterstitialAd();
            startActivity(new Intent(this, HistoryActivity.class));
        } else if (item.getItemId() == R.id.nav_tools) {
            this.startActivity(new Intent(this, ChatActivity.class));
        } else if (item.getItemId() == R.id.nav_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // Shares a fixed plain-text message with the download link through the system share
            // chooser.
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Live usd to lbp rate download\n" + "http://currency-app.example/download");
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
        }
        // A separate check after the chain above, so the rate item opens the store page for
        // com.jalbeza.
        if (item.getItemId() == R.id.rate) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("market://details?id=com.jalbeza"));
            startActivity(i);
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.refresh) {
            // Stored rates are reloaded first so the views show them while the new fetch is in
            // flight.
            loadStoredRates();
            MainActivity.refreshRates(MainActivity.this);
            showInterstitialAd();
            return true;
        } else if (id == R.id.menu_blog) {
            MainActivity.this.startActivity(new Intent(MainActivity.this, ChatActivity.class));
            return true;
        } else if (id == R.id.menu_search) {
            // Search has no return of its own and falls through to the superclass result.
            MainActivity.this.startActivity(new Intent(MainActivity.this, SearchActivity.class));
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Static route to fetchRates, used by the delayed runnable and the refresh item.
     */
    public static void refreshRates(MainActivity mainActivity) {
        mainActivity.fetchRates();
    }

    /**
     * Static route to convertAmount, used by every listener that changes the inputs and by
     * fetchRates after new rates.
     */
    public static void updateConversion(MainActivity mainActivity) {
        mainActivity.convertAmount();
    }

    /**
     * Clearing before starting restarts the animation from its beginning even if one is already
     * running on the view.
     */
    public final void animateView(int res, TextView view) {
        Animation anim = AnimationUtils.loadAnimation(MainActivity.this, res);
        anim.reset();
        view.clearAnimation();
        view.startAnimation(anim);
    }


    /**
     * Converts the typed amount from the first spinner's currency to the second's through the US
     * dollar: result = rate(second) × amount / rate(first). Example: 10 USD to LBP at 1500 gives
     * 1500 × 10 / 1 = 15000.00. 3000 LBP to USD gives 1 × 3000 / 1500 = 2.00. If a spinner item's
     * text has no rate, or the amount does not parse, the code throws and the catch leaves the
     * second field unchanged.
     */
    public final void convertAmount() {

        // Writing "0" fires the text watcher, which runs this method again with "0"; the outer
        // call then also goes on with "0".
        if (edt_firstCountry.getText().toString().equals("")) {
            edt_firstCountry.setText("0");
        }
        // After the step above the first field is not empty, so the else branch is the one taken.
        if (edt_firstCountry.getText().toString().equals("") && edt_secondCountry.getText().toString().equals("")) {
        } else {
            firstCurrency = spinner_firstChose.getSelectedItem().toString();
            secondCurrency = spinner_secondChose.getSelectedItem().toString();
            try {
                // Fails early when the USD rate is missing
                Double.valueOf(rates.get("USD"));
                double rate_final_first = Double.valueOf(rates.get(firstCurrency));
                double rate_final_second = Double.valueOf(rates.get(secondCurrency));
                double resultTwoDecimal = rate_final_second * Double.valueOf(edt_firstCountry.getText().toString()) / rate_final_first;
                // Rounds to two decimals in the device's default locale, e.g. 1234.5678 becomes
                // 1234.57.
                convertedAmount = String.format("%.2f", resultTwoDecimal);
                edt_secondCountry.setText(convertedAmount);
            } catch (Exception e) {

            }
        }


    }


    /**
     * Shows the stored update time, then queues a request for fresh rates. The answer arrives
     * later on the main thread, so this method returns before any rate changes. On success the
     * sell rates go into the map, buy and sell values into preferences, and the views, time and
     * conversion are refreshed. On failure a toast shows the error and the current rates stay.
     */
    public final void fetchRates() {
        String last_time = readPreference(this, "time");
        // The stored time is epoch seconds as text; with none stored, the label keeps its current
        // text.
        if (!last_time.isEmpty()) {
            lastUpdate = formatTime(Long.parseLong(last_time), "dd/MM/yyyy hh:mm a");
            refresh_tv.setText("Last update " + lastUpdate);
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, serverUrl(this) + "/rate", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Tag", response.toString());

                        try {
                            // Any missing field throws JSONException, which the outer catch
                            // reports in a long toast.
                            JSONObject data = response.getJSONObject("data");
                            officialRate = data.getString("lbp_official");
                            String lbp_buy = data.getString("lbp_buy");
                            String lbp_sell = data.getString("lbp_sell");
                            // The other currencies' fields are required too: one missing also
                            // updates nothing, LBP included.
                            String euro_buy = data.getString("euro_buy");
                            String euro_sell = data.getString("euro_sell");
                            String syr_buy = data.getString("syr_buy");
                            String syr_sell = data.getString("syr_sell");
                            String tr_buy = data.getString("tr_buy");
                            String tr_sell = data.getString("tr_sell");
                            String cad_buy = data.getString("cad_buy");
                            String cad_sell = data.getString("cad_sell");
                            String aud_buy = data.getString("aud_buy");
                            String aud_sell = data.getString("aud_sell");
                            try {
                                // Only sell rates enter the map, so conversions use selling
                                // prices; USD is reset to "1" as the base.
                                rates.put("USD", "1");
                                rates.put("LBP", lbp_sell);
                                rates.put("EURO", euro_sell);
                                rates.put("SYR", syr_sell);
                                rates.put("TUR", tr_sell);
                                rates.put("AUD", aud_sell);
                                rates.put("CAD", cad_sell);
                                savePreference(MainActivity.this, euro_buy, "euro_buy");
                                savePreference(MainActivity.this, euro_sell, "euro_sell");
                                savePreference(MainActivity.this, syr_buy, "syr_buy");
                                savePreference(MainActivity.this, syr_sell, "syr_sell");
                                savePreference(MainActivity.this, tr_buy, "tr_buy");
                                savePreference(MainActivity.this, tr_sell, "tr_sell");
                                savePreference(MainActivity.this, lbp_buy, "lbp_buy");
                                savePreference(MainActivity.this, lbp_sell, "lbp_sell");
                                savePreference(MainActivity.this, aud_buy, "aud_buy");
                                savePreference(MainActivity.this, aud_sell, "aud_sell");
                                savePreference(MainActivity.this, cad_buy, "cad_buy");
                                savePreference(MainActivity.this, cad_sell, "cad_sell");

                            } catch (Exception ignored) {
                            }
                            // Keeps the marquee text on the LBP official, sell and buy rates.
                            MarqueeText.setText("LBP official rate : " + officialRate + "  -   " + "LBP sell rate : " + lbp_sell + "  -   " + "LBP buy rate : " + lbp_buy);

                            // The time is read after the rates and preferences are written, so a
                            // missing time field leaves them updated but skips the time, the
                            // conversion and the success toast.
                            long seconds = data.getJSONObject("time").getLong("_seconds");
                            // Reloading from the preferences just written puts the buy and sell
                            // values in their text views; the map updates above do not touch the
                            // views.
                            loadStoredRates();
                            savePreference(MainActivity.this, "" + seconds, "time");
                            lastUpdate = formatTime(seconds, "dd/MM/yyyy hh:mm a");
                            refresh_tv.setText("Last update " + lastUpdate);
                            MainActivity.updateConversion(MainActivity.this);
                            Toast.makeText(MainActivity.this, "Rates Updated ", Toast.LENGTH_SHORT).show();

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "Error: " + error, Toast.LENGTH_SHORT).show();
            }
        });


        // The queue is made once and reused by later fetches; onDestroy stops it.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(jsonObjectRequest);

    }

    /**
     * A choice in either spinner recomputes the conversion; Android also reports the initial
     * selection after layout, so a conversion runs then too.
     */
    public final void setupSpinnerListeners() {
        spinner_firstChose.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                MainActivity.updateConversion(MainActivity.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spinner_secondChose.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                MainActivity.updateConversion(MainActivity.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Finds the views every other method uses, so it must run before them. It also sets the
     * starting state: the result field is read-only, the amount input is filtered, the first
     * spinner starts at item 1 and the second at item 0.
     */
    public final void bindViews() {
        spinner_firstChose = findViewById(R.id.spinner_firstChose);
        spinner_secondChose = findViewById(R.id.spinner_secondChose);
        edt_firstCountry = findViewById(R.id.edt_firstCountry);
        edt_secondCountry = findViewById(R.id.edt_secondCountry);
        txtview_result = findViewById(R.id.txtview_result);
        sellingrate = findViewById(R.id.sellingrate);
        refresh_tv = findViewById(R.id.refresh_tv);
        animateView(R.anim.blink, sellingrate);


        TextView_date = findViewById(R.id.TextView_date);
        ib_rotate = findViewById(R.id.ib_rotate);
        // The converted amount is output only; convertAmount writes it.
        edt_secondCountry.setEnabled(false);

        edt_firstCountry.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(8, 2)});

        spinner_secondChose.setSelection(0);
        spinner_firstChose.setSelection(1);

        tv_sell_eur = findViewById(R.id.tv_sell_eur);
        tv_buy_eur = findViewById(R.id.tv_buy_eur);
        tv_buy_tr = findViewById(R.id.tv_buy_tr);
        tv_sell_tr = findViewById(R.id.tv_sell_tr);
        tv_buy_lbp = findViewById(R.id.tv_buy_lbp);
        tv_sell_lbp = findViewById(R.id.tv_sell_lbp);
        tv_buy_syr = findViewById(R.id.tv_buy_syr);
        tv_sell_syr = findViewById(R.id.tv_sell_syr);
        tv_buy_cad = findViewById(R.id.tv_buy_cad);
        tv_sell_cad = findViewById(R.id.tv_sell_cad);
        tv_buy_aud = findViewById(R.id.tv_buy_aud);
        tv_sell_aud = findViewById(R.id.tv_sell_aud);

        ib_rotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swapping the two positions reverses the direction of conversion; the explicit
                // call recomputes at once rather than waiting on the spinner listeners.
                int firstPosition = spinner_firstChose.getSelectedItemPosition();
                int secondPosition = spinner_secondChose.getSelectedItemPosition();

                spinner_firstChose.setSelection(secondPosition);
                spinner_secondChose.setSelection(firstPosition);
                MainActivity.updateConversion(MainActivity.this);
            }
        });
    }

    /**
     * Fills the map from the sell rates that fetchRates stored and shows the stored buy and sell
     * values. A currency counts as stored when its sell value is non-empty, and its buy value is
     * then shown even if empty. Otherwise a fixed fallback enters the map and that currency's text
     * views stay unchanged. Example: with nothing stored, LBP is "2500", so 1 USD converts to
     * 2500.00.
     */
    public void loadStoredRates() {
        String lbp_sell = readPreference(MainActivity.this, "lbp_sell");
        String euro_sell = readPreference(MainActivity.this, "euro_sell");
        String syr_sell = readPreference(MainActivity.this, "syr_sell");
        String tr_sell = readPreference(MainActivity.this, "tr_sell");
        String cad_sell = readPreference(MainActivity.this, "cad_sell");
        String aud_sell = readPreference(MainActivity.this, "aud_sell");
        String lbp_buy = readPreference(MainActivity.this, "lbp_buy");
        String euro_buy = readPreference(MainActivity.this, "euro_buy");
        String syr_buy = readPreference(MainActivity.this, "syr_buy");
        String tr_buy = readPreference(MainActivity.this, "tr_buy");
        String aud_buy = readPreference(MainActivity.this, "aud_buy");
        String cad_buy = readPreference(MainActivity.this, "cad_buy");

        if (!lbp_sell.isEmpty()) {
            rates.put("LBP", lbp_sell);
            tv_buy_lbp.setText(lbp_buy);
            tv_sell_lbp.setText(lbp_sell);
        } else rates.put("LBP", "2500");
        if (!euro_sell.isEmpty()) {
            rates.put("EURO", euro_sell);
            tv_buy_eur.setText(euro_buy);
            tv_sell_eur.setText(euro_sell);
        } else rates.put("EURO", "0.9");

        if (!syr_sell.isEmpty()) {
            rates.put("SYR", syr_sell);
            tv_buy_syr.setText(syr_buy);
            tv_sell_syr.setText(syr_sell);
        } else rates.put("SYR", "1000");
        if (!tr_sell.isEmpty()) {
            rates.put("TUR", tr_sell);
            tv_buy_tr.setText(tr_buy);
            tv_sell_tr.setText(tr_sell);
        } else rates.put("TUR", "5.7");
        if (!cad_sell.isEmpty()) {
            rates.put("CAD", cad_sell);
            tv_buy_cad.setText(cad_buy);
            tv_sell_cad.setText(cad_sell);
        } else rates.put("CAD", "1.30");
        if (!aud_sell.isEmpty()) {
            rates.put("AUD", aud_sell);
            tv_buy_aud.setText(aud_buy);
            tv_sell_aud.setText(aud_sell);
        } else rates.put("AUD", "1.30");
        // USD is the base of every rate, so it stays 1 whatever is stored.
        rates.put("USD", "1");
    }

    @Override
    public void onInit(int i) {

    }

    /**
     * Initializes Firebase, then stores the instance token under pushIdKey when the call succeeds;
     * a failure stores nothing until the next create tries again.
     */
    public void registerPushToken() {

        FirebaseApp.initializeApp(MainActivity.this);
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    return;
                }
                // Get new Instance ID token
                String token = task.getResult().getToken();
                savePreference(MainActivity.this, token, pushIdKey);
            }
        });
    }

    public void requestLocationPermission() {
        // Before Android 6.0 the install-time grant applies, so nothing is asked; from 6.0 on it
        // prompts only when fine location is not granted, and the answer comes back asynchronously
        // with request code 4.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String locationPermission = Manifest.permission.ACCESS_FINE_LOCATION;
            int permission = checkSelfPermission(locationPermission);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // We don't have permission so prompt the user
                MainActivity.this.shouldShowRequestPermissionRationale(locationPermission);
                final int PERMISSION_REQUEST_CODE = 4;
                requestPermissions(
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        PERMISSION_REQUEST_CODE
                );
            }
        }
    }

    public void showInterstitialAd() {
        // Shows the ad loaded earlier, then replaces it with a new one that starts loading, so the
        // next call shows that one.
        interstitialAd.show();
        interstitialAd = new InterstitialAd(MainActivity.this);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest interstitialRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(interstitialRequest);
    }

    /**
     * seconds is epoch seconds, so 1600000000 becomes 1600000000000 ms. The result uses the
     * device's default time zone, and "hh … a" gives 12-hour time.
     */
    public static String formatTime(long seconds, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(seconds * 1000);
        return sdf.format(cal.getTime());
    }

    /**
     * A fix overwrites the stored coordinates as strings, which the map item reads later, and ends
     * the updates that the map item asked for.
     */
    public LocationListener locationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            // Called when a new location is found by the network location provider.
            savePreference(MainActivity.this.getApplicationContext(), location.getLatitude() + "", "PREF_KEY_LATITUDE");
            savePreference(MainActivity.this.getApplicationContext(), location.getLongitude() + "", "PREF_KEY_LONGITUDE");
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }
    };

    // Stores a string value in the "exchange" preferences; returns false for a null value
    public static boolean savePreference(Context context, String preferenceValue,
                                         String preferenceName) {
        // The value comes before the name in the parameters, so the two strings are easy to swap
        // by mistake.
        if (preferenceValue == null)
            return false;
        SharedPreferences sharedPreferences = context.getSharedPreferences("exchange", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(preferenceName, preferenceValue);
        // commit writes synchronously, so a readPreference right after sees the new value.
        editor.commit();
        return true;
    }

    /**
     * Base address of the rate server: the "server" entry of the "exchange" preferences, or the
     * app's own server while that is empty.
     */
    public static String serverUrl(Context context) {
        String server = readPreference(context, "server");
        return server.isEmpty() ? "https://currency-app.example" : server;
    }

    /**
     * Returns the stored string, or "" when the name is absent or the read fails; callers treat ""
     * as nothing stored.
     */
    public static String readPreference(Context context, String preferenceName) {
        String data = "";
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("exchange", Context.MODE_PRIVATE);
            data = sharedPreferences.getString(preferenceName, "");
        } catch (Exception e) {
        }
        return data;
    }

    public void showLicenseDialog() {
        // Uses the default shared preferences, not "exchange". Both buttons set agreed to true, so
        // the dialog stops appearing once either is pressed; closing it any other way leaves the
        // flag false and it shows again at the next create.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (!prefs.getBoolean("agreed", false)) {
            new AlertDialog.Builder(MainActivity.this)
                    .setTitle("License agreement")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("agreed", true);
                            editor.commit();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("agreed", true);
                            editor.commit();
                        }
                    })
                    .setMessage("Example Apps built the Lebanese Exchange app as a Free app. We do our best to present accurate exchange rates. The app data are based on multiple local currency exchange across Lebanon in a legal way. The data is always updated to be accurate as possible. A slight difference upon exchange may be noticed, Thus our blog section can be used to share current exchange rates with other users. We will keep our users notified upon any rate change. Please read the terms-conditions and privacy policy for more info").show();
        }
    }
}
