/*
 * Shows the history list with a banner ad above it. onCreateView reads the ad settings from
 * AppDatabaseHelper, builds both an AdMob AdView and an AppLovin MaxAdView into their containers,
 * wires up the RecyclerView, and then calls showBanner and loadHistory. loadHistory hands the list
 * and the empty-text view to ServerApi. While the fragment is resumed, a local broadcast receiver
 * listens for "Histori" intents and reloads the history when their status is "refresh". The config
 * field is set in onCreateView, and isAdsEnabled and showBanner need it, so they can only run
 * after that point.
 */
package com.cyrizo.verikode.activity.fragments.riwayat;

import app.api.ServerApi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.applovin.mediation.ads.MaxAdView;
import com.cyrizo.verikode.R;
import com.cyrizo.verikode.tools.adaptor.ads.admob.AdSizeHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import app.db.AppDatabaseHelper;

import java.util.HashMap;
import java.util.Objects;

public class RiwayatFragment extends Fragment {
    // ===============================================
    // | Deklarasi Iklan                   |
    // ===============================================
    HashMap admobBannerConfig, applovinBannerConfig;
    /**
     * Map from getFirstAds. Its "banner_status" value is compared with "true" and its "banner"
     * value with "admob". Any other "banner" value selects AppLovin.
     */
    HashMap bannerConfig;
    /**
     * Both banner views are always built in onCreateView, but at most one of them is loaded by
     * showBanner.
     */
    private AdView adMobBanner;
    private MaxAdView applovinBannerView;
    private FrameLayout adMobContainer, applovinContainer;
    /**
     * Built once in onCreateView and used only for the AdMob load.
     */
    AdRequest adRequest;

    // ===============================================
    // | Deklarasi komponen UI            |
    // ===============================================
    RecyclerView recyclerView;
    TextView emptyView;
    /**
     * Replaced with a new ServerApi on every loadHistory call.
     */
    ServerApi historyLoader;
    /**
     * Assigned in onCreateView; isAdsEnabled reads it.
     */
    AppDatabaseHelper config;
    // ===============================================
    // | Deklarasi layout yang digunakan    |
    // ===============================================
    RelativeLayout bannerLayout;

    // ===============================================
    // | Cek voucher aktif dengan fitur ADS    |
    // ===============================================
    private boolean isAdsEnabled() {
        // All three must hold: a voucher exists, its "status" equals "A", and it has the "ADS"
        // detail. Objects.equals gives false instead of throwing when the status is null. A true
        // result means no banner is loaded.
        return config.hasVoucher() &&
                Objects.equals(config.getVoucher().get("status"), "A") &&
                config.hasVoucherDetail("ADS");
    }

    // ===============================================
    // | Method: loadHistory                |
    // ===============================================
    private void loadHistory() {
        // A fresh loader is built for each refresh broadcast as well as for the first load.
        historyLoader = new ServerApi(getContext());
        historyLoader.updateEmptyView(recyclerView, emptyView);
    }

