/*
 * Hosts three fragments in R.id.container and swaps them from the bottom navigation. It uses an
 * AppStartViewModel built with the Application, which holds this Activity from setActivity in
 * onCreate until clearActivity in onDestroy. Every tab tap creates a fresh fragment and replaces
 * whatever is shown, so no fragment's state survives a tab switch.
 */
package com.cyrizo.verikode.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.ads.AppStartViewModel;
import app.viewmodel.ViewModelFactoryBuilder;

import com.cyrizo.verikode.R;
import com.cyrizo.verikode.activity.fragments.about.AboutFragment;
import com.cyrizo.verikode.activity.fragments.home.HomeFragment;
import com.cyrizo.verikode.activity.fragments.riwayat.RiwayatFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import kotlin.jvm.JvmClassMappingKt;

/**
 * The main screen: home, history and about behind a bottom navigation.
 */
public class MainActivity extends AppCompatActivity {
    AppStartViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ViewModelFactoryBuilder builder = new ViewModelFactoryBuilder();
        builder.addInitializer(JvmClassMappingKt.getKotlinClass(AppStartViewModel.class), extras -> new AppStartViewModel(getApplication()));
        viewModel = new ViewModelProvider(this, builder.build()).get(AppStartViewModel.class);
        viewModel.setActivity(this);
        viewModel.initialize();

        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(item -> {
            int id = item.getItemId();
            // Any item id other than history or about, the home item included, falls back to
            // HomeFragment.
            show(id == R.id.nav_riwayat ? new RiwayatFragment() : id == R.id.nav_about ? new AboutFragment() : new HomeFragment());
            return true;
        });
        // After a recreation the fragment manager restores the shown fragment itself; showing home
        // again here would replace it with a new HomeFragment.
        if (savedInstanceState == null) {
            show(new HomeFragment());
        }
    }

    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    protected void onDestroy() {
        // The Activity is released before super.onDestroy, so the model holds no destroyed
        // Activity.
        viewModel.clearActivity();
        super.onDestroy();
    }
}
