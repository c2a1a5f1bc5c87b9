/*
 * Runs the login screen's ads around Google sign-in. initialize loads two AdMob interstitials from
 * the same unit: showAd shows loginInterstitial before sign-in starts, and handleSignInResult
 * shows finishInterstitial after a successful sign-in. AppLovin is the other network; it is tried
 * first when "login" is not "admob" and serves as the fallback otherwise. Progress goes out
 * through LiveData: loginStarted when the sign-in screen opens, adFinished once the finish ad is
 * over or skipped, and loginError or errorMessage on failure. The context must be an Activity,
 * because showing ads and starting sign-in cast it to one.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.cyrizo.verikode.R;
import com.cyrizo.verikode.tools.adaptor.ads.applovin.AppLovinInterstitialManager;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;

import app.config.ConfigStore;

import java.util.HashMap;
import java.util.Objects;

/**
 * Configuration Ads Exist
 * Currently there is 2 Ads Provider in adaptor :
 * 1. Applovin
 * <p>2. Admob</p>
 */
public class LoginViewModel extends ViewModel {
    /**
     * Built in initialize; startSignIn uses it to get the sign-in intent.
     */
    private com.google.android.gms.auth.api.signin.GoogleSignInClient signInClient;
    /**
     * Cast to Activity wherever an ad is shown or sign-in is started, so a non-Activity context
     * throws ClassCastException there.
     */
    private Context context;
    private final MutableLiveData<Boolean> loginStarted = new MutableLiveData<>();
    /**
     * Posted true once the post-login ad has closed, failed to show, or was skipped.
     */
    private final MutableLiveData<Boolean> adFinished = new MutableLiveData<>();
    private final MutableLiveData<String> errorMessage = new MutableLiveData<>();
    private final MutableLiveData<String> loginError = new MutableLiveData<>();
    private final MutableLiveData<Boolean> ready = new MutableLiveData<>();
    /**
     * Two separate ads from the same AdMob unit, so one can be shown before sign-in and another
     * after it; each is null until loaded and again after it is used.
     */
    private InterstitialAd loginInterstitial, finishInterstitial;
    private final ConfigStore store;
    /**
     * admobConfig gives the AdMob "unit" id; applovinConfig gives the AppLovin SDK key in its
     * "ads" entry.
     */
    HashMap admobConfig, applovinConfig;
    AppLovinInterstitialManager appLovinAdapter;
    /**
     * AppLovin SDK key; it is left as "-" when no AppLovin config exists.
     */
    String adsProvider = "-";

    /**
     * The ConfigStore gets the application context, while the given context is kept for ads and
     * sign-in.
     */
    public LoginViewModel(Context context) {
        store = new ConfigStore(context.getApplicationContext());
        this.context = context;
    }

