/*
 * The app's main screen. It pages between today's weather and a seven-day forecast under sliding
 * tabs, shows a banner ad, plays entrance animations and handles drawer, rating and premium
 * purchase actions. When a location is picked in the drawer, its id goes to both pages through the
 * adapter's position-keyed fragment map, and new pages get it as a "location_id" argument. Premium
 * status flows from billing setup to an inventory query, is cached as "is_premium" in the
 * "purchase" preferences, and is read on later launches to collapse the ad. Purchase results come
 * back through onActivityResult to the billing helper, and onTimeUpdate refreshes the footer.
 */
package talrevel.iweatherfourcast.liveweather.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.syvodor.sunshinedatabase.Utilities;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import talrevel.iweatherfourcast.liveweather.R;
import talrevel.iweatherfourcast.liveweather.inapp.IabHelper;
import talrevel.iweatherfourcast.liveweather.inapp.IabResult;
import talrevel.iweatherfourcast.liveweather.inapp.Inventory;
import talrevel.iweatherfourcast.liveweather.inapp.Purchase;
import talrevel.iweatherfourcast.liveweather.preferences.SettingsActivity;
import talrevel.iweatherfourcast.liveweather.utils.CreateNotification;
import talrevel.iweatherfourcast.liveweather.utils.Interfaces;
import talrevel.iweatherfourcast.liveweather.utils.Utils;

public class MainActivity extends BaseActivity implements View.OnClickListener,Interfaces.OnTimeUpdateListener {

    private ViewPager viewPager;
    private SlidingTabLayout tabs;
    /**
     * Two titles, so numberOfTabs below is 2 and the pager only ever asks for positions 0 and 1.
     */
    private String[] titles = {"Current Weather", "7 days forecast"};
    private int numberOfTabs = titles.length;
    private CollectionAdapter collectionAdapter;
    private FloatingActionButton addCityFAB;
    private static final int ANIM_DURATION_TOOLBAR = 390;
    private static final int ANIM_DURATION_FAB = 500;
    private static final int ANIM_DURATION_FOOTER = 400;
    private static final int NAVDRAWER_LAUNCH_DELAY = 250;
    private static final int ANIM_DURATION_TABS = 400;
    private static final String TAG = MainActivity.class.getSimpleName();
    private ImageView refresh;
    /**
     * Product id used both to launch the purchase flow and to check the inventory and purchase
     * results.
     */
    private static final String SKU_PREMIUM = "talrevel.iweatherfourcast.liveweather.get.premium";
    //These are used in InApp purchases
    private IabHelper iabHelper;
    private boolean isPremium;
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        super.onCreateDrawer();
        // Initialises the mobile ads SDK with the app id from resources before the banner's first
        // request is built.
        MobileAds.initialize(this,getResources().getString(R.string.admob_id));
        final AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        PreferenceManager.getDefaultSharedPreferences(this).getBoolean("prefs_key_notification",true);

        //Initialise Adapter
        collectionAdapter = new CollectionAdapter(getSupportFragmentManager(), titles, numberOfTabs);

        //Initialise Viewpager
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(collectionAdapter);
        rootView = viewPager;

