/*
 * Shows one saved identity record, looked up by the "id" intent extra, and surrounds it with
 * banner, native and interstitial ads from AdMob and AppLovin. onCreate reads ad unit IDs,
 * placement flags and an ad status from the local database helper, starts both ad SDKs when that
 * status is "1", and then fills the text views. NPWP records take those values straight from
 * stored fields; all other records compute them from the birth date and the NIK. The three
 * interstitial slots (direction, save, search) follow one pattern: a load method that retries on
 * failure, a show method or click handler that tries the configured network first and then the
 * other, and a dismissal callback that clears the slot and reloads it. Every load method first
 * asks isAdBlocked, which reads voucher rows from the same database. The two click listeners show
 * the direction ad and then open a map search or a detail dialog whose rows ServerApi fills.
 */
package com.cyrizo.verikode.activity.fragments.riwayat;

import app.api.ServerApi;
import app.db.AppDatabaseHelper;
import app.personal.ActivityInitializer;
import app.personal.BirthInfo;
import app.personal.BloodTypeCalculator;
import app.personal.DateUtils;
import app.personal.NumerologyCalculator;
import app.adapter.DetailListAdapter;
import com.cyrizo.verikode.R;
import com.cyrizo.verikode.tools.adaptor.ads.admob.AdSizeHelper;
import com.cyrizo.verikode.tools.adaptor.ads.admob.NativeAdBinder;
import com.cyrizo.verikode.tools.adaptor.ads.applovin.AppLovinInterstitialManager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

/**
 * All state lives in instance fields shared by onCreate, the asynchronous ad callbacks and the two
 * inner listener classes, so each callback acts on whatever slot values are current when it fires.
 */
public class RiwayatDetail extends AppCompatActivity {

    /**
     * Database helper that supplies ad settings, the displayed record through getKtp, and the
     * voucher rows read by isAdBlocked.
     */
    AppDatabaseHelper config;
    ServerApi shareHelper;
    /**
     * Raw maps from the database helper, read by string keys such as "unit", "status", "review"
     * and "<placement>_status"; values are cast to String or CharSequence where they are used.
     */
    HashMap detailData, reviewMap, adConfig, interstitialUnits, nativeUnits, bannerUnits, applovinBannerUnits, testIdUnits, appStatus;
    TextView tglText, umurText, pasaranText, zodiakText, generasiText, provText, jkText, labelTitleTwo, labelTitleThree, labelTitleFour,
            labelTitleFive, labelTitleSix, labelTitleSeven, labelTitleEight, labelTitleNine, labelTitleTen, labelTitleEleven,
            labelTitleTwelve, labelTitleThirteen, labelTitleFourteen, nikText, kabText, kecText, kelText, posText, validationText;
    Button detailButton;
    ImageView dialogImage;
    RecyclerView dialogList;
    ImageButton backButton;
    LinearLayout extraLayoutOne, extraLayoutTwo;
    /**
     * Stays true until the first tap on either button, and no direction interstitial is requested
     * before that tap.
     */
    boolean firstDirectionClick = true;
    AdLoader adLoader;
    /**
     * Per-loader retry counters, each allowing five immediate reloads before a timed reset;
     * searchLimit is compared with the voucher's "limit" value in isAdBlocked.
     */
    int nativeRetryCount = 0, searchLimit = 0, directionRetryCount = 0, searchRetryCount = 0, saveRetryCount = 0;
    private AdView bannerAdView;
    /**
     * Loaded AdMob interstitials per placement, where null means nothing is ready; the dismissal
     * and show-failure callbacks set each one back to null before reloading.
     */
    private InterstitialAd directionAd, searchAd, saveAd;
    Activity hostActivity;
    private FrameLayout bannerContainer, applovinBannerContainer;
    private MaxAdView applovinBannerView;
    private NativeAd nativeAd;
    /**
     * One AppLovin manager serves every placement, so its ready interstitial is shown by whichever
     * of the search, history or direction paths reaches it first.
     */
    AppLovinInterstitialManager applovinAdapter;
    /**
     * Shared request used by the banner and interstitial loads; it is built only when the stored
     * ad status is "1", while the native loader builds its own request.
     */
    AdRequest adRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView, so the layout is inflated only after this initializer has
        // acted on the activity.
        new ActivityInitializer().initialize(this);
        setContentView(R.layout.activity_riwayat_detail);
        shareHelper = new ServerApi(this);

