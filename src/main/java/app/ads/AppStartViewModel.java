/*
 * Drives the start screen's ad and sign-in flow. initialize reads ad settings from ConfigStore.
 * When the stored ads status is "1" on Android 10 and up, it also starts the AdMob and AppLovin
 * SDKs and creates the process-wide app-open managers. It then prepares Google sign-in, loads a
 * login interstitial and runs the weekly ad check. showAd and showEveryWeek choose an interstitial
 * by the "login" setting and fall back to the other network; each path that shows ends in
 * checkSilentSignIn, either directly or from the AdMob dismiss or show-failure callback.
 * initialize and the show methods use the Activity given to setActivity, so it is set first.
 */
package app.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.cyrizo.verikode.tools.adaptor.ads.admob.AppOpenAdManager;
import com.cyrizo.verikode.tools.adaptor.ads.applovin.AppLovinInterstitialManager;
import com.cyrizo.verikode.tools.adaptor.ads.applovin.AppLovinOpenAdManager;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import app.config.ConfigStore;

import app.db.SessionManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

/**
 * Configuration Ads Exist
 * Currently there is 2 Ads Provider in adaptor :
 * <p>1. Applovin</p>
 * 2. Admob
 */
public class AppStartViewModel extends AndroidViewModel {
    /**
     * Built in initialize; checkSilentSignIn calls it, so initialize must run before any show.
     */
    private com.google.android.gms.auth.api.signin.GoogleSignInClient signInClient;
    /**
     * Posted false each time a silent sign-in attempt completes, whether it found an account or
     * not.
     */
    private final MutableLiveData<Boolean> signInState = new MutableLiveData<>();
    private final MutableLiveData<Boolean> startEvent = new MutableLiveData<>();
    private final MutableLiveData<String> errorEvent = new MutableLiveData<>();
    private final MutableLiveData<Boolean> readyEvent = new MutableLiveData<>();
    /**
     * The loaded AdMob login interstitial. It is null until a load succeeds, and null again once
     * the ad is dismissed or fails to show, because a shown interstitial can't be shown twice.
     */
    private InterstitialAd interstitialAd;
    private Context context;
    /**
     * Set by setActivity and dropped by clearActivity; it is the only Activity reference the model
     * holds, so clearing it keeps a destroyed screen from being held.
     */
    private Activity activity;
    private final ConfigStore store;
    /**
     * Wraps the AppLovin interstitial; the show paths read its interstitialAd field directly to
     * test whether it exists and is ready.
     */
    AppLovinInterstitialManager appLovinAdapter;
    /**
     * One app-open ad manager per network for the whole process: each registers itself for the
     * process lifecycle and is never removed, so later main screens keep the first one.
     */
    private static AppOpenAdManager appOpenAdManager;
    /**
     * Created only in the AppLovin init callback, when open ads are on and the open-ad setting
     * names a network other than admob.
     */
    private static AppLovinOpenAdManager appLovinOpenAdManager;
    /**
     * AppLovin SDK key; it stays "-" when no AppLovin inter config is found.
     */
    String adsProvider = "-";
    /**
     * Unit settings filled in initialize: adsConfig supplies the AppLovin key in its "ads" entry,
     * and loginConfig supplies the AdMob "unit" id that loadInterstitial loads.
     */
    HashMap adsConfig, loginConfig, testConfig;
    AdRequest adRequest;
    GoogleSignInAccount account;

    /**
     * Keeps the application context rather than an Activity, since the model can outlive a screen.
     */
    public AppStartViewModel(Application application) {
        super(application);
        context = application.getApplicationContext();
        store = new ConfigStore(context);
    }

    private boolean isPremium() {
        return store.isPremium();
    }

    /**
     * Each condition fetches the settings again through the store instead of caching them in this
     * model.
     */
    private HashMap getConfig() {
        return store.getAdsSettings();
    }

    private HashMap loadConfig(String partner, String adsName) {
        return store.getAdsUnit(partner, adsName);
    }

