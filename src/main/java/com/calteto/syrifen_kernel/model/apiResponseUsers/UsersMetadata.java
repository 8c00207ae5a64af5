/*
 * Maps a station as both a Gson model and a Realm object; the id primary key lets RealmManager
 * replace a station that is saved again.
 */
package com.calteto.syrifen_kernel.model.apiResponseUsers;

import com.calteto.syrifen_kernel.model.Banner;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.List;

/**
 * A station of the group, with its theme, chat room and ads.
 */
public class UsersMetadata extends RealmObject {
    @PrimaryKey
    private String id;
    private Attributes attributes;

    public String getId() {
        return id;
    }

    public Attributes getAttributes() {
        return attributes;
    }

    public static class Attributes {
        private String stationName;
        /**
         * MainActivity passes this to Color.parseColor, so it must be a colour string such as
         * "#1E88E5"; anything else throws IllegalArgumentException.
         */
        private String stationTheme;
        private String stationChatId;
        private Ads ads;

        public String getStationName() {
            return stationName;
        }

        public String getStationTheme() {
            return stationTheme;
        }

        public String getStationChatId() {
            return stationChatId;
        }

        public Ads getAds() {
            return ads;
        }
    }

    public static class Ads {
        /**
         * Null when the JSON has no banners key, not an empty list.
         */
        private List<Banner> banners;
        private long bannerDisplayTime;

        public List<Banner> getBanners() {
            return banners;
        }

        public long getBannerDisplayTime() {
            return bannerDisplayTime;
        }
    }
}
