/*
 * Inflates the main screen layout and exposes its drawer, toolbar and genre list as fields that
 * MainActivity wires up after creation.
 */
package com.calteto.syrifen_kernel.databinding;

import android.view.LayoutInflater;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;

import com.calteto.syrifen_kernel.R;

/**
 * View binding of activity_main, written by hand as the generated one would be.
 */
public final class ActivityMainBinding implements ViewBinding {

    private final DrawerLayout rootView;
    public final DrawerLayout drawerLayout;
    public final Toolbar toolbar;
    public final ListView genreList;

    private ActivityMainBinding(DrawerLayout rootView) {
        this.rootView = rootView;
        // The layout's root is itself the drawer, so drawerLayout and rootView are the same
        // object.
        drawerLayout = rootView;
        toolbar = rootView.findViewById(R.id.toolbar);
        genreList = rootView.findViewById(R.id.genre_list);
    }

    @NonNull
    @Override
    public DrawerLayout getRoot() {
        return rootView;
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        // The cast requires activity_main's root element to be a DrawerLayout; with no parent
        // given, the caller attaches the root.
        return new ActivityMainBinding((DrawerLayout) inflater.inflate(R.layout.activity_main, null, false));
    }
}
