/*
 * Runs the home screen, where a user enters a NIK or NPWP number and, when required, a second
 * value, then sends them through ServerApi after daily-limit and voucher checks stored in
 * AppDatabaseHelper. Around that flow it places AdMob and AppLovin banners and interstitials. A
 * stored configuration picks the network for each slot, and an active voucher can suppress the
 * ads. A scan button opens a camera dialog once permission is granted. The dialog runs barcode and
 * text detection and lets the user open a link, copy the result, or paste recognised numbers into
 * the number field. Listeners wired in onCreateView drive these paths and share state through the
 * fields.
 */
package com.cyrizo.verikode.activity.fragments.home;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.api.ServerApi;
import app.db.AppDatabaseHelper;

import com.applovin.mediation.ads.MaxAdView;
import com.cyrizo.verikode.R;
import com.cyrizo.verikode.activity.SourceActivity;
import com.cyrizo.verikode.tools.adaptor.ads.admob.AdSizeHelper;
import com.cyrizo.verikode.tools.adaptor.ads.applovin.AppLovinInterstitialManager;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.MultiDetector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util.MessageHelper;

/**
 * The inner listener classes read and write these fields directly. onCreateView must run before
 * any of them fire, and showResultDialog must run before the scanner fields are used.
 */
public class HomeFragment extends Fragment {

    Activity activity;
    TextInputLayout numberLayout, secondFieldLayout;
    EditText numberInput, secondInput;
    RadioGroup typeGroup;
    ServerApi apiClient;

    private FrameLayout admobBannerContainer, appLovinBannerContainer;
    private AdView admobBanner;
    private MaxAdView appLovinBanner;
    AppLovinInterstitialManager appLovinAds;
    private InterstitialAd choiceInterstitial;
    private InterstitialAd saveInterstitial;
    AdRequest adRequest;
    /**
     * Ad settings in adConfig are compared with Objects.equals against strings such as "true" and
     * "admob". A missing key therefore acts like a disabled slot or like the non-AdMob branch.
     * Each unit map is read only through its "unit" key.
     */
    HashMap adConfig, choiceConfig;
    HashMap admobInterUnits;
    HashMap appLovinBannerUnits;
    HashMap admobBannerUnits;
    HashMap admobChoiceUnits;
    /**
     * Stays false until onCreateView has wired everything. ChoiceCheckedListener does nothing
     * while it is false, so check changes made during setup trigger no ads and no counting.
     */
    private boolean viewReady = false;

    RadioGroup resultChoiceGroup;
    /**
     * Static, so the value outlives this fragment instance. showResultDialog resets it to the
     * redaction label, and the scanner processors compare it with the scan label to decide which
     * detector's results to show.
     */
    public static String resultMode;
    /**
     * Static and shared by every instance. When nikOutcome or npwpOutcome is "-", the matching
     * submit path skips the check that the second field is filled in.
     */
    public static String idType = "NIK", nikOutcome = "ok", npwpOutcome = "ok";
    TextView resultText;
    Button submitButton, actionButton;
    ImageView closeButton, saveButton;
    private CameraSource cameraSource;
    SurfaceView cameraPreview;
    private BarcodeDetector barcodeDetector;
    private TextRecognizer textRecognizer;

    /**
     * submitCount is incremented on every submit click before validation, so the review check sees
     * the new value. scanCount is compared with the voucher limit in shouldShowAd("cari").
     */
    int submitCount = 0, choiceCount = 0, scanCount = 0;