        //tools
        config = new AppDatabaseHelper(this);
        // Placement settings: each placement has a "<name>_status" flag compared with "true" and a
        // "<name>" network compared with "admob", and any other network value takes the AppLovin
        // branch.
        adConfig = config.getFirstAds();
        reviewMap = config.getServer();
        // Each call returns the unit row for one network and ad kind; only the "unit" entry of
        // these maps is read below.
        interstitialUnits = config.getAdsContain("admob", "inter");
        nativeUnits = config.getAdsContain("admob", "list");
        bannerUnits = config.getAdsContain("admob", "banner");
        applovinBannerUnits = config.getAdsContain("applovin", "banner");
        testIdUnits = config.getAdsContain("admob", "testid");
        // Its "status" entry decides below whether the ad SDKs are started at all.
        appStatus = config.getAdsStatus();

        //activity
        hostActivity = RiwayatDetail.this;

        //adapter
        applovinAdapter = new AppLovinInterstitialManager();

        // The AdMob banner view is created and attached whatever the settings say; loadBannerAd
        // later decides whether it gets a request.
        bannerContainer = findViewById(R.id.ads_admob_banner_frame);
        bannerAdView = new AdView(this);
        bannerAdView.setAdUnitId((String) bannerUnits.get("unit"));
        bannerAdView.setAdSize(AdSizeHelper.getAdSize(this));
        bannerContainer.removeAllViews();
        bannerContainer.addView(bannerAdView);

        // The AppLovin banner is also attached now but starts hidden, and loadBannerAd reveals it
        // only when AppLovin is the configured banner network.
        applovinBannerContainer = (FrameLayout)findViewById(R.id.ads_applovin_banner_frame);
        applovinBannerView = new MaxAdView((String) applovinBannerUnits.get("unit"), this);
        applovinBannerContainer.removeAllViews();
        applovinBannerContainer.addView(applovinBannerView);
        applovinBannerContainer.setVisibility(View.GONE);

