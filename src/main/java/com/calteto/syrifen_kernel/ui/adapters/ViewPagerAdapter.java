/*
 * Supplies a ViewPager with one ImageView per banner in the list given to the constructor.
 * instantiateItem builds the view and starts a plain thread that downloads and decodes the banner
 * image, then posts the bitmap back to the main thread. The view itself serves as the page key, so
 * isViewFromObject compares by identity and destroyItem removes that same view.
 */
package com.calteto.syrifen_kernel.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.calteto.syrifen_kernel.model.Banner;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * One page a banner of the station: its image, opening its link when tapped.
 */
public class ViewPagerAdapter extends PagerAdapter {

    private final Context context;
    /**
     * Used as passed in; getCount and instantiateItem index it directly, so page positions map
     * one-to-one to list positions.
     */
    private final List<Banner> banners;

    public ViewPagerAdapter(Context context, String stationId, List<Banner> banners) {
        this.context = context;
        this.banners = banners;
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Banner banner = banners.get(position);
        ImageView page = new ImageView(context);
        page.setScaleType(ImageView.ScaleType.CENTER_CROP);
        page.setContentDescription(banner.getBannerIdentifier());
        // A tap hands the banner's link to whatever activity handles ACTION_VIEW for that URI.
        page.setOnClickListener(v -> context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(banner.getLink()))));
        // Network reads can't run on the main thread, so the download runs here; setImageBitmap
        // must run on the main looper, hence the Handler post.
        new Thread(() -> {
            try (InputStream in = new URL(banner.getImage()).openStream()) {
                // decodeStream returns null for data it can't decode, and the page then gets a
                // null bitmap and stays blank.
                Bitmap image = BitmapFactory.decodeStream(in);
                new Handler(Looper.getMainLooper()).post(() -> page.setImageBitmap(image));
            } catch (Exception e) {
                // the page stays empty when the image can't be had
            }
        }).start();
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the ImageView that instantiateItem returned for this position.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