        //Initialise Sliding Tab
        tabs = (SlidingTabLayout) findViewById(R.id.tabs);
        tabs.setDistributeEvenly(true);
        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int i) {
                return getResources().getColor(R.color.tabs_scroll_color);
            }

        });

        //Initialise Views
        initialiseViews();

        //Initialise In-App purchase
        initInAppPurchases();

        //Hide adView if premium
        if(preferences.getBoolean("is_premium",false)) {
            // Shrinks the banner to 1x1 px at the bottom instead of removing it, so layouts
            // positioned against it keep their anchor.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(1,1);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mAdView.setLayoutParams(params);
        }

        //ViewPager and Tabs
        tabs.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                // The add-city button appears only on the first (current weather) page and hides
                // on the forecast page.
                toggleFAB(i == 0);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        registerNavItemListener(new Interfaces.OnNavItemClickListener() {
            @Override
            public void onNavItemClick(String locID) {
                // Stores the chosen id for pages created later via getItem, then pushes it to the
                // two live pages held at positions 0 and 1.
                selectedLocationID = locID;
                ((TodayWeatherFragment) collectionAdapter.getRegisteredFragment(0))
                        .refreshData(selectedLocationID);
                ((ForecastFragment) collectionAdapter.getRegisteredFragment(1))
                        .refreshData(selectedLocationID);
                getSupportActionBar().setTitle(selectedLocationName);
            }
        });

        //Get refresh image
        refresh = (ImageView)getFooter().findViewById(R.id.refresh_bt);
        //Start animation
        Animation rotation = AnimationUtils.loadAnimation(this, R.anim.animation_refresh);
        // Spins the footer refresh icon without end; onTimeUpdate clears it once the Utils
        // animating flag is set.
        rotation.setRepeatCount(Animation.INFINITE);
        refresh.startAnimation(rotation);
        Log.d(TAG, "onCreate: animatin"+refresh.getAnimation().getDuration());

        setupRateMe();
    }
    /*
     * AppRate to ask user to rate
     */
    private void setupRateMe() {
        // AppRate counts this launch in monitor(); the dialog appears only once 3 days have passed
        // since install and the app has been launched 5 times, and after "later" it waits 2 more
        // days.
        AppRate.with(this)
                .setInstallDays(3)
                .setLaunchTimes(5)
                .setRemindInterval(2)
                .setShowLaterButton(true)
                .setDebug(false)
                .setCancelable(false)
                .setOnClickButtonListener(new OnClickButtonListener() {
                    @Override
                    public void onClickButton(int i) {
                        Log.d(MainActivity.class.getName(), Integer.toString(i));
                    }
                })
                .setTitle(R.string.rate_dialog_title)
                .setMessage(R.string.rate_dialog_message)
                .setTextLater(R.string.rate_dialog_cancel)
                .setTextNever(R.string.rate_dialog_no)
                .setTextRateNow(R.string.rate_dialog_ok)
                .monitor();
        // Show a dialog if meets conditions
        AppRate.showRateDialogIfMeetsConditions(this);
    }

    private void toggleFAB(boolean showFab) {
        if (showFab) addCityFAB.show();
        else addCityFAB.hide();
    }

    /*
     * Initialise views and run animation
     */
    private void initialiseViews() {
        addCityFAB = (FloatingActionButton) findViewById(R.id.add_location_bt);
        // Starts the button below its resting place by twice the FAB size dimension so it can
        // slide up into view.
        addCityFAB.setTranslationY(getResources().getDimensionPixelOffset(R.dimen.btn_fab_size) * 2);
        addCityFAB.setOnClickListener(this);

        int actionBarSize = Utilities.dpToPx(56);
        int fabSize = Utilities.dpToPx(18);

        // Toolbar is pushed up by one action-bar height and the tabs by two, while the footer sits
        // below the screen's full height plus the FAB offset; all then animate back to translation
        // 0.
        getToolbar().setTranslationY(-actionBarSize);
        tabs.setTranslationY(-actionBarSize * 2);
        getFooter().setTranslationY(Utilities.getScreenHeight(this) + fabSize);
        // Staggered starts: tabs and footer after 150 ms, toolbar after 200 ms, and the FAB last
        // after 500 ms with a mild overshoot, so it lands after the bars are in place.
        getToolbar().animate().translationY(0)
                .setDuration(ANIM_DURATION_TOOLBAR).setStartDelay(200);

        tabs.animate().translationY(0).setDuration(ANIM_DURATION_TABS).setStartDelay(150);
        getFooter().animate().translationY(0).setDuration(ANIM_DURATION_FOOTER).setStartDelay(150);
        addCityFAB.animate().translationY(0)
                .setInterpolator(new OvershootInterpolator(1)).setStartDelay(500)
                .setDuration(ANIM_DURATION_FAB).start();

        //onclick listeners
        Button settingsNav, rateItNav, buyPremiumNav;
        settingsNav = (Button) getNavView().findViewById(R.id.settings);
        settingsNav.setOnClickListener(this);

        rateItNav = (Button) getNavView().findViewById(R.id.rate_me);
        rateItNav.setOnClickListener(this);

        buyPremiumNav = (Button) getNavView().findViewById(R.id.buy_premium);
        buyPremiumNav.setOnClickListener(this);


        // Ripple drawables are applied only when Utilities reports Android 5, so other versions
        // keep the layout's default backgrounds.
        if (Utilities.isAndroid5()) {
            settingsNav.setBackgroundResource(R.drawable.view_ripple_effect);
            rateItNav.setBackgroundResource(R.drawable.view_ripple_effect);
            buyPremiumNav.setBackgroundResource(R.drawable.view_ripple_effect);
        }

        setOnCitySwipeListener(new Interfaces.OnCityItemSwipeListener() {
            @Override
            public void onCityItemSwipe(int position) {

            }
        });
    }

    /*
     * Initialise in-app
     * Gets products details from google services
     */
    private void initInAppPurchases() {
        // Private "purchase" preferences hold the cached premium flag, which onCreate and both
        // billing listeners read or write.
        preferences = getSharedPreferences("purchase", MODE_PRIVATE);
        //Setup iabHelper
        iabHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        // Setup is asynchronous; only a successful setup queries the inventory, while a failure is
        // just logged and isPremium stays false.
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                //Check if setup was successful
                if (!result.isSuccess()) {
                    Log.d(TAG, "Problem setting up In-app Billing: " + result);
                } else {
                    iabHelper.queryInventoryAsync(mGotInventoryListener);
                }
            }
        });
    }

    //Tell if user bought products or not
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            //Return if iabHelper is not available
            if (iabHelper == null) return;
            //Check the result of our query
            if (result.isFailure()) {
                // On a failed query the last cached value is used instead of assuming the user is
                // not premium.
                isPremium = preferences.getBoolean("is_premium",false);

            } else {
                isPremium = inventory.hasPurchase(SKU_PREMIUM);
                // Only a positive result is written, so a later query without the purchase never
                // clears a cached true.
                if(isPremium) preferences.edit().putBoolean("is_premium",true).apply();
            }
        }
    };

    //Called when a purchase finishes
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase p) {
            if(iabHelper == null) return;
            if(result.isFailure()) {
                Log.d(TAG, "Error purchasing: " + result);
            }else  if(p.getSku().equals(SKU_PREMIUM)) {
                preferences.edit().putBoolean("is_premium",true).apply();
            }
        }
    };

    //Handle when each item clicked
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.settings:
                // The launch is delayed 250 ms so the drawer closing on the next line can animate
                // before the settings screen covers it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent goSettings = new Intent(MainActivity.this, SettingsActivity.class);
                        startActivity(goSettings);
                    }
                }, NAVDRAWER_LAUNCH_DELAY);
                getDrawerLayout().closeDrawer(Gravity.START);
                break;
            case R.id.rate_me:
                // Tries the store app's market scheme first; if no activity handles it, the catch
                // opens the same details page over http.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the store page off this task's back stack, and NEW_DOCUMENT
                // with MULTIPLE_TASK opens it as a separate task.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
                break;
            case R.id.buy_premium:
                getDrawerLayout().closeDrawer(Gravity.START);
                // Purchasing needs finished billing setup; otherwise the user gets a plain dialog
                // and nothing is launched.
                if(iabHelper.isSetupDone()) {
                    // Request code 10001 comes back through onActivityResult, where
                    // handleActivityResult routes it to mPurchaseFinishedListener.
                    iabHelper.launchPurchaseFlow(this, SKU_PREMIUM, 10001,
                            mPurchaseFinishedListener, "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
                }else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("In-App purchases not ready yet. Please try later.");
                    builder.setNeutralButton(android.R.string.ok,null);
                    builder.create().show();
                }
                break;

            case R.id.add_location_bt:
                int[] startingLocation = new int[2];
                view.getLocationOnScreen(startingLocation);
                // Moves x to the button's horizontal centre while y stays at its top edge; a
                // button at x=900 and 112 px wide gives 956.
                startingLocation[0] += view.getWidth() / 2;
                AddCityActivity.startAddCityActivity(startingLocation, this, false);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getDrawerLayout().openDrawer(Gravity.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Creates the two pages and tracks the fragments currently attached to the pager so the
     * activity can push new location ids into them.
     */
    public class CollectionAdapter extends FragmentPagerAdapter {
        String[] titles;
        int numberOfTabs;

        /**
         * Keyed by page position; it holds only pages between instantiateItem and destroyItem, so
         * a lookup returns null for a page not attached.
         */
        SparseArray<Fragment> registeredFragments = new SparseArray<>();

        public CollectionAdapter(FragmentManager fm, String[] titles, int numberOfTabs) {
            super(fm);
            this.titles = titles;
            this.numberOfTabs = MainActivity.this.numberOfTabs;
        }

        @Override
        public Fragment getItem(int i) {
            // Each new page gets the activity's selectedLocationID as it is at creation time;
            // later changes reach live pages through refreshData instead.
            Bundle arguments = new Bundle();
            if (i == 0) {
                TodayWeatherFragment todayWeatherFragment = new TodayWeatherFragment();
                arguments.putString("location_id", selectedLocationID);
                todayWeatherFragment.setArguments(arguments);
                return todayWeatherFragment;
            }
             else if (i == 1) {
                ForecastFragment forecastFragment = new ForecastFragment();
                arguments.putString("location_id", selectedLocationID);
                forecastFragment.setArguments(arguments);
                return forecastFragment;
            }
            else return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns either a new fragment from getItem or one the FragmentManager already
            // holds, such as after recreation, so recording here catches both.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            registeredFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removed before super so the map never hands out a fragment that is being torn down.
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        //Used to deliver data to fragments
        public Fragment getRegisteredFragment(int position) {
            return registeredFragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return numberOfTabs;
        }
    }

    @Override
    public void onTimeUpdate(String time) {
        //Update the footer
        TextView timeUpdated = (TextView) getFooter().findViewById(R.id.time_ago_tv);
        timeUpdated.setText(time);
        // Stops the refresh spin only if the shared Utils flag says it is running, then resets the
        // flag so later updates skip this.
        if(Utils.getIsAnimating()) {
            //Stop refresh animation
            refresh.clearAnimation();
            Utils.setIsAnimating(false);
        }
        //Update the notification if enabled
        if(PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getBoolean("prefs_key_notification",false)) {
            CreateNotification.prepData(MainActivity.this);
        }
        Log.d(TAG, "onTimeUpdate: "+Utils.getIsAnimating());
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + intent);
        // Before billing init the helper is null and the result is dropped here without reaching
        // super.
        if(iabHelper == null) return;

        // The helper consumes the purchase result it launched; any other request goes to the
        // default handling.
        if (!iabHelper.handleActivityResult(requestCode, resultCode, intent)) {
            super.onActivityResult(requestCode, resultCode, intent);
        }
        else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }
}