    /**
     * Points the model at the Activity that shows it now. A turned screen is a new Activity, which
     * calls this so that the destroyed one is neither kept nor used.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    private boolean isPremium() {
        return store.isPremium();
    }

    private HashMap getConfig() {
        return store.getAdsSettings();
    }

    private HashMap loadConfig(String partner, String adsName) {
        return store.getAdsUnit(partner, adsName);
    }

    /**
     * Loads the pre-sign-in ad under the same premium and login-settings check as the finish ad.
     * After the ad closes or fails to show, another one is loaded at once, so a retry after a
     * failed sign-in has an ad, and then sign-in starts.
     */
    private void loadLoginInterstitial() {
        if (!isPremium() && Objects.equals(getConfig().get("login_status"), "true")) {
            if (Objects.equals(getConfig().get("login"), "admob")) {
                AdRequest adRequest = new AdRequest.Builder().build();
                InterstitialAd.load(context, (String) admobConfig.get("unit"), adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        loginInterstitial = interstitialAd;
                        loginInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                loginInterstitial = null;
                                loadLoginInterstitial();
                                startSignIn();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                loginInterstitial = null;
                                loadLoginInterstitial();
                                startSignIn();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        loginInterstitial = null;
                        // On an AdMob failure, AppLovin is loaded unless its ad is already ready.
                        if (!appLovinAdapter.interstitialAd.isReady()) {
                            appLovinAdapter.loadInterstitial((Activity) context);
                        }
                    }
                });
            } else {
                appLovinAdapter.loadInterstitial((Activity) context);
            }
        }
    }

    /**
     * Loads like loadLoginInterstitial, but its callbacks end the flow with adFinished instead of
     * starting sign-in, and it is loaded only from initialize, not again after use.
     */
    private void loadFinishInterstitial() {
        if (!isPremium() && Objects.equals(getConfig().get("login_status"), "true")) {
            if (Objects.equals(getConfig().get("login"), "admob")) {
                AdRequest adRequest = new AdRequest.Builder().build();
                InterstitialAd.load(context, (String) admobConfig.get("unit"), adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        finishInterstitial = interstitialAd;
                        finishInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                finishInterstitial = null;
                                adFinished.postValue(true);
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                finishInterstitial = null;
                                adFinished.postValue(true);
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        finishInterstitial = null;
                        if (!appLovinAdapter.interstitialAd.isReady()) {
                            appLovinAdapter.loadInterstitial((Activity) context);
                        }
                    }
                });
            } else {
                appLovinAdapter.loadInterstitial((Activity) context);
            }
        }
    }

    private void resetStore() {
        store.reset();
    }

    public LiveData<String> getErrorMessage() {
        return errorMessage;
    }

    public LiveData<String> getLoginError() {
        return loginError;
    }

    public LiveData<Boolean> getLoginStarted() {
        return loginStarted;
    }

    public LiveData<Boolean> getAdFinished() {
        return adFinished;
    }

    public LiveData<Boolean> getReady() {
        return ready;
    }

    /**
     * On success, it resets the store and then shows the finish ad in the same network order as
     * showAd; adFinished is posted either from the AdMob callbacks or at once. On failure, it
     * posts a message to loginError and loads a new login ad for the next attempt.
     */
    public void handleSignInResult(com.google.android.gms.tasks.Task<GoogleSignInAccount> task) {
        try {
            // getResult throws ApiException when sign-in failed, which sends control to the catch.
            GoogleSignInAccount account = task.getResult(ApiException.class);

            resetStore();

            if (Objects.equals(getConfig().get("login_status"), "true")) {
                if (Objects.equals(getConfig().get("login"), "admob")) {
                    if (finishInterstitial != null) {
                        finishInterstitial.show((Activity) context);
                    } else {
                        if (appLovinAdapter.interstitialAd != null) {
                            if (appLovinAdapter.interstitialAd.isReady()) {
                                appLovinAdapter.interstitialAd.showAd();
                            }
                        }
                        // AppLovin ads don't delay adFinished: it is posted right after showAd is
                        // called, even while that ad may still be on screen.
                        adFinished.postValue(true);
                    }
                } else {
                    if (appLovinAdapter.interstitialAd != null) {
                        if (appLovinAdapter.interstitialAd.isReady()) {
                            appLovinAdapter.interstitialAd.showAd();
                        }
                        adFinished.postValue(true);
                    } else {
                        if (finishInterstitial != null) {
                            finishInterstitial.show((Activity) context);
                        } else {
                            adFinished.postValue(true);
                        }
                    }
                }
            } else {
                // login interstitial is disabled
                adFinished.postValue(true);
            }
        } catch (ApiException e) {
            // A cancelled sign-in goes to the user as a cancellation and is not logged. Every other
            // code is logged with its number.
            if (e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                loginError.postValue(context.getString(R.string.canceled_from_user));
            } else if (e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CURRENTLY_IN_PROGRESS) {
                store.logError("Google OAuth Double Login : " + e.getStatusCode());
                loginError.postValue(context.getString(R.string.one_tap));
            } else if (e.getStatusCode() == CommonStatusCodes.API_NOT_CONNECTED) {
                store.logError("Google OAuth Failed Login : " + e.getStatusCode());
                loginError.postValue(context.getString(R.string.network_error));
            } else {
                store.logError("Google OAuth Error Login : " + e.getStatusCode());
                // Any other code is shown as a number, so code 10, for example, becomes "Login
                // Error : 10".
                loginError.postValue("Login Error : " + e.getStatusCode());
            }
            // Runs for every failure code, cancellations included.
            loadLoginInterstitial();
        }
    }

    /**
     * Must run before showAd or startSignIn, which use the sign-in client and the AppLovin manager
     * created here.
     */
    public void initialize() {
        // Initialize Ad
        applovinConfig = loadConfig("applovin", "inter");
        admobConfig = loadConfig("admob", "login");
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        signInClient = com.google.android.gms.auth.api.signin.GoogleSignIn.getClient(context, gso);
        appLovinAdapter = new AppLovinInterstitialManager();
        // The AppLovin SDK starts only when the ads status is "1". Its interstitial loads once the
        // SDK reports that it is initialized, and never for premium users.
        if (store.getAdsStatus().get("status").equals("1")) {
            if (applovinConfig != null) {
                adsProvider = (String) applovinConfig.get("ads");
            }
            AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration.builder(adsProvider, context)
                    .setMediationProvider("max")
                    .build();
            // Initialization is asynchronous, so the AdMob loads below start before this callback
            // runs.
            AppLovinSdk.getInstance(context).initialize(initConfig, new AppLovinSdk.SdkInitializationListener() {
                @Override
                public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                    if (!isPremium()) appLovinAdapter.loadInterstitial((Activity) context);
                }
            });
        }
        // These run whatever the ads status is; they check only premium status and the login
        // settings.
        loadLoginInterstitial();
        loadFinishInterstitial();
    }

    /**
     * A loaded AdMob ad delays sign-in until its callbacks fire. A ready AppLovin ad is shown and
     * sign-in starts at once. When the AppLovin manager has no ad object either, a new AdMob login
     * ad is requested and sign-in starts without an ad.
     */
    public void showAd() {
        if (Objects.equals(getConfig().get("login_status"), "true")) {
            if (Objects.equals(getConfig().get("login"), "admob")) {
                if (loginInterstitial != null) {
                    loginInterstitial.show((Activity) context);
                } else {
                    if (appLovinAdapter.interstitialAd != null) {
                        if (appLovinAdapter.interstitialAd.isReady()) {
                            appLovinAdapter.interstitialAd.showAd();
                        }
                        startSignIn();
                    } else {
                        loadLoginInterstitial();
                        startSignIn();
                    }
                }
            } else {
                if (appLovinAdapter.interstitialAd != null) {
                    if (appLovinAdapter.interstitialAd.isReady()) {
                        appLovinAdapter.interstitialAd.showAd();
                    }
                    // show then call login
                    startSignIn();
                } else {
                    if (loginInterstitial != null) {
                        loginInterstitial.show((Activity) context);
                    } else {
                        loadLoginInterstitial();
                        startSignIn();
                    }
                }
            }
        } else {
            startSignIn();
        }
    }

    /**
     * Opens the Google sign-in screen only when the store reports a network. Otherwise it posts
     * the check_internet text to errorMessage and nothing starts.
     */
    public void startSignIn() {
        // Opening Login Signin
        if (store.isNetworkAvailable()) {
            loginStarted.postValue(true);
            // The Activity receives the sign-in outcome in onActivityResult under request code
            // 9001.
            Intent signInIntent = signInClient.getSignInIntent();
            ((Activity) context).startActivityForResult(signInIntent, 9001);
        } else {
            errorMessage.postValue(context.getString(R.string.check_internet));
        }
    }
}
