/*
 * Starts the remote config load and then only reflects what StartupViewModel publishes: the
 * version text, error and voucher messages, hiding the progress bar once the work completes, and
 * the final navigation. A navigation target equal to "Main" opens MainActivity. Any other value
 * opens LoginActivity, and either way the splash closes.
 */
package com.cyrizo.verikode.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import app.ads.StartupViewModel;
import app.util.MessageHelper;
import app.viewmodel.ViewModelFactoryBuilder;

import com.cyrizo.verikode.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import kotlin.jvm.JvmClassMappingKt;

/**
 * The launcher: fetches the app's config through StartupViewModel, then opens Main or Login.
 */
public class SplashActivity extends AppCompatActivity {
    StartupViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        TextView versionText = findViewById(R.id.versionText);
        ProgressBar progress = findViewById(R.id.progress);

        // StartupViewModel needs this Activity as its context, which the default factories can't give;
        // a model kept from a turned screen is pointed at this one.
        ViewModelFactoryBuilder builder = new ViewModelFactoryBuilder();
        builder.addInitializer(JvmClassMappingKt.getKotlinClass(StartupViewModel.class), extras -> new StartupViewModel(this));
        viewModel = new ViewModelProvider(this, builder.build()).get(StartupViewModel.class);
        viewModel.setContext(this);

        viewModel.getVersionMessage().observe(this, versionText::setText);
        viewModel.getErrorMessage().observe(this, message -> MessageHelper.makeText(this, message, 1, 3, false).show());
        viewModel.getVoucherMessage().observe(this, message -> MessageHelper.makeText(this, message, 1, 2, false).show());
        viewModel.getCompletedEvent().observe(this, done -> progress.setVisibility(View.GONE));
        viewModel.getNavigationTarget().observe(this, target -> {
            // Calling equals on the constant means a null target does not throw and goes to
            // LoginActivity.
            startActivity(new Intent(this, "Main".equals(target) ? MainActivity.class : LoginActivity.class));
            finish();
        });
        // The server limits this version: the error message says why, and the app closes.
        viewModel.getLimitData().observe(this, server -> finish());

        // The load uses the shared FirebaseRemoteConfig instance, and every result comes back only
        // through the LiveData observed above.
        viewModel.loadAppInfo(FirebaseRemoteConfig.getInstance());
    }
}
