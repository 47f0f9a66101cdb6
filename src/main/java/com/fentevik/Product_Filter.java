/*
 * Shows a product filter screen with four drop-downs (color, country, deal, auction) and a price
 * range seek bar, and hands the chosen values back to the calling activity as an intent result.
 * onCreate sets the layout and calls initialize. initialize sets up the action bar, the loading
 * animation and the listeners, and starts one JSON GET request through the shared Volley queue if
 * a connection was found at startup. startload and stopload switch between the loading panel and
 * the main layout around that request. The response listener fills the spinner lists and adapters,
 * and the error listener shows the server error panel with a toast. The apply button packs the
 * price bounds and the spinner selections into the result extras and finishes.
 */
package com.fentevik;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fentevik.HockeyApp.HockeyActivity;
import com.fentevik.Utils.AppController;
import com.fentevik.Utils.ConnectionDetector;
import com.fentevik.seekbar.RangeSeekBar;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Product_Filter extends HockeyActivity {
    private RelativeLayout nointernet, serverError, filter_apply, color, country, deal,
            auction, loading, filter_clear;
    private ConnectionDetector cd;
    private ActionBar actionBar;
    private LinearLayout mainLayout;
    /**
     * Set once in initialize and never checked again, so the apply button acts on the connection
     * state found at startup.
     */
    private Boolean isInternetPresent = false;
    JsonObjectRequest jsonObjReq;
    private Spinner spinner, spinner1, spinner2, spinner3;
    private ArrayList<String> colorspinnerlist = new ArrayList<String>();
    private ArrayList<String> countryspinnerlist = new ArrayList<String>();
    private ArrayList<String> dealspinnerlist = new ArrayList<String>();
    /**
     * Maps each CountryList display name to its id. A name that appears twice keeps only the last
     * id, while the country spinner still lists both entries.
     */
    HashMap<String, String> country_id = new HashMap<String, String>();
    private ArrayList<String> Auctionspinnerlist = new ArrayList<String>();
    private ColorDrawable colorDrawable = new ColorDrawable();
    private Context context;
    boolean showcolor, showcountry, showdeal, showAuction;
    /**
     * Price bounds held as the seek bar's text values. They stay empty until the user moves a
     * cursor, and the apply handler fills in defaults for empty ones.
     */
    private String Sfilter_maxpricevalue = "", Sfilter_minpricevalue = "";
    private RangeSeekBar seekbar;
    private ImageView recommended_loading;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
        actionBar = getSupportActionBar();
        setContentView(R.layout.product_filter);
        // initialize looks up views from product_filter, so the content view must be set before
        // this call.
        initialize();
    }

    // Initialize
    private void initialize() {
        cd = new ConnectionDetector(this);
        isInternetPresent = cd.isConnectingToInternet();
        nointernet = findViewById(R.id.recommended_nointernet_layout);
		auction = findViewById(R.id.AuctionLayout);
        mainLayout = findViewById(R.id.MainLAyout);
        serverError = findViewById(R.id.recommended_server_error_layout);
        loading = findViewById(R.id.recommended_loading_layout);
        seekbar = findViewById(R.id.subcategories_filter_seekbar);
        filter_apply = findViewById(R.id.subcategories_filter_apply);
        recommended_loading = findViewById(R.id.recommended_loading_gif);

        colorDrawable.setColor(0xffDE690F);
        actionBar.setBackgroundDrawable(colorDrawable);
        spinner = findViewById(R.id.spinner_filter);
        spinner1 = findViewById(R.id.spinner_filter1);
        spinner2 = findViewById(R.id.spinner_filter2);
        spinner3 = findViewById(R.id.spinner_filter3);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        // The inflated header takes the title's place, because title display is turned off and
        // custom view display is turned on.
        View view = getLayoutInflater()
                .inflate(R.layout.product_filter_header, null);
        actionBar.setCustomView(view);

        // Caches the source data of the animation, which plays in the loading panel while
        // startload keeps that panel visible.
        Glide.with(context)
                .load(R.drawable.loadinganimation)
                .asGif()
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(recommended_loading);
        // Load the filter data only when a connection is available
        if (isInternetPresent) {
            nointernet.setVisibility(View.GONE);
            JsonRequest("http://www.storefront.example/json/filter/attribute");
        } else {
            // No request is made on this path, so the spinners never get adapters and only the
            // no-internet panel is visible.
            mainLayout.setVisibility(View.GONE);
            nointernet.setVisibility(View.VISIBLE);
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        // Each cursor callback only stores its latest text value; nothing is sent until apply is
        // pressed.
        seekbar.setOnCursorChangeListener(new RangeSeekBar.OnCursorChangeListener() {

            @Override
            public void onRightCursorChanged(int newPos, String realValue) {
                Sfilter_maxpricevalue = realValue;

            }

            @Override
            public void onLeftCursorChanged(int newPos, String realValue) {
                Sfilter_minpricevalue = realValue;
            }
        });

        filter_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInternetPresent) {
                    // Empty bounds fall back to "0" and "100000000000". For example, moving only
                    // the left cursor to "500" returns the range 500 to 100000000000.
                    if (Sfilter_minpricevalue.length() <= 0)
                        Sfilter_minpricevalue = "0";
                    if (Sfilter_maxpricevalue.length() <= 0)
                        Sfilter_maxpricevalue = "100000000000";
					System.out.println(Sfilter_maxpricevalue);
					System.out.println(Sfilter_minpricevalue);
					// String.valueOf turns a missing selection, such as from a spinner with an
					// empty list, into the text "null". That text is then returned as the color,
					// deal or auction extra and used as the country_id lookup key.
					System.out.println(String.valueOf(spinner.getSelectedItem()));
					System.out.println(String.valueOf(spinner1.getSelectedItem()));
					System.out.println(String.valueOf(spinner2.getSelectedItem()));
					System.out.println(String.valueOf(spinner3.getSelectedItem()));
					System.out.println(country_id.get(String.valueOf(spinner1.getSelectedItem())));
                    //Send to the previous page
					setResult(RESULT_OK, new Intent()
							.putExtra("filter_minpricevalue", Sfilter_minpricevalue)
							.putExtra("filter_maxpricevalue", Sfilter_maxpricevalue)
							.putExtra("color", String.valueOf(spinner.getSelectedItem()))
							.putExtra("country_id", country_id.get(String.valueOf(spinner1.getSelectedItem())))
							.putExtra("deal", String.valueOf(spinner2.getSelectedItem()))
							.putExtra("auction", String.valueOf(spinner3.getSelectedItem())));

                    // setResult comes before finish, so the caller receives RESULT_OK together
                    // with the extras; the fade animation replaces the default exit transition.
                    finish();
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                } else {
                    Toast.makeText(context, getString(R.string.nointernet_connection), Toast.LENGTH_SHORT).show();

                }
            }
        });
    }

    /**
     * Hides the main and error panels while the request runs. stopload reverses this on success,
     * and the error listener sets the three panels itself instead.
     */
    private void startload() {
        mainLayout.setVisibility(View.GONE);
        serverError.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
    }

    private void stopload() {
        mainLayout.setVisibility(View.VISIBLE);
        serverError.setVisibility(View.GONE);
        loading.setVisibility(View.GONE);
    }



    // Menu item selected
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up navigation returns RESULT_OK with no extras, so the caller gets no filter values
            // on this path. onBackPressed and finish both run, with a slide transition between
            // them.
            case android.R.id.home:

                setResult(RESULT_OK);
                this.onBackPressed();
                this.overridePendingTransition(android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);

                this.finish();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // Json request to get the filter Information
    private void JsonRequest(String Url) {
        // The loading panel stays up until onResponse calls stopload or the error listener hides
        // it.
        startload();
        System.out.println("--------------Filter url-------------------"+Url);

        // Creating Json object request
        jsonObjReq = new JsonObjectRequest(Request.Method.GET, Url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        System.out.println("--------------Filter response -----------"+response);
                        try {
                            // The four keys are read in order inside one try block, so a missing
                            // key stops parsing at that point. If CountryList is absent, for
                            // example, colors are filled but countries, deals and auctions stay
                            // empty. Each ColorDetails entry is cast to String, so entries must be
                            // JSON strings.
                            JSONArray jarray_color = response.getJSONArray("ColorDetails");
                            for (int i = 0; i < jarray_color.length(); i++) {
                                colorspinnerlist.add((String) jarray_color.get(i));
                            }
                            showcolor = true;
                            JSONArray jarray_country = response.getJSONArray("CountryList");
                            for (int i = 0; i < jarray_country.length(); i++) {
                                // Each country entry must be an object with "name" and "id"; the
                                // id is kept as text.
                                JSONObject object = jarray_country.getJSONObject(i);
                                countryspinnerlist.add(object.getString("name"));
                                country_id.put(object.getString("name"), object.getString("id"));
                            }
                            showcountry = true;

                            JSONArray jarray_deal = response.getJSONArray("DealsDetails");
                            for (int i = 0; i < jarray_deal.length(); i++) {
                                dealspinnerlist.add((String) jarray_deal.get(i));
                            }
                            showdeal = true;

                            JSONArray jarray_auction = response.getJSONArray("AuctionDetails");
                            // The auction panel's visibility is set only inside this loop. When
                            // AuctionDetails is empty the body never runs and the panel keeps the
                            // visibility given by the layout; when it has entries, the length
                            // check is true on every pass and the panel is shown.
                            for (int i = 0; i < jarray_auction.length(); i++) {
                                Auctionspinnerlist.add((String) jarray_auction.get(i));
                                if (jarray_auction.length() > 0 ) {
                                    showAuction = true;
                                    auction.setVisibility(View.VISIBLE);
                                }else{
                                    showAuction = false;
                                    auction.setVisibility(View.GONE);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Runs even after a JSONException, so the adapters are built from whatever
                        // entries were added before parsing stopped.
                        stopload();
                        showcolor = true;
                        // Each adapter wraps the field list directly. The lists are only appended
                        // to and never cleared, so a second response would add its entries after
                        // the first.
                        ArrayAdapter<String> colorAdapter = new ArrayAdapter<String>(Product_Filter.this, R.layout.detailspinnertext, colorspinnerlist);
                        colorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner.setAdapter(colorAdapter);

                        showcountry = true;
                        ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(Product_Filter.this, R.layout.detailspinnertext, countryspinnerlist);
                        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner1.setAdapter(countryAdapter);

                        showdeal = true;
                        ArrayAdapter<String> dealAdapter = new ArrayAdapter<String>(Product_Filter.this, R.layout.detailspinnertext, dealspinnerlist);
                        dealAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner2.setAdapter(dealAdapter);

                        showAuction = true;
                        ArrayAdapter<String> auctionAdapter = new ArrayAdapter<String>(Product_Filter.this, R.layout.detailspinnertext, Auctionspinnerlist);
                        auctionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner3.setAdapter(auctionAdapter);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // hide the loading view and show the server error view
                mainLayout.setVisibility(View.GONE);
                serverError.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
                // In Volley, NoConnectionError is a subclass of NetworkError, so it must be tested
                // here before the NetworkError branch to get its own message. Error types not
                // listed here show the server error panel without a toast.
                if (error instanceof TimeoutError
                        || error instanceof NoConnectionError) {
                    Toast.makeText(context,
                            getString(R.string.unable_to_fetch_datafrom_server),
                            Toast.LENGTH_LONG).show();
                } else if (error instanceof AuthFailureError) {
                    // AuthFailureError is raised for authentication failures, such as 401 or 403
                    // status codes.
                    Toast.makeText(context,
                            getString(R.string.AuthFailureError),
                            Toast.LENGTH_LONG).show();

                } else if (error instanceof ServerError) {
                    // ServerError covers other error status codes returned by the server.
                    Toast.makeText(context,
                            getString(R.string.servererror),
                            Toast.LENGTH_LONG).show();

                } else if (error instanceof NetworkError) {
                    Toast.makeText(context,
                            getString(R.string.network_error),
                            Toast.LENGTH_LONG).show();

                } else if (error instanceof ParseError) {
                    // ParseError means Volley could not parse the body as a JSON object, so
                    // onResponse never runs and the spinners stay without adapters.
                    Toast.makeText(context,
                            getString(R.string.parse_error),
                            Toast.LENGTH_LONG).show();
                }

            }
        });

        // 50 second timeout with a single retry
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


        // Adding request to volley request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

}