    // ===============================================
    // | Method: showBanner                 |
    // ===============================================
    private void showBanner() {
        // Three outcomes. With an ADS voucher, no banner loads and the top margin changes. Without
        // one, if banner_status is "true", the configured network's banner loads. Otherwise there
        // is no banner and the margin changes.
        if (!isAdsEnabled()) {
            // Tanpa voucher ADS, tampilkan banner sesuai pengaturan
            if (Objects.equals(bannerConfig.get("banner_status"), "true")) {
                if (Objects.equals(bannerConfig.get("banner"), "admob")) {
                    // The AdMob container is never hidden in onCreateView, so it only needs the
                    // load call.
                    adMobBanner.loadAd(adRequest); // Tampilkan banner AdMob
                } else {
                    // Needed because onCreateView set this container to GONE.
                    applovinContainer.setVisibility(View.VISIBLE); // Tampilkan banner AppLovin
                    applovinBannerView.loadAd();
                    applovinBannerView.startAutoRefresh();
                }
            } else {
                // Jika banner tidak diaktifkan, atur margin atas untuk layout pencarian
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) bannerLayout.getLayoutParams();
                // Only the top margin changes, to 10 (setMargins takes pixels), and the other
                // three margins are kept.
                params.setMargins(params.leftMargin, 10, params.rightMargin, params.bottomMargin);
                bannerLayout.setLayoutParams(params);
            }
        } else {
            // Dengan voucher ADS, atur margin atas untuk layout pencarian
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) bannerLayout.getLayoutParams();
            // Same adjustment as the no-banner branch above.
            params.setMargins(params.leftMargin, 10, params.rightMargin, params.bottomMargin);
            bannerLayout.setLayoutParams(params);
        }
    }

    // Receiver untuk update histori
    private final BroadcastReceiver historyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent notificationIntent) {
            // Only the "refresh" status reloads; intents with any other status are ignored.
            if (notificationIntent.getStringExtra("status").equals("refresh")) {
                loadHistory();
            }
        }
    };

    // ===============================================
    // | Lepas receiver histori             |
    // ===============================================
    @Override
    public void onPause() {
        super.onPause();
        // This must stay paired with the registration in onResume so that each registration has a
        // matching unregistration.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(historyReceiver);
    }

    // ===============================================
    // | Daftarkan receiver histori         |
    // ===============================================
    @Override
    public void onResume() {
        super.onResume();
        // The receiver only gets "Histori" broadcasts between onResume and onPause. onResume
        // itself does not reload, so broadcasts sent while paused have no effect on the list.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(historyReceiver, new IntentFilter("Histori"));
    }

    // ===============================================
    // | Lifecycle: onCreateView            |
    // ===============================================
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The ad settings are read before the views are built because the banner setup below takes
        // its unit ids from these maps.
        config = new AppDatabaseHelper(getActivity());
        bannerConfig = config.getFirstAds();
        admobBannerConfig = config.getAdsContain("admob", "banner");
        applovinBannerConfig = config.getAdsContain("applovin", "banner");

        // Membuat tampilan dari layout
        View view = inflater.inflate(R.layout.fragment_riwayat, container, false);

        // Inisialisasi banner AdMob
        adMobContainer = view.findViewById(R.id.adMobLayout);
        // The width comes from AdSizeHelper, which bases it on the activity's window width in dp.
        adMobBanner = new AdView(getContext());
        adMobBanner.setAdUnitId((String) admobBannerConfig.get("unit"));
        AdSize adSize = AdSizeHelper.getAdSize(getActivity());
        adMobBanner.setAdSize(adSize);
        // Clears whatever the layout put inside the container, so the banner is its only child.
        adMobContainer.removeAllViews();
        adMobContainer.addView(adMobBanner);

        // Inisialisasi banner AppLovin
        applovinContainer = view.findViewById(R.id.maxAdViewLayout);
        // The AppLovin unit id comes from the "applovin"/"banner" config row, read the same way as
        // the AdMob one.
        applovinBannerView = new MaxAdView((String) applovinBannerConfig.get("unit"), getActivity());
        applovinContainer.removeAllViews();
        applovinContainer.addView(applovinBannerView);
        // It stays hidden unless showBanner picks AppLovin.
        applovinContainer.setVisibility(View.GONE); // Sembunyikan secara default

        // Konfigurasi Admob AdRequest
        adRequest = new AdRequest.Builder().build();

        // Inisialisasi RecyclerView untuk daftar riwayat
        recyclerView = view.findViewById(R.id.rvRiwayat);
        // Tells the RecyclerView that its own size does not depend on the adapter's contents.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Given to ServerApi together with recyclerView in loadHistory.
        emptyView = view.findViewById(R.id.tvRiwayatKosong);
        // ===============================================
        // | Inisialisasi komponen UI        |
        // ===============================================
        bannerLayout = view.findViewById(R.id.searchLayout);

        // Tampilkan banner iklan dan muat riwayat
        showBanner();
        // Both calls need the views found above, so they come last, just before the view is
        // returned.
        loadHistory();

        return view;
    }
}
