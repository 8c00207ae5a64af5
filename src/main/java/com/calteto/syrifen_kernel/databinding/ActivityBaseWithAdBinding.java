/*
 * Inflates the ad-frame layout and looks up its ad containers, banner pager and content frame
 * once, so callers reach them as fields instead of repeating lookups.
 */
package com.calteto.syrifen_kernel.databinding;

import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.calteto.syrifen_kernel.R;

/**
 * View binding of activity_base_with_ad, written by hand as the generated one would be.
 */
public final class ActivityBaseWithAdBinding implements ViewBinding {

    private final LinearLayout rootView;
    public final FrameLayout adsLayouts;
    public final ViewPager bannerPager;
    public final FrameLayout contentFrame;
    public final FrameLayout adView;

    private ActivityBaseWithAdBinding(LinearLayout rootView) {
        this.rootView = rootView;
        // findViewById returns null for an id the layout lacks, so a missing view shows up as a
        // null field rather than failing here.
        adsLayouts = rootView.findViewById(R.id.ads_layouts);
        bannerPager = rootView.findViewById(R.id.banner_pager);
        contentFrame = rootView.findViewById(R.id.content_frame);
        adView = rootView.findViewById(R.id.ad_view);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityBaseWithAdBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent and attachToRoot false, so the caller attaches getRoot itself;
        // the cast throws ClassCastException unless the layout's root is a LinearLayout.
        return new ActivityBaseWithAdBinding((LinearLayout) inflater.inflate(R.layout.activity_base_with_ad, null, false));
    }
}
