/*
 * Builds a LoginViewModel through a factory that hands it this Activity, then reacts only to what
 * the model publishes. When the ad-finished signal fires it opens MainActivity and closes itself,
 * and login errors and general errors both show as messages. The sign-in button only asks the
 * model to show an ad. The sign-in reply arrives in onActivityResult and goes back to the model.
 */
package com.cyrizo.verikode.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import app.ads.LoginViewModel;
import app.util.MessageHelper;
import app.viewmodel.ViewModelFactoryBuilder;

import com.cyrizo.verikode.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import kotlin.jvm.JvmClassMappingKt;

/**
 * Google sign-in, with the login ads of LoginViewModel around it.
 */
public class LoginActivity extends AppCompatActivity {
    LoginViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        ViewModelFactoryBuilder builder = new ViewModelFactoryBuilder();
        builder.addInitializer(JvmClassMappingKt.getKotlinClass(LoginViewModel.class), extras -> new LoginViewModel(this));
        viewModel = new ViewModelProvider(this, builder.build()).get(LoginViewModel.class);
        // The factory lambda runs only when no model exists yet, so a model kept across a
        // configuration change is pointed at this new Activity here.
        viewModel.setContext(this);

        viewModel.getAdFinished().observe(this, finished -> {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        });
        viewModel.getLoginError().observe(this, message -> MessageHelper.makeText(this, message, 1, 3, false).show());
        viewModel.getErrorMessage().observe(this, message -> MessageHelper.makeText(this, message, 1, 3, false).show());
        viewModel.initialize();

        findViewById(R.id.signInButton).setOnClickListener(view -> viewModel.showAd());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with any other request code are ignored; GoogleSignIn turns the returned intent
        // into the Task the model receives.
        if (requestCode == 9001) {
            viewModel.handleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(data));
        }
    }
}