        // The status is cast and compared directly, so the ads-status map must hold a non-null
        // "status" string. Only under "1" are both SDKs started and the shared adRequest built.
        if (((String) appStatus.get("status")).equals("1"))
        {
            // The initialization result is ignored, and the loads below are issued without waiting
            // for it.
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });

            adRequest = new AdRequest.Builder().build();
            // The first AppLovin interstitial is requested only from the SDK's init callback, so
            // it cannot load before the SDK reports ready.
            AppLovinSdk.getInstance(this).setMediationProvider("max");
            AppLovinSdk.initializeSdk(this, new AppLovinSdk.SdkInitializationListener() {
                @Override
                public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                    // AppLovin SDK is initialized, start loading ads
                    applovinAdapter.loadInterstitial(hostActivity);
                }
            });
        }

        // Locking orientation keeps rotation from recreating the activity, which would rerun
        // onCreate and every ad load.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        // Native and banner loads start before the record is read; each returns at once when
        // blocked or disabled.
        loadNativeAd();
        loadBannerAd();

        Bundle extras = getIntent().getExtras();
        // The record id comes from the launching intent, and getKtp must find a row because
        // detailData fields are read below without null checks.
        detailData = config.getKtp(extras.getString("id"));

        // CONFIGURING UI
        ActionBar ab = getSupportActionBar();
        // requireNonNull makes a missing action bar fail here rather than at the title call.
        Objects.requireNonNull(ab).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle((CharSequence) detailData.get("nama"));
        backButton = findViewById(R.id.back);
        extraLayoutOne = findViewById(R.id.detail_option_one);
        extraLayoutTwo = findViewById(R.id.detail_option_two);
        detailButton = findViewById(R.id.detail_button);
        nikText = findViewById(R.id.nik_text);
        jkText = findViewById(R.id.gender_text);
        tglText = findViewById(R.id.day_text);
        provText = findViewById(R.id.province_text);
        kabText = findViewById(R.id.city_text);
        kecText = findViewById(R.id.district_text);
        posText = findViewById(R.id.pos_code_text);
        kelText = findViewById(R.id.area_text);
        umurText = findViewById(R.id.age_text);
        zodiakText = findViewById(R.id.sign_text);
        generasiText = findViewById(R.id.generation_text);
        pasaranText = findViewById(R.id.market_text);
        validationText = findViewById(R.id.validation_text);
        labelTitleTwo = findViewById(R.id.label_nik_front);
        labelTitleThree = findViewById(R.id.label_province_front);
        labelTitleFour = findViewById(R.id.label_city_front);
        labelTitleFive = findViewById(R.id.label_district_front);
        labelTitleSix = findViewById(R.id.label_pos_code_front);
        labelTitleSeven = findViewById(R.id.label_area_front);
        labelTitleEight = findViewById(R.id.label_day_front);
        labelTitleNine = findViewById(R.id.label_age_front);
        labelTitleTen = findViewById(R.id.label_gender_front);
        labelTitleEleven = findViewById(R.id.label_sign_front);
        labelTitleTwelve = findViewById(R.id.label_generation_front);
        labelTitleThirteen = findViewById(R.id.label_option_front);
        labelTitleFourteen = findViewById(R.id.label_market_front);

        // These seven fields are shown raw for both record kinds; the review branch further down
        // may overwrite some of them with NIK-prefixed text.
        nikText.setText((CharSequence) detailData.get("nik"));
        jkText.setText((CharSequence) detailData.get("jk"));
        provText.setText((CharSequence) detailData.get("prov"));
        kabText.setText((CharSequence) detailData.get("kab"));
        kecText.setText((CharSequence) detailData.get("kec"));
        posText.setText((CharSequence) detailData.get("pos"));
        kelText.setText((CharSequence) detailData.get("kel"));

        // A "pilihan" of "NPWP" shows stored date, age, zodiac and generation strings and hides
        // both extra rows; every other value derives them from "tgl" and the NIK.
        if (Objects.equals(detailData.get("pilihan"), "NPWP"))
        {
            extraLayoutOne.setVisibility(View.GONE);
            extraLayoutTwo.setVisibility(View.GONE);
            labelTitleTwo.setText(getString(R.string.label_nik_npwp));
            labelTitleThree.setText(getString(R.string.label_province));
            labelTitleFour.setText(getString(R.string.label_city));
            labelTitleFive.setText(getString(R.string.label_district));
            labelTitleSix.setText(getString(R.string.label_pos_code));
            labelTitleSeven.setText(getString(R.string.label_area));
            labelTitleEight.setText(getString(R.string.label_birthday));
            labelTitleNine.setText(getString(R.string.label_age));
            labelTitleTen.setText(getString(R.string.label_gender));
            labelTitleEleven.setText(getString(R.string.label_zodiac_sign));
            labelTitleTwelve.setText(getString(R.string.label_generation));
            tglText.setText((CharSequence) detailData.get("tgl"));
            umurText.setText((CharSequence) detailData.get("umur"));
            zodiakText.setText((CharSequence) detailData.get("zodiak"));
            generasiText.setText((CharSequence) detailData.get("generasi"));
        } else
        {
            // In the non-NPWP path the detail button appears and the postal code is hidden. The
            // labels are reassigned, so the same text views carry different meanings for each
            // record kind.
            detailButton.setVisibility(View.VISIBLE);
            posText.setVisibility(View.GONE);
            NumerologyCalculator num = new NumerologyCalculator();
            new BloodTypeCalculator();
            extraLayoutOne.setVisibility(View.VISIBLE);
            extraLayoutTwo.setVisibility(View.VISIBLE);
            labelTitleTwo.setText(getString(R.string.label_nik_ktp));
            labelTitleThree.setText(getString(R.string.label_kelurahan));
            labelTitleFour.setText(getString(R.string.label_city));
            labelTitleFourteen.setText(getString(R.string.label_blood));
            labelTitleFive.setText(getString(R.string.label_district));
            labelTitleSix.setText(getString(R.string.label_pos_code));
            labelTitleSeven.setText(getString(R.string.label_area));
            labelTitleEight.setText(getString(R.string.label_day));
            labelTitleNine.setText(getString(R.string.label_age));
            labelTitleTen.setText(getString(R.string.label_tarikh));
            labelTitleEleven.setText(getString(R.string.label_sekarang));
            labelTitleTwelve.setText(getString(R.string.label_hari));
            labelTitleThirteen.setText(getString(R.string.label_option));
            // getBloodType receives the NIK, the birth date, the name and this context, and its
            // result goes into validationText.
            validationText.setText(BloodTypeCalculator.getBloodType((String) detailData.get("nik"), (String) detailData.get("tgl"), (String) detailData.get("nama"), this));
            // Day name, age, zodiac and generation are all computed from the stored "tgl" string;
            // requireNonNull makes a missing date fail at once for the last two.
            tglText.setText(DateUtils.getDayName((String) detailData.get("tgl")));
            umurText.setText(DateUtils.getAge((String) detailData.get("tgl"), this));
            zodiakText.setText(BirthInfo.getZodiacSign((String) Objects.requireNonNull(detailData.get("tgl"))));
            generasiText.setText(BirthInfo.getGeneration((String) Objects.requireNonNull(detailData.get("tgl"))));
            // Non-digits are stripped first, so "32.01-02" would reach getNumerology as "320102".
            pasaranText.setText(num.getNumerology(((String) detailData.get("nik")).replaceAll("\\D", ""), this));
            detailButton.setOnClickListener(new DetailDialogClickListener());

            // When the server map's "review" flag is "1", several fields are rewritten with NIK
            // digit groups in front. The NIK needs at least 12 characters and digits at positions
            // 6 and 7, or substring or parseInt throws.
            if (((String) reviewMap.get("review")).equals("1"))
            {
                String y = "";
                // Characters 6 to 9 of the NIK become the prefix y. If the first two are below 40
                // all four are used as is, so "1203" stays "1203"; otherwise 40 is subtracted and
                // the result padded to two digits, so "4502" gives 45 - 40 = 5, then "05" + "02" =
                // "0502".
                if (Integer.parseInt(((String) detailData.get("nik")).substring(6, 8)) < 40)
                    y = ((String) detailData.get("nik")).substring(6, 10);
                else {
                    int yr = Integer.parseInt(((String) detailData.get("nik")).substring(6, 8)) - 40;
                    if (yr < 10) y = ("0" + yr + ((String) detailData.get("nik")).substring(8, 10));
                    else y = (Integer.toString(yr) + ((String) detailData.get("nik")).substring(8, 10));
                }

                // Stripping with \D+ leaves only digits, and showDetailDialog later takes the
                // first six characters of this text.
                nikText.setText(((String) detailData.get("nik")).replaceAll("\\D+", ""));
                // Characters 0-1, 2-3 and 4-5 of the NIK prefix the province, city and district
                // names, so a NIK starting "320102" yields "32 - ", "01 - " and "02 - ".
                provText.setText(((String) detailData.get("nik")).substring(0, 2) + " - " + detailData.get("prov"));
                kabText.setText(((String) detailData.get("nik")).substring(2, 4) + " - " + detailData.get("kab"));
                kecText.setText(((String) detailData.get("nik")).substring(4, 6) + " - " + detailData.get("kec"));
                // The zodiac view now shows the day-and-month prefix y worked out above, followed
                // by the computed sign.
                zodiakText.setText(y + " - " + BirthInfo.getZodiacSign((String) Objects.requireNonNull(detailData.get("tgl"))));
                // Characters 10-11 of the NIK prefix the generation text.
                generasiText.setText(((String) detailData.get("nik")).substring(10, 12) + " - " + BirthInfo.getGeneration((String) Objects.requireNonNull(detailData.get("tgl"))));
            }
        }

        // The view with id back opens the map search through MapsClickListener; the action bar's
        // up arrow is what closes the screen, in onOptionsItemSelected.
        backButton.setOnClickListener(new MapsClickListener());

        // Any "show_ads" value other than "-", null included because Objects.equals is used,
        // selects the history placement; exactly "-" selects search.
        if (!Objects.equals(extras.getString("show_ads"), "-"))
        {
            loadSaveAd();
            // The show call runs 1000 ms later on a Handler tied to this thread; if the AdMob ad
            // has not loaded by then, the show method falls back to AppLovin or issues another
            // load instead of waiting.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    showHistoryAd();
                }
            }, 1000);
        }
        else
        {
            loadSearchAd();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    showSearchAd();
                }
            }, 1000);
        }
    }

    /**
     * Builds a dialog whose RecyclerView is bound to an initially empty list. It then passes the
     * dialog, the list view, the first six characters of the displayed NIK, the record name and
     * that list to shareHelper.loadPosCodes to fill. nikText must hold at least six characters, or
     * substring throws.
     */
    private void showDetailDialog()
    {
        // Detail Dlg START <--------------
        String nik = nikText.getText().toString().substring(0, 6);
        final Dialog dialog = new Dialog(RiwayatDetail.this);
        // Back presses and outside taps do not dismiss the dialog; in this method the image tap is
        // the only way to close it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_detail);
        // The transparent window background leaves only the dialog layout's own background
        // visible.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Set Ui from Layout
        dialogImage = dialog.findViewById(R.id.dialog_img);
        dialogList = dialog.findViewById(R.id.dialog_list);

        dialogList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(RiwayatDetail.this, LinearLayoutManager.VERTICAL, false);
        dialogList.setLayoutManager(layoutManager);
        // The adapter is given this same list instance, so whatever loadPosCodes adds to
        // detailArrayRows is what the adapter shows.
        ArrayList detailArrayRows = new ArrayList<>();
        detailArrayRows.clear();

        DetailListAdapter adapter = new DetailListAdapter(this, detailArrayRows);
        dialogList.setAdapter(adapter);

        dialogImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        shareHelper.loadPosCodes(dialog, dialogList, nik, (String) detailData.get("nama"), detailArrayRows);
        // Detail Dlg STOP <--------------
    }

    /**
     * Nothing loads when isAdBlocked("banner") is true or "banner_status" is not "true". Any
     * network other than "admob" takes the AppLovin path, which reveals the hidden container and
     * turns on auto-refresh.
     */
    private void loadBannerAd() {
        if (!isAdBlocked("banner")) if (Objects.equals(adConfig.get("banner_status"), "true"))
        {
            if (Objects.equals(adConfig.get("banner"), "admob"))
            {
                bannerAdView.loadAd(adRequest);
            }
            else {
                applovinBannerContainer.setVisibility(View.VISIBLE);
                applovinBannerView.loadAd();
                applovinBannerView.startAutoRefresh();
            }
        }
    }

    /**
     * Tries the configured network first and then the other. With "admob" it shows a loaded
     * searchAd, else a ready AppLovin ad, else calls loadSearchAd, and the AppLovin preference
     * uses the reverse order. An AppLovin ad that exists but is not ready leads to neither a show
     * nor a reload, and blocking is checked only in the load methods.
     */
    private void showSearchAd() {
        if (Objects.equals(adConfig.get("search_status"), "true"))
        {
            if (Objects.equals(adConfig.get("search"), "admob"))
            {
                if (searchAd != null)
                {
                    searchAd.show(RiwayatDetail.this);
                } else
                {
                    if (applovinAdapter.interstitialAd != null)
                    {
                        if (applovinAdapter.interstitialAd.isReady()) applovinAdapter.interstitialAd.showAd();
                    } else {
                        loadSearchAd();
                    }
                }
            }
            else
            {
                if (applovinAdapter.interstitialAd != null)
                {
                    if (applovinAdapter.interstitialAd.isReady()) applovinAdapter.interstitialAd.showAd();
                } else
                {
                    if (searchAd != null)
                    {
                        searchAd.show(RiwayatDetail.this);
                    } else
                    {
                        loadSearchAd();
                    }
                }
            }
        }
    }

    /**
     * Same order as showSearchAd for saveAd, but it reads the "history" keys while loadSaveAd
     * reads the "save" keys. The AdMob path therefore needs both pairs set before an ad is both
     * loaded and shown here.
     */
    private void showHistoryAd() {
        if (Objects.equals(adConfig.get("history_status"), "true"))
        {
            if (Objects.equals(adConfig.get("history"), "admob"))
            {
                if (saveAd != null)
                {
                    saveAd.show(RiwayatDetail.this);
                } else
                {
                    if (applovinAdapter.interstitialAd != null)
                    {
                        if (applovinAdapter.interstitialAd.isReady()) applovinAdapter.interstitialAd.showAd();
                    } else {
                        loadSaveAd();
                    }
                }
            }
            else
            {
                if (applovinAdapter.interstitialAd != null)
                {
                    if (applovinAdapter.interstitialAd.isReady()) applovinAdapter.interstitialAd.showAd();
                } else
                {
                    if (saveAd != null)
                    {
                        saveAd.show(RiwayatDetail.this);
                    } else
                    {
                        loadSaveAd();
                    }
                }
            }
        }
    }

    /**
     * Uses the "simpan" block type and the "native" keys. Only an AdMob path exists, so any other
     * network value loads nothing.
     */
    private void loadNativeAd() {
        if (!isAdBlocked("simpan")) if (Objects.equals(adConfig.get("native_status"), "true"))
        {
            if (Objects.equals(adConfig.get("native"), "admob"))
            {
                adLoader = new AdLoader.Builder(this, (String) nativeUnits.get("unit"))
                        .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                            @Override
                            public void onNativeAdLoaded(@NonNull NativeAd nativeAdx) {
                                // Binding waits until the loader has no requests in flight. The
                                // previous NativeAd is destroyed before the field is replaced, so
                                // only one is held at a time.
                                if (!adLoader.isLoading())
                                {
                                    if (nativeAd != null) {
                                        nativeAd.destroy();
                                    }
                                    nativeAd = nativeAdx;
                                    FrameLayout frameLayout = findViewById(R.id.fl_adplaceholder);
                                    frameLayout.setVisibility(View.VISIBLE);
                                    // The ad view is inflated without being attached and then
                                    // swapped in after removeAllViews, so the placeholder holds at
                                    // most one ad view.
                                    NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.ads_native_media, frameLayout, false);
                                    NativeAdBinder ba = new NativeAdBinder();
                                    ba.bind(nativeAd, adView);
                                    frameLayout.removeAllViews();
                                    frameLayout.addView(adView);
                                }
                            }
                        })
                        .withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                // Failures while nativeRetryCount is 0 to 4 reload at once. The
                                // count is raised after the branch, so the sixth failure sees 5,
                                // schedules a reload 15000 ms later and moves the count to 6 until
                                // that delayed task resets it to 0.
                                if (nativeRetryCount < 5)
                                {
                                    loadNativeAd();
                                } else
                                {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            nativeRetryCount = 0;
                                            loadNativeAd();
                                        }
                                    }, 15000);
                                }
                                nativeRetryCount++;
                            }
                        })
                        .withNativeAdOptions(new NativeAdOptions.Builder().build())
                        .build();
                adLoader.loadAd(new AdRequest.Builder().build());
            }
        }
    }

    /**
     * Uses the "maps" block type and the "direction" keys. On the AdMob path, each of the five
     * immediate retries also asks for an AppLovin interstitial when the current one is not ready,
     * and after that a 3000 ms pause resets the counter. Any other network only asks the AppLovin
     * manager to load.
     */
    private void loadDirectionAd() {
        if (!isAdBlocked("maps")) if (Objects.equals(adConfig.get("direction_status"), "true"))
        {
            if (Objects.equals(adConfig.get("direction"), "admob"))
            {
                InterstitialAd.load(this, (String) interstitialUnits.get("unit"), adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        directionAd = null;
                        if (directionRetryCount < 5)
                        {
                            loadDirectionAd();
                            if (applovinAdapter.interstitialAd.isReady() == false)
                                applovinAdapter.loadInterstitial(hostActivity);
                        } else
                        {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    directionRetryCount = 0;
                                    loadDirectionAd();
                                }
                            }, 3000);
                        }
                        directionRetryCount++;
                    }

                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The content callback is attached as soon as the ad loads, so it is in
                        // place before any show call.
                        directionAd = interstitialAd;
                        directionAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // On dismissal the slot is cleared, the map search opens, and a
                                // fresh ad is requested for the next tap.
                                directionAd = null;
                                openMaps();
                                loadDirectionAd();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // A failed show clears the slot and reloads, without opening the
                                // map from this callback.
                                directionAd = null;
                                loadDirectionAd();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                            }
                        });
                    }
                });
            } else
            {
                applovinAdapter.loadInterstitial(hostActivity);
            }
        }
    }

    /**
     * Follows the loadDirectionAd pattern under the "simpan" block type and the "save" keys, with
     * a 15000 ms pause after five immediate retries; dismissal only clears and reloads.
     */
    private void loadSaveAd() {
        if (!isAdBlocked("simpan")) if (Objects.equals(adConfig.get("save_status"), "true"))
        {
            if (Objects.equals(adConfig.get("save"), "admob"))
            {
                InterstitialAd.load(this, (String) interstitialUnits.get("unit"), adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        saveAd = null;
                        if (saveRetryCount < 5)
                        {
                            loadSaveAd();
                            if (applovinAdapter.interstitialAd.isReady() == false)
                                applovinAdapter.loadInterstitial(hostActivity);
                        } else
                        {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    saveRetryCount = 0;
                                    loadSaveAd();
                                }
                            }, 15000);
                        }
                        saveRetryCount++;
                    }

                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        saveAd = interstitialAd;
                        saveAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                saveAd = null;
                                loadSaveAd();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                saveAd = null;
                                loadSaveAd();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                            }
                        });
                    }
                });
            } else
            {
                applovinAdapter.loadInterstitial(hostActivity);
            }
        }
    }

    /**
     * Follows the same pattern under block type "cari" and the "search" keys; whether "cari" is
     * blocked also depends on searchLimit inside isAdBlocked.
     */
    private void loadSearchAd() {
        if (!isAdBlocked("cari")) if (Objects.equals(adConfig.get("search_status"), "true"))
        {
            if (Objects.equals(adConfig.get("search"), "admob"))
            {
                InterstitialAd.load(this, (String) interstitialUnits.get("unit"), adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        searchAd = null;
                        if (searchRetryCount < 5)
                        {
                            loadSearchAd();
                            if (applovinAdapter.interstitialAd.isReady() == false)
                                applovinAdapter.loadInterstitial(hostActivity);
                        } else
                        {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    searchRetryCount = 0;
                                    loadSearchAd();
                                }
                            }, 15000);
                        }
                        searchRetryCount++;
                    }

                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        searchAd = interstitialAd;
                        searchAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                searchAd = null;
                                loadSearchAd();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                searchAd = null;
                                loadSearchAd();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                            }
                        });
                    }
                });
            } else
            {
                applovinAdapter.loadInterstitial(hostActivity);
            }
        }
    }

    // True when an active "ADS" voucher suppresses this ad type
    private boolean isAdBlocked(String type)
    {
        // r starts true and is turned false on every branch except two cases. Both need an active
        // voucher (status "A") with an "ADS" detail, whose trimmed code then either does not start
        // with "LIMIT", or starts with it while the type is neither "simpan" nor "banner" nor an
        // allowed "cari".
        boolean r = true;

        if (config.hasVoucher())
        {
            HashMap voucherData = config.getVoucher();
            if (Objects.equals(voucherData.get("status"), "A"))
            {
                if (config.hasVoucherDetail("ADS"))
                {
                    // LIMIT vouchers unblock "simpan" and "banner" outright. They unblock "cari"
                    // only while the parsed limit is below searchLimit, so a limit of "3" against
                    // a searchLimit of 0 stays blocked, and "maps" or any other type stays
                    // blocked.
                    if (((String) voucherData.get("voucher")).trim().startsWith("LIMIT"))
                    {
                        if (type.equals("simpan"))
                        {
                            r = false;
                        }
                        else if (type.equals("banner"))
                        {
                            r = false;
                        }
                        else if (type.equals("cari"))
                        {
                            // The voucher's "limit" must be a numeric string, or parseInt throws.
                            int currentCount = Integer.parseInt((String) voucherData.get("limit"));
                            if (currentCount < searchLimit) {
                                r = false;
                            }
                        }
                    }
                }
                else
                {
                    r = false;
                }
            }
            else
            {
                r = false;
            }
        }
        else
        {
            // Without any voucher no ad type is blocked.
            r = false;
        }
        return r;
    }

    private void openMaps() {
        // The query joins the area and city texts with ", ", so in review mode the city's NIK
        // prefix becomes part of the search. startActivity throws if no installed app handles the
        // view intent.
        String url = "http://maps.google.co.in/maps?q=" + kelText.getText() + ", " + kabText.getText();
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow finishes the activity, which is the only close action handled
        // in this class.
        if (item.getItemId() == android.R.id.home)
        {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each tap shows the direction ad, trying the configured network first, and then calls
     * openMaps at once whether or not an ad appeared. When "direction_status" is not "true" it
     * only issues a load before opening the map.
     */
    private class MapsClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view) {
            if (firstDirectionClick) {
                // The first direction load is issued here, so on the first tap directionAd is
                // still null and only an AppLovin ad can be shown.
                loadDirectionAd();
                firstDirectionClick = false;
            }

            if (Objects.equals(adConfig.get("direction_status"), "true"))
            {
                if (Objects.equals(adConfig.get("direction"), "admob"))
                {
                    if (directionAd != null)
                    {
                        directionAd.show(RiwayatDetail.this);
                    } else
                    {
                        if (applovinAdapter.interstitialAd != null)
                        {
                            if (applovinAdapter.interstitialAd.isReady()) applovinAdapter.interstitialAd.showAd();
                        } else {
                            loadDirectionAd();
                        }
                    }
                    openMaps();
                }
                else
                {
                    if (applovinAdapter.interstitialAd != null)
                    {
                        if (applovinAdapter.interstitialAd.isReady()) applovinAdapter.interstitialAd.showAd();
                    } else
                    {
                        if (directionAd != null)
                        {
                            directionAd.show(RiwayatDetail.this);
                        } else
                        {
                            loadDirectionAd();
                        }
                    }
                    openMaps();
                }
            } else
            {
                loadDirectionAd();
                openMaps();
            }
        }
    }

    /**
     * Handles ads exactly like MapsClickListener and shares firstDirectionClick and directionAd
     * with it, but ends in showDetailDialog instead of the map search. It is registered only for
     * non-NPWP records.
     */
    private class DetailDialogClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v) {
            if (firstDirectionClick) {
                loadDirectionAd();
                firstDirectionClick = false;
            }

            if (Objects.equals(adConfig.get("direction_status"), "true"))
            {
                if (Objects.equals(adConfig.get("direction"), "admob"))
                {
                    if (directionAd != null)
                    {
                        directionAd.show(RiwayatDetail.this);
                    } else
                    {
                        if (applovinAdapter.interstitialAd != null)
                        {
                            if (applovinAdapter.interstitialAd.isReady()) applovinAdapter.interstitialAd.showAd();
                        } else {
                            loadDirectionAd();
                        }
                    }
                    showDetailDialog();
                }
                else
                {
                    if (applovinAdapter.interstitialAd != null)
                    {
                        if (applovinAdapter.interstitialAd.isReady()) applovinAdapter.interstitialAd.showAd();
                    } else
                    {
                        if (directionAd != null)
                        {
                            directionAd.show(RiwayatDetail.this);
                        } else
                        {
                            loadDirectionAd();
                        }
                    }
                    showDetailDialog();
                }
            } else
            {
                loadDirectionAd();
                showDetailDialog();
            }
        }

    }
}
