/*
 * Sets up the drawer and genre list synchronously in onCreate, then requests the group's stations
 * on an IO thread and handles the reply on the main thread. onStationsLoaded stores the stations
 * through RealmManager and reads the first back as the current one. It then themes the status bar,
 * shows ads and adds HomeFragment, so none of that appears until the request finishes. The
 * subscription is kept so that onDestroy can cancel it.
 */
package com.calteto.syrifen_kernel.ui.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;

import com.calteto.syrifen_kernel.LibCore;
import com.calteto.syrifen_kernel.R;
import com.calteto.syrifen_kernel.databinding.ActivityMainBinding;
import com.calteto.syrifen_kernel.managers.RealmManager;
import com.calteto.syrifen_kernel.model.ApiResponseList;
import com.calteto.syrifen_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.syrifen_kernel.rest.ApiManager;
import com.calteto.syrifen_kernel.ui.fragments.tabs.HomeFragment;
import com.calteto.syrifen_kernel.ui.presenters.BasePresenter;
import com.calteto.syrifen_kernel.ui.views.BaseView;
import com.syrifen.syrifen.SyriFenApplication;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Response;

/**
 * The launcher: loads the stations of the group, then shows the current station's colours, ads
 * and home screen, with the genres in the drawer.
 */
public class MainActivity extends BaseActivity<BasePresenter<BaseView>, ActivityMainBinding> {

    private Disposable stationsDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection comes before super.onCreate, so the members Dagger fills are set before
        // BaseActivity's onCreate runs.
        SyriFenApplication.getComponent(this).inject(this);
        super.onCreate(savedInstanceState);
        setSupportActionBar(binding.toolbar);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, binding.drawerLayout, binding.toolbar,
                R.string.drawer_open, R.string.drawer_close);
        binding.drawerLayout.addDrawerListener(drawerToggle);
        // syncState makes the toolbar's drawer icon match the drawer's current open or closed
        // state.
        drawerToggle.syncState();

        String[] genres = getResources().getStringArray(R.array.genres);
        binding.genreList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, genres));
        binding.genreList.setOnItemClickListener((parent, view, position, id) -> {
            binding.drawerLayout.closeDrawer(GravityCompat.START);
            // The chosen genre name doubles as the screen title, e.g. tapping the third row passes
            // genres[2] as both extras.
            startActivity(new Intent(this, BrowseEventsActivity.class)
                    .putExtra("genre", genres[position])
                    .putExtra("title", genres[position]));
        });

        // HTTP errors reach onStationsLoaded as unsuccessful responses; only failures without a
        // response, such as no network, go to showNoNetworkError.
        stationsDisposable = ApiManager.getStations(this, LibCore.getCore().getStationGroup())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onStationsLoaded, this::showNoNetworkError);
    }

    private void onStationsLoaded(Response<ApiResponseList<UsersMetadata>> response) {
        if (!response.isSuccessful() || response.body() == null) {
            showError(response);
            return;
        }
        // The stations are saved before any read, because the current station is taken from Realm
        // rather than from the reply.
        RealmManager.realmManager().saveStations(response.body().getData());
        UsersMetadata station = RealmManager.realmManager().getUserMetaData();
        // An empty station list leaves the screen without theme, ads or home content.
        if (station == null)
            return;
        // Color.parseColor throws IllegalArgumentException on a theme string it can't parse.
        changeStatusBarColor(getDarkVariant(Color.parseColor(station.getAttributes().getStationTheme())));
        toggleAdView(true, station);
        // commitAllowingStateLoss is used because the reply can arrive after the activity saved
        // its state, where commit would throw IllegalStateException.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, new HomeFragment())
                .commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        // Disposing cancels a request still running, so its reply never reaches a destroyed
        // activity.
        stationsDisposable.dispose();
        super.onDestroy();
    }

    @Override
    public ActivityMainBinding getViewBinding() {
        return ActivityMainBinding.inflate(getLayoutInflater());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected BasePresenter<BaseView> createPresenter() {
        return null;
    }
}