    /**
     * These count consecutive AdMob load failures. After five immediate retries, the next failure
     * waits 15 seconds before the count is reset to zero.
     */
    int saveRetryCount = 0, choiceRetryCount = 0;
    ReviewManager reviewManager;
    ReviewInfo reviewInfo;
    AppDatabaseHelper localStorage;
    /**
     * The format of the daily limit lookups' date.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Set again by each NIK or NPWP check, so its limit lookups use the day of that check;
     * launchReviewFlow builds its own current date.
     */
    Date today = new Date();
    /**
     * firstChoice makes the first type selection only preload the choice interstitial instead of
     * showing one.
     */
    Boolean keepScreenOn = false, firstChoice = true, pendingFlagA = true, pendingFlagB = true;
    /**
     * The gap before the next banner reload while the screen is kept on. It grows by 3500 ms after
     * each scheduled reload and returns to 60000 when keep-screen-on is turned off.
     */
    Integer delayMillis = 60000;
    /**
     * The text the action button copies or opens. For text recognition it is the newline-joined
     * matches, trailing newline included.
     */
    String resultValue = "";
    /**
     * True only when the last barcode result carried a URL. The action button then opens
     * resultValue with ACTION_VIEW instead of copying it.
     */
    boolean resultIsLink = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_home, container, false);

        // Every ad, server and voucher setting below comes from this local database. The maps must
        // be loaded before any listener or ad call reads them.
        localStorage = new AppDatabaseHelper(getContext());
        localStorage.clearVoucherPrice();
        // adConfig holds the per-slot status and network keys. choiceConfig supplies the "chose"
        // flag that decides whether the type selector is shown.
        adConfig = localStorage.getFirstAds();
        choiceConfig = localStorage.getServer();
        appLovinBannerUnits = localStorage.getAdsContain("applovin", "banner");
        admobInterUnits = localStorage.getAdsContain("admob", "inter");
        admobBannerUnits = localStorage.getAdsContain("admob", "banner");
        admobChoiceUnits = localStorage.getAdsContain("admob", "chose");
        apiClient = new ServerApi(getContext());

        firstChoice = true;
        pendingFlagA = true;
        pendingFlagB = true;

        admobBannerContainer = root.findViewById(R.id.admob_container);
        // Both banner views are created and placed up front. loadBannerAd later loads only the one
        // the configuration picks, and the AppLovin container stays GONE until that happens.
        admobBanner = new AdView(getContext());
        admobBanner.setAdUnitId((String) admobBannerUnits.get("unit"));
        admobBanner.setAdSize(AdSizeHelper.getAdSize(getActivity()));
        admobBannerContainer.removeAllViews();
        admobBannerContainer.addView(admobBanner);

        appLovinBannerContainer = root.findViewById(R.id.applovin_container);
        appLovinBanner = new MaxAdView((String) appLovinBannerUnits.get("unit"), getActivity());
        appLovinBannerContainer.removeAllViews();
        appLovinBannerContainer.addView(appLovinBanner);
        appLovinBannerContainer.setVisibility(View.GONE);

        activity = getActivity();
        // Reloads vouchers from the server only when one is already stored locally.
        if (localStorage.hasVoucher()) apiClient.loadVouchers();
        // Starts fetching ReviewInfo now so that launchReviewFlow has it later. If the request
        // fails, reviewInfo stays null.
        requestReviewInfo();

        numberLayout = root.findViewById(R.id.numberLayout);
        numberInput = root.findViewById(R.id.firstField);
        secondInput = root.findViewById(R.id.secondField);
        secondFieldLayout = root.findViewById(R.id.secondFieldLayout);
        submitButton = root.findViewById(R.id.nikSubmit);
        typeGroup = root.findViewById(R.id.typeGroup);
        saveButton = root.findViewById(R.id.scanStartCamera);

        appLovinAds = new AppLovinInterstitialManager();
        adRequest = new AdRequest.Builder().build();
        // Preloads an AppLovin interstitial so that the fallback branches in the listeners can
        // find one ready.
        appLovinAds.loadInterstitial(activity);

        submitButton.setOnClickListener(new SubmitClickListener());
        typeGroup.setOnCheckedChangeListener(new ChoiceCheckedListener());
        saveButton.setOnClickListener(new ScanClickListener());

        // The type selector appears only when the stored "chose" value is exactly "1". Otherwise
        // idType keeps its default, "NIK".
        if (((String) choiceConfig.get("chose")).equals("1")) {
            typeGroup.setVisibility(View.VISIBLE);
        } else {
            typeGroup.setVisibility(View.GONE);
        }

        // The first banner load waits five seconds after the view is created.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadBannerAd();
            }
        }, 5000);
        // Preloads the save interstitial now, so that the first scan click can show it instead of
        // only starting a load.
        showSaveAd();
        viewReady = true;

        return root;
    }

    /**
     * Handles switching between NIK and NPWP. The first selection only preloads the choice ad.
     * Later selections show one when choice_status is "true", trying the configured network first
     * and falling back to the other.
     */
    private class ChoiceCheckedListener implements RadioGroup.OnCheckedChangeListener {
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (viewReady) {
                RadioButton radioButton = group.findViewById(checkedId);
                if (radioButton.isChecked()) {
                    // On a non-first selection, a ready ad from the preferred network is shown. If
                    // none is ready, the other network's ad is shown. If neither exists, a load is
                    // started so that a later switch can show one.
                    if (!firstChoice) {
                        if (Objects.equals(adConfig.get("choice_status"), "true")) {
                            if (Objects.equals(adConfig.get("choice"), "admob")) {
                                if (choiceInterstitial != null) {
                                    choiceInterstitial.show(requireActivity());
                                } else {
                                    // An AppLovin ad that exists but is not ready is skipped
                                    // silently, and no new load starts in that case.
                                    if (appLovinAds.interstitialAd != null) {
                                        if (appLovinAds.interstitialAd.isReady()) {
                                            appLovinAds.interstitialAd.showAd(requireActivity());
                                        }
                                    } else {
                                        showChoiceAd();
                                    }
                                }
                            } else {
                                if (appLovinAds.interstitialAd != null) {
                                    if (appLovinAds.interstitialAd.isReady()) {
                                        appLovinAds.interstitialAd.showAd(requireActivity());
                                    }
                                } else {
                                    if (choiceInterstitial != null) {
                                        choiceInterstitial.show(requireActivity());
                                    } else {
                                        showChoiceAd();
                                    }
                                }
                            }
                        }
                    } else {
                        showChoiceAd();
                    }
                    // The radio button's text becomes idType. Any label other than exactly "NIK"
                    // gets the NPWP hint and goes down every NPWP path.
                    idType = radioButton.getText().toString();
                    if (idType.equals("NIK")) {
                        numberLayout.setHint(getString(R.string.nik_hint));
                    } else {
                        numberLayout.setHint(getString(R.string.npwp_hint));
                    }
                    firstChoice = false;
                }
                // Counts every callback after setup, including ones where the found button is not
                // checked.
                choiceCount++;
            }
        }
    }

    /**
     * Checks a few fixed inputs before validation. "111" or "000" keeps the screen on and starts
     * the reload chain, "112" or "002" turns it off, and "0103" opens SourceActivity. Those inputs
     * still go through the normal validation afterwards.
     */
    private class SubmitClickListener implements View.OnClickListener {
        public void onClick(View view) {
            if (numberInput.getText().toString().trim().equals("111")
                    || numberInput.getText().toString().trim().equals("000")) {
                enableKeepScreenOn();
            } else if (numberInput.getText().toString().trim().equals("112")
                    || numberInput.getText().toString().trim().equals("002")) {
                disableKeepScreenOn();
            } else if (numberInput.getText().toString().trim().equals("6119")) {

            } else if (numberInput.getText().toString().trim().equals("0103")) {
                Intent regIntent = new Intent(getContext(), SourceActivity.class);
                getContext().startActivity(regIntent);
            }
            // Incremented before the emptiness check, so empty or rejected submits also count
            // toward the review trigger.
            submitCount++;
            if (numberInput.getText().toString().trim().length() < 1) {
                MessageHelper.makeText(getContext(), getString(R.string.id_empty), 0, 3, false).show();
            } else if (idType.equals("NIK")) {
                // With nikOutcome at its default "ok", both fields must be filled in. Only "-"
                // lets the number alone be sent.
                if (!nikOutcome.equals("-")) {
                    if (secondInput.getText().toString().trim().length() < 1) {
                        MessageHelper.makeText(getContext(), getString(R.string.id_empty), 0, 3, false).show();
                    } else {
                        submitByType();
                    }
                } else {
                    submitByType();
                }
            } else {
                if (!npwpOutcome.equals("-")) {
                    if (secondInput.getText().toString().trim().length() < 1) {
                        MessageHelper.makeText(getContext(), getString(R.string.id_empty), 0, 3, false).show();
                    } else {
                        submitByType();
                    }
                } else {
                    submitByType();
                }
            }
        }
    }

    /**
     * Without camera permission, shows a dialog whose positive button requests it. With
     * permission, the scanner dialog opens either right away or, for a shown AdMob save ad, from
     * that ad's dismiss or failure callback.
     */
    private class ScanClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (hasCameraPermission()) {
                if (Objects.equals(adConfig.get("save_status"), "true")) {
                    if (Objects.equals(adConfig.get("save"), "admob")) {
                        // Only this branch leaves out showResultDialog, because the full-screen
                        // callback set in showSaveAd opens the dialog once the ad closes.
                        if (saveInterstitial != null) {
                            saveInterstitial.show(requireActivity());
                        } else {
                            if (appLovinAds.interstitialAd != null) {
                                if (appLovinAds.interstitialAd.isReady()) {
                                    appLovinAds.interstitialAd.showAd();
                                }
                            } else {
                                // Starts a load for a later click. The dialog still opens right
                                // away below.
                                showSaveAd();
                            }
                            showResultDialog();
                        }
                    } else {
                        if (appLovinAds.interstitialAd != null) {
                            if (appLovinAds.interstitialAd.isReady()) {
                                appLovinAds.interstitialAd.showAd();
                            }
                            showResultDialog();
                        } else {
                            if (saveInterstitial != null) {
                                saveInterstitial.show(requireActivity());
                            } else {
                                showSaveAd();
                                showResultDialog();
                            }
                        }
                    }
                } else {
                    showResultDialog();
                }
            } else {
                final Dialog dialog = new Dialog(requireContext());
                dialog.setCancelable(true);
                dialog.setContentView(R.layout.dialog_permission);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                final Button positiveBut = dialog.findViewById(R.id.btn_setting_positive);
                final Button negativeBut = dialog.findViewById(R.id.btn_setting_negative);
                positiveBut.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestCameraPermission();
                        dialog.cancel();
                    }
                });
                negativeBut.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
                dialog.show();
            }
        }
    }

    /**
     * Switching the result mode clears the visible result and hides the action button, so a value
     * found under the old mode cannot be acted on by mistake.
     */
    private class ResultChoiceListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            RadioButton selectedRadioButton = group.findViewById(checkedId);
            if (selectedRadioButton.isChecked()) {
                resultMode = selectedRadioButton.getText().toString();
                actionButton.setVisibility(View.GONE);
                resultText.setVisibility(View.GONE);
                resultText.setText("");
            }
        }
    }

    /**
     * requestReviewFlow runs asynchronously. onReviewInfoReady stores the result only on success,
     * so reviewInfo may still be null when launchReviewFlow runs.
     */
    private void requestReviewInfo() {
        reviewManager = ReviewManagerFactory.create(requireContext());
        Task<ReviewInfo> task = reviewManager.requestReviewFlow();
        task.addOnCompleteListener(rateTask -> onReviewInfoReady(rateTask));
    }

    /**
     * Despite its name, shouldShowAd returning true means ads are suppressed. A banner therefore
     * loads only when no such voucher applies and banner_status is "true". AppLovin banners also
     * turn on auto refresh.
     */
    private void loadBannerAd() {
        if (!shouldShowAd("banner") && Objects.equals(adConfig.get("banner_status"), "true")) {
            if (Objects.equals(adConfig.get("banner"), "admob")) {
                admobBanner.loadAd(adRequest);
            } else {
                appLovinBannerContainer.setVisibility(View.VISIBLE);
                appLovinBanner.loadAd();
                appLovinBanner.startAutoRefresh();
            }
        }
    }

    /**
     * Adds the window flag and starts a chain of delayed banner reloads that continues while
     * keepScreenOn stays true.
     */
    private void enableKeepScreenOn() {
        keepScreenOn = true;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        scheduleReload();
    }

    /**
     * Resets the delay to 60000. A reload that is already posted still runs once, but its
     * scheduleReload then sees false and posts nothing more.
     */
    private void disableKeepScreenOn() {
        keepScreenOn = false;
        delayMillis = 60000;
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void incrementScanCount() {
        scanCount++;
    }

    /**
     * An active voucher (status "A") with a detail for the selected type skips the daily limits
     * and sends with check type "OK". Every other case goes through the limit checks.
     */
    private void submitByType() {
        if (idType.equals("NIK")) {
            if (localStorage.hasVoucher()) {
                if (Objects.equals(localStorage.getVoucher().get("status"), "A") && localStorage.hasVoucherDetail("NIK")) {
                    submitVerifiedNik();
                } else {
                    validateNik(); // Batasi jumlah pencarian
                }
            } else {
                validateNik();
            }
        } else {
            if (localStorage.hasVoucher()) {
                if (Objects.equals(localStorage.getVoucher().get("status"), "A") && localStorage.hasVoucherDetail("NPWP")) {
                    submitVerifiedNpwp();
                } else {
                    validateNpwp(); // Batasi jumlah pencarian
                }
            } else {
                validateNpwp();
            }
        }
    }

    /**
     * Together with scheduleReload this forms a loop. Each run loads a banner and posts the next
     * run with the grown delay.
     */
    private void reloadAds() {
        loadBannerAd();
        scheduleReload();
    }

    /**
     * Disables the button before the request. This class never re-enables it, because the button
     * and this fragment are handed to ServerApi along with the trimmed inputs.
     */
    private void submitNikRequest(String checkType) {
        submitButton.setEnabled(false);
        apiClient.checkKtp(checkType, numberInput.getText().toString().trim(), secondInput.getText().toString().trim(), submitButton, this);
    }

    private void submitNpwpRequest(String checkType) {
        submitButton.setEnabled(false);
        apiClient.checkNpwp(checkType, numberInput.getText().toString().trim(), secondInput.getText().toString().trim(), submitButton, this);
    }

    /**
     * Branch order matters. Under the daily NIK limit, any number longer than 15 characters is
     * sent. Over it, a number the store already has for today is sent regardless of length.
     * Otherwise, with fewer than 3 reward checks, at least 2 rewards allow one more send and then
     * old rewards are cleaned. Anything else shows the limit message.
     */
    private void validateNik() {
        // Refreshed on each check, so the lookups use the date of this click rather than the date
        // the fragment was created.
        today = new Date();
        boolean hasRewardLimit = localStorage.isSearchLimitReached(dateFormat.format(today), "NIK");
        boolean hasSearchLimit = false;

        // The per-number lookup runs only when the daily limit is reached, since only that branch
        // reads it.
        if (hasRewardLimit) {
            hasSearchLimit = localStorage.hasSearchLimit(dateFormat.format(today), numberInput.getText().toString().trim());
        }

        if (!hasRewardLimit) {
            // Requires at least 16 characters after trimming. For example, 16 passes while 15
            // shows error_nik. Longer input is not rejected here.
            if (numberInput.getText().toString().trim().length() > 15) {
                // submitCount is odd and above 2, so review prompts come on submits 3, 5, 7 and so
                // on. Submit 4 and submit 1 do not trigger one.
                if (submitCount % 2 != 0 && submitCount > 2) {
                    launchReviewFlow();
                }
                submitNikRequest("NULL");
            } else {
                MessageHelper.makeText(getContext(), getString(R.string.error_nik),
                        0, 3, false).show();
            }
        } else if (hasSearchLimit) {
            if (submitCount % 2 != 0 && submitCount > 2) {
                launchReviewFlow();
            }
            submitNikRequest("NULL");
        } else if (localStorage.countRewardChecks() < 3) {
            if (localStorage.countRewards() < 2) {
                MessageHelper.makeText(getContext(), getString(R.string.no_reward),
                        0, 3, false).show();
            } else if (numberInput.getText().toString().trim().length() > 15 && localStorage.countRewards() >= 2) {
                if (submitCount % 2 != 0 && submitCount > 2) {
                    launchReviewFlow();
                }
                submitNikRequest("NULL");
                // Runs after the request is only started, so old rewards are cleaned whether or
                // not the server call later succeeds.
                localStorage.cleanOldRewards();
            } else {
                MessageHelper.makeText(getContext(), getString(R.string.error_nik),
                        0, 3, false).show();
            }
        } else {
            MessageHelper.makeText(getContext(), getString(R.string.nik_search_limit),
                    0, 3, false).show();
        }
    }

    /**
     * Voucher path. Only the length rule applies, and the request is marked "OK" instead of
     * "NULL".
     */
    private void submitVerifiedNik() {
        if (numberInput.getText().toString().trim().length() > 15) {
            if (submitCount % 2 != 0 && submitCount > 2) {
                launchReviewFlow();
            }
            submitNikRequest("OK");
        } else {
            MessageHelper.makeText(getContext(), getString(R.string.error_nik),
                    0, 3, false).show();
        }
    }

    /**
     * Same branch order as validateNik, but NPWP needs more than 14 characters (15 or more). A
     * reached NPWP limit uses its own messages.
     */
    private void validateNpwp() {
        today = new Date();
        boolean hasRewardLimit = localStorage.isSearchLimitReached(dateFormat.format(today), "NPWP");
        boolean hasSearchLimit = false;

        if (hasRewardLimit) {
            hasSearchLimit = localStorage.hasSearchLimit(dateFormat.format(today), numberInput.getText().toString().trim());
        }

        if (!hasRewardLimit) {
            if (numberInput.getText().toString().trim().length() > 14) {
                if (submitCount % 2 != 0 && submitCount > 2) {
                    launchReviewFlow();
                }
                submitNpwpRequest("NULL");
            } else {
                MessageHelper.makeText(getContext(), getString(R.string.error_npwp),
                        0, 3, false).show();
            }
        } else if (hasSearchLimit) {
            if (submitCount % 2 != 0 && submitCount > 2) {
                launchReviewFlow();
            }
            submitNpwpRequest("NULL");
        } else if (localStorage.countRewardChecks() < 3) {
            if (localStorage.countRewards() < 2) {
                MessageHelper.makeText(getContext(), getString(R.string.npwp_no_reward),
                        0, 3, false).show();
            } else if (numberInput.getText().toString().trim().length() > 14) {
                if (submitCount % 2 != 0 && submitCount > 2) {
                    launchReviewFlow();
                }
                submitNpwpRequest("NULL");
                localStorage.cleanOldRewards();
            } else {
                MessageHelper.makeText(getContext(), getString(R.string.error_npwp),
                        0, 3, false).show();
            }
        } else {
            MessageHelper.makeText(getContext(), getString(R.string.npwp_search_limit),
                    0, 3, false).show();
        }
    }

    private void submitVerifiedNpwp() {
        if (numberInput.getText().toString().trim().length() > 14) {
            if (submitCount % 2 != 0 && submitCount > 2) {
                launchReviewFlow();
            }
            submitNpwpRequest("OK");
        } else {
            MessageHelper.makeText(getContext(), getString(R.string.error_npwp),
                    0, 3, false).show();
        }
    }

    /**
     * Returns true, which makes the ad loaders skip, only for an active voucher with an "ADS"
     * detail. A voucher starting with "LIMIT" never suppresses "simpan" or "banner". For "cari",
     * it suppresses while the voucher limit is at least scanCount: limit 5 with scanCount 3 gives
     * true, and with scanCount 6 gives false. Other types, such as "pilihan", are suppressed.
     */
    private boolean shouldShowAd(String adType) {
        if (localStorage.hasVoucher()) {
            HashMap voucher = localStorage.getVoucher();
            if (Objects.equals(voucher.get("status"), "A") && localStorage.hasVoucherDetail("ADS")) {
                if (((String) voucher.get("voucher")).trim().startsWith("LIMIT")) {
                    if (adType.equals("simpan")) {
                        return false;
                    } else if (adType.equals("banner")) {
                        return false;
                    } else if (adType.equals("cari")) {
                        // parseInt throws if the stored limit is missing or not numeric.
                        return Integer.parseInt((String) voucher.get("limit")) >= scanCount;
                    }
                }
                return true;
            }
            return false;
        }
        return false;
    }

    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Builds new detectors and a new camera source each time the dialog opens. It feeds one camera
     * stream to both detectors through a MultiDetector, requests a 1920 by 1080 preview with
     * autofocus, and ties the camera's start and stop to the preview surface's lifecycle.
     */
    private void setupScanner() {
        Toast.makeText(getActivity(), getString(R.string.permission_camera_available), Toast.LENGTH_SHORT).show();

        barcodeDetector = new BarcodeDetector.Builder(getActivity())
                .setBarcodeFormats(0)
                .build();
        textRecognizer = new TextRecognizer.Builder(getActivity()).build();

        cameraSource = new CameraSource.Builder(getActivity(), new MultiDetector.Builder().add(barcodeDetector).add(textRecognizer).build())
                .setFacing(0)
                .setRequestedPreviewSize(1920, 1080)
                .setAutoFocusEnabled(true)
                .build();

        cameraPreview.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    // Permission is checked again because the surface can be created well after
                    // the click. Without it, the camera is not started and a permission request is
                    // raised.
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        cameraSource.start(cameraPreview.getHolder());
                    } else {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 201);
                    }
                } catch (IOException e) {
                    Log.e("TAG", "An error occurred", e);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Stops the camera when the surface goes away. Releasing it is left to
                // stopScanner.
                cameraSource.stop();
            }
        });

        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                // Only the first barcode in a frame is used. valueAt(0) takes the lowest key in
                // the SparseArray.
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                if (barcodes.size() != 0) {
                    // Posting runs the update on the view's UI thread. The results are also shown
                    // only in the scan mode, so barcodes found in other modes are dropped.
                    resultText.post(new Runnable() {
                        @Override
                        public void run() {
                            if (resultMode.equals(getString(R.string.mode_scan))) {
                                resultValue = barcodes.valueAt(0).rawValue;
                                resultText.setText(resultValue);
                                resultText.setVisibility(View.VISIBLE);
                                actionButton.setVisibility(View.VISIBLE);
                                // A barcode that carries URL data turns the action into opening a
                                // link. Any other barcode is copied as text.
                                if (barcodes.valueAt(0).url != null) {
                                    resultIsLink = true;
                                    actionButton.setText(getString(R.string.action_link));
                                } else {
                                    resultIsLink = false;
                                    actionButton.setText(getString(R.string.action_copy));
                                }
                            }
                        }
                    });
                }
            }
        });

        textRecognizer.setProcessor(new Detector.Processor<TextBlock>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<TextBlock> detections) {
                final SparseArray<TextBlock> detectedText = detections.getDetectedItems();
                if (detectedText.size() != 0) {
                    resultText.post(() -> processDetections(detectedText));
                }
            }

            // Outside scan mode, every block is searched and all matches are joined one per line.
            // For example, a block reading "NO 3201234567890123" yields "3201234567890123"
            // followed by a newline. Blocks without matches leave the previous result untouched.
            private void processDetections(SparseArray<TextBlock> detectedText) {
                if (!resultMode.equals(getString(R.string.mode_scan))) {
                    StringBuilder stringBuilder = new StringBuilder();
                    for (int i = 0; i < detectedText.size(); i++) {
                        TextBlock item = detectedText.valueAt(i);
                        String inputText = item.getValue(); // Retrieve the recognized text
                        Pattern pattern = Pattern.compile("\\b\\d{16}\\b|\\b[\\d\\-.]{20}\\b"); // Match 16-digit or 20-character (with dashes/dots) numbers
                        Matcher matcher = pattern.matcher(inputText);
                        while (matcher.find()) {
                            stringBuilder.append(matcher.group());
                            stringBuilder.append("\n");
                            // Updated inside the loop, so it always holds everything matched so
                            // far in this frame.
                            resultValue = stringBuilder.toString();
                            actionButton.setVisibility(View.VISIBLE);
                            resultText.setVisibility(View.VISIBLE);
                        }
                    }
                    // The label and the link flag change only when something matched. A frame with
                    // no numbers keeps the last shown result.
                    if (stringBuilder.length() > 0) {
                        resultIsLink = false;
                        resultText.setText(stringBuilder.toString());
                        actionButton.setText(getString(R.string.action_copy_number));
                    }
                }
            }
        });
    }

    /**
     * Releases the camera source. Its detectors are not released here, and the next dialog builds
     * new ones through setupScanner.
     */
    private void stopScanner() {
        cameraSource.release();
        Toast.makeText(getActivity(), getString(R.string.permission_camera_disable), Toast.LENGTH_SHORT).show();
    }

    private void onReviewInfoReady(Task<ReviewInfo> task) {
        if (task.isSuccessful()) {
            reviewInfo = task.getResult();
        }
    }

    /**
     * Example: with keep-screen-on enabled, reloads are posted after 60000 ms, then 63500 ms, then
     * 67000 ms, and so on. The delay grows by 3500 after each post.
     */
    private void scheduleReload() {
        if (keepScreenOn) {
            new Handler().postDelayed(() -> reloadAds(), delayMillis);
            delayMillis += 3500;
        }
    }

    /**
     * Loads an AdMob choice interstitial only when none is held. Once loaded, its callbacks clear
     * it and start the next load after it is dismissed or fails to show, so a fresh one is
     * normally waiting. The AppLovin setting just reloads that interstitial.
     */
    private void showChoiceAd() {
        if (!shouldShowAd("pilihan") && Objects.equals(adConfig.get("choice_status"), "true")) {
            if (Objects.equals(adConfig.get("choice"), "admob")) {
                if (choiceInterstitial == null) {
                    InterstitialAd.load(requireContext(), (String) admobChoiceUnits.get("unit"), adRequest,
                            new InterstitialAdLoadCallback() {
                                @Override
                                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                                    choiceInterstitial = interstitialAd;
                                    choiceInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                                        @Override
                                        public void onAdDismissedFullScreenContent() {
                                            choiceInterstitial = null;
                                            showChoiceAd();
                                        }

                                        @Override
                                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                            choiceInterstitial = null;
                                            showChoiceAd();
                                        }
                                    });
                                }

                                @Override
                                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                    choiceInterstitial = null;
                                    // Failures 1 to 5 retry immediately and also top up AppLovin
                                    // as a fallback. The sixth waits 15 seconds before resetting
                                    // the count and trying again.
                                    if (choiceRetryCount < 5) {
                                        // Assumes AppLovinInterstitialManager already holds an
                                        // interstitial object, because isReady is called without a
                                        // null check.
                                        if (!appLovinAds.interstitialAd.isReady()) {
                                            appLovinAds.loadInterstitial(activity);
                                        }
                                        showChoiceAd();
                                    } else {
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                choiceRetryCount = 0;
                                                // The user may have left this screen meanwhile.
                                                if (isAdded()) showChoiceAd();
                                            }
                                        }, 15000);
                                    }
                                    choiceRetryCount++;
                                }
                            });
                }
            } else {
                appLovinAds.loadInterstitial(activity);
            }
        }
    }

    /**
     * Unlike showChoiceAd, this starts a new load on every call and replaces saveInterstitial when
     * the load arrives. Its dismiss and show-failure callbacks also open the scanner dialog that
     * the scan click deferred.
     */
    private void showSaveAd() {
        if (!shouldShowAd("simpan") && Objects.equals(adConfig.get("save_status"), "true")) {
            if (Objects.equals(adConfig.get("save"), "admob")) {
                InterstitialAd.load(requireContext(), (String) admobInterUnits.get("unit"), adRequest,
                        new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                                saveInterstitial = interstitialAd;
                                saveInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        saveInterstitial = null;
                                        showSaveAd();
                                        showResultDialog();
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                        saveInterstitial = null;
                                        showSaveAd();
                                        showResultDialog();
                                    }
                                });
                            }

                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                saveInterstitial = null;
                                // Uses the same retry rule as showChoiceAd: five immediate
                                // retries, then a 15-second pause before the count resets.
                                if (saveRetryCount < 5) {
                                    showSaveAd();
                                    if (!appLovinAds.interstitialAd.isReady()) {
                                        appLovinAds.loadInterstitial(activity);
                                    }
                                } else {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            saveRetryCount = 0;
                                            // The user may have left this screen meanwhile.
                                            if (isAdded()) showSaveAd();
                                        }
                                    }, 15000);
                                }
                                saveRetryCount++;
                            }
                        });
            } else {
                appLovinAds.loadInterstitial(activity);
            }
        }
    }

    /**
     * Opens a non-cancelable dialog, so it can only be closed with its buttons. The window is
     * stretched full width and set to a height of 1000 pixels. Each opening rebinds the shared
     * result views and starts in redaction mode.
     */
    private void showResultDialog() {
        final Dialog settingMenu = new Dialog(requireContext());
        settingMenu.setCancelable(false);
        settingMenu.setContentView(R.layout.dialog_scan);
        Objects.requireNonNull(settingMenu.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(Objects.requireNonNull(settingMenu.getWindow()).getAttributes());
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = 1000;
        settingMenu.getWindow().setAttributes(params);
        // Resets the mode so that a new dialog shows text-number results until the user picks scan
        // mode.
        resultMode = getString(R.string.mode_redaction);

        resultText = settingMenu.findViewById(R.id.cameraPreviewText);
        cameraPreview = settingMenu.findViewById(R.id.cameraPreview);
        actionButton = settingMenu.findViewById(R.id.actionButton);
        closeButton = settingMenu.findViewById(R.id.closeButton);
        resultChoiceGroup = settingMenu.findViewById(R.id.resultChoice);
        resultChoiceGroup.setOnCheckedChangeListener(new ResultChoiceListener());
        actionButton.setVisibility(View.GONE);

        // Must run after cameraPreview, resultText and actionButton are bound, because the scanner
        // callbacks use those fields.
        setupScanner();

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopScanner();
                settingMenu.cancel();
            }
        });

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until some result has been captured.
                if (resultValue.length() > 0) {
                    if (resultIsLink) {
                        stopScanner();
                        settingMenu.cancel();
                        // Stops the scanner and closes the dialog before leaving for the link.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(resultValue)));
                    } else {
                        // Outside scan mode, the matched numbers are also written into the number
                        // field, including their newlines. The value is always copied to the
                        // clipboard.
                        if (!resultMode.equals(getString(R.string.mode_scan)))
                            numberInput.setText(resultValue);
                        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText(getString(R.string.clipboard_label), resultValue);
                        clipboard.setPrimaryClip(clip);
                        MessageHelper.makeText(getActivity(), getString(R.string.clipboard_label), 0, 1, false).show();
                        stopScanner();
                        settingMenu.cancel();
                    }
                }
            }
        });
        settingMenu.show();
    }

    /**
     * Shadows the fields with the current date. It records "LATER" as soon as the flow is
     * launched, without waiting for any outcome, and the listeners below do nothing with the
     * result.
     */
    private void launchReviewFlow() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date today = new Date();
        String formattedDate = dateFormat.format(today);

        // Relies on reviewInfo having been set by onReviewInfoReady.
        Task<Void> rateResult = reviewManager.launch(requireActivity(), reviewInfo);
        rateResult.addOnCompleteListener(rateTask -> onReviewFlowComplete(rateTask));
        rateResult.addOnSuccessListener(rateVoid -> onReviewSuccess(rateVoid));
        rateResult.addOnFailureListener(rateError -> onReviewFailure(rateError));

        localStorage.saveRate(formattedDate, "LATER");
    }

    /**
     * No-op listener. The review flow's result changes nothing in this screen.
     */
    private static void onReviewFlowComplete(Task<Void> rateResult) {
    }

    private static void onReviewSuccess(Void rateResult) {
    }

    private static void onReviewFailure(Exception rateError) {
    }

    /**
     * Only sends the request. This class does not handle the answer, so the user clicks scan again
     * after granting permission.
     */
    private void requestCameraPermission() {
        ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.CAMERA}, 102);
    }
}