    /**
     * Loads the login interstitial when the user isn't premium and login ads are on: AdMob when
     * "login" is "admob", otherwise AppLovin. A failed AdMob load falls back to loading AppLovin,
     * unless an AppLovin ad is already ready.
     */
    private void loadInterstitial() {
        if (!isPremium() && Objects.equals(getConfig().get("login_status"), "true")) {
            if (Objects.equals(getConfig().get("login"), "admob")) {
                InterstitialAd.load(context, (String) loginConfig.get("unit"), adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        // Dismissing the ad and failing to show it both clear the ad and go on to
                        // the silent sign-in, so the flow advances whatever happens to the ad.
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                interstitialAd = null;
                                checkSilentSignIn();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                interstitialAd = null;
                                checkSilentSignIn();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        interstitialAd = null;
                        if (!appLovinAdapter.interstitialAd.isReady()) {
                            appLovinAdapter.loadInterstitial(activity);
                        }
                    }
                });
            } else {
                appLovinAdapter.loadInterstitial(activity);
            }
        }
    }

    /**
     * Tries Google sign-in without UI and posts false to signInState when the task completes, on
     * success and on failure alike. The listener is tied to the Activity, so it needs a non-null
     * Activity and is removed when that Activity stops.
     */
    private void checkSilentSignIn() {
        signInClient.silentSignIn()
                .addOnCompleteListener(activity, task -> {
                    signInState.postValue(false);
                });
    }

    public GoogleSignInAccount getAccount() {
        return account;
    }

    /**
     * With "admob" selected, a loaded AdMob ad is shown and the sign-in follows from its
     * callbacks. If none has loaded, a ready AppLovin ad is shown and the sign-in starts at once,
     * without waiting for that ad to close. Other values try AppLovin first, then AdMob. Premium
     * status is not checked here; it only stops the loads.
     */
    public void showAd() {
        if (Objects.equals(getConfig().get("login_status"), "true")) {
            if (Objects.equals(getConfig().get("login"), "admob")) {
                if (interstitialAd != null) {
                    interstitialAd.show(activity);
                } else {
                    if (appLovinAdapter.interstitialAd != null) {
                        if (appLovinAdapter.interstitialAd.isReady()) {
                            appLovinAdapter.interstitialAd.showAd();
                        }
                    }
                    checkSilentSignIn();
                }
            } else {
                if (appLovinAdapter.interstitialAd != null) {
                    if (appLovinAdapter.interstitialAd.isReady()) {
                        appLovinAdapter.interstitialAd.showAd();
                    }
                    // Runs even when the AppLovin ad was not ready, so the sign-in is not held up
                    // by it.
                    checkSilentSignIn();
                } else {
                    if (interstitialAd != null) {
                        interstitialAd.show(activity);
                    } else {
                        checkSilentSignIn();
                    }
                }
            }
        } else {
            checkSilentSignIn();
        }
    }

    /**
     * Shows the login interstitial at most once per seven days. The first call only records the
     * current time, so its difference is 0 days and nothing is shown. Whole days come from integer
     * division. For example, 6 days 23 hours is 601,200,000 ms, which gives 6, so no ad is shown;
     * 7 days is 604,800,000 ms, which gives 7, so the ad is shown and the new time is stored.
     */
    void showEveryWeek() {
        try {
            long lastShowTimestamp = SessionManager.getLastShowTime(context);
            if (lastShowTimestamp == 0) {
                lastShowTimestamp = System.currentTimeMillis();
                SessionManager.setLastShowTime(context, lastShowTimestamp);
            }

            // current
            Date currentDate = new Date();
            // Both times are formatted with this pattern and parsed back with formatterDaysCheck,
            // so milliseconds drop out of the difference; any ParseException goes to the catch.
            DateFormat indoCurrDateFormat = new SimpleDateFormat(
                    "MM/dd/yyyy HH:mm:ss",
                    Locale.US
            );

            // last show date in US/Central time
            Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("US/Central"));
            calendar.setTimeInMillis(lastShowTimestamp);

            // Formatter used to parse the formatted strings back into dates
            DateFormat formatterDaysCheck = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

            // last show date
            Date storedDate = formatterDaysCheck.parse(indoCurrDateFormat.format(calendar.getTime()));

            // parse indoCurrDateFormat into Date format
            Date callIndoDate = formatterDaysCheck.parse(indoCurrDateFormat.format(currentDate));

            // A stored time later than now gives a negative difference, hence a negative day count
            // and no ad.
            long differenceBetweenDates = callIndoDate.getTime() - storedDate.getTime();

            // Date difference to days diff
            long diffDays = differenceBetweenDates / (24 * 60 * 60 * 1000);

            // set DateTime.now again
            if (diffDays >= 7) {
                long currentStamp = System.currentTimeMillis();
                // The new time is stored before showing, so a failed or skipped show still waits
                // another week.
                SessionManager.setLastShowTime(context, currentStamp);
                if (Objects.equals(getConfig().get("login_status"), "true")) {
                    if (Objects.equals(getConfig().get("login"), "admob")) {
                        if (interstitialAd != null) {
                            interstitialAd.show(activity);
                        } else {
                            if (appLovinAdapter.interstitialAd != null) {
                                if (appLovinAdapter.interstitialAd.isReady()) {
                                    appLovinAdapter.interstitialAd.showAd();
                                }
                            }
                            checkSilentSignIn();
                        }
                    } else {
                        if (appLovinAdapter.interstitialAd != null) {
                            if (appLovinAdapter.interstitialAd.isReady()) {
                                appLovinAdapter.interstitialAd.showAd();
                            }
                            checkSilentSignIn();
                        } else {
                            if (interstitialAd != null) {
                                interstitialAd.show(activity);
                            } else {
                                checkSilentSignIn();
                            }
                        }
                    }
                } else {
                    checkSilentSignIn();
                }
            }
        } catch (ParseException e) {
            // A parse error is only logged; nothing is shown and no sign-in is attempted.
            Log.e("TAG", "An error occurred", e);
        }
    }

    /**
     * After this, checkSilentSignIn and the ad calls have no Activity, so setActivity must be
     * called again before they run.
     */
    public void clearActivity() {
        activity = null;
    }

    public LiveData<Boolean> getStartEvent() {
        return startEvent;
    }

    public LiveData<String> getErrorEvent() {
        return errorEvent;
    }

    public LiveData<Boolean> getSignInState() {
        return signInState;
    }

    public LiveData<Boolean> getReadyEvent() {
        return readyEvent;
    }

    /**
     * Each call rebuilds the interstitial manager, ad request and sign-in client and reloads ads,
     * while the static open-ad managers are created only once per process.
     */
    public void initialize() {
        // Load ads configuration
        adsConfig = loadConfig("applovin", "inter");
        // Its "unit" entry is the AdMob ad unit that loadInterstitial loads.
        loginConfig = loadConfig("admob", "login");
        testConfig = loadConfig("admob", "testid");

        // Created before the status check, as in the login flow: loadInterstitial and the shows use
        // it whatever the ads status is, and it loads nothing itself unless that status is "1".
        appLovinAdapter = new AppLovinInterstitialManager();
        // A single request object, reused by every AdMob load in this model.
        adRequest = new AdRequest.Builder().build();

        // Initialize Ad
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && ((String) store.getAdsStatus().get("status")).equals("1")) {
            // Initialize the Google Mobile Ads SDK.
            MobileAds.initialize(context, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });

            // The AdMob open-ad manager is made here, before the AppLovin SDK starts, and only
            // when open ads are on and set to admob.
            if (Objects.equals(getConfig().get("open_status"), "true")) {
                if (Objects.equals(getConfig().get("open"), "admob")) {
                    if (appOpenAdManager == null) appOpenAdManager = new AppOpenAdManager(((Application) context));
                }
            }

            // Initialize AppLovin SDK
            if (adsConfig != null) {
                adsProvider = (String) adsConfig.get("ads");
            }
            AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration.builder(adsProvider, context)
                    .setMediationProvider("max")
                    .build();
            // Initialization is asynchronous, so the AppLovin interstitial and open-ad manager
            // made in the callback may not exist yet when loadInterstitial and showEveryWeek run
            // below.
            AppLovinSdk.getInstance(context).initialize(initConfig, new AppLovinSdk.SdkInitializationListener() {
                @Override
                public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                    // The AppLovin interstitial loads here only when open_status is "true",
                    // whatever the login settings are, and never for premium users.
                    if (Objects.equals(getConfig().get("open_status"), "true")) {
                        if (Objects.equals(getConfig().get("open"), "admob")) {
                            // AdMob open ad is created before SDK initialization
                        } else {
                            if (appLovinOpenAdManager == null) appLovinOpenAdManager = new AppLovinOpenAdManager(context);
                        }

                        if (!isPremium()) appLovinAdapter.loadInterstitial(activity);
                    }
                }
            });
        }

        // Initialize signInGoogle
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // The client asks for the email address besides the default sign-in data;
        // checkSilentSignIn relies on it being set here.
        signInClient = com.google.android.gms.auth.api.signin.GoogleSignIn.getClient(context, options);
        // The cached account from an earlier sign-in, or null if there is none; getAccount returns
        // it without refreshing.
        account = com.google.android.gms.auth.api.signin.GoogleSignIn.getLastSignedInAccount(context);

        // Runs whether or not the ads status is "1", since loadInterstitial checks only premium
        // status and the login settings.
        loadInterstitial();

        store.getMaintenanceConfig();
        store.getVersionConfig();

        // Runs last, after the AdMob load was requested. That load finishes asynchronously, so a
        // weekly show may find no AdMob ad yet and use the AppLovin ad or go straight to the
        // silent sign-in.
        showEveryWeek();
    }

    /**
     * A turned screen is a new Activity and needs this call again.
     */
    public void setActivity(Activity act) {
        activity = act;
    }
}
