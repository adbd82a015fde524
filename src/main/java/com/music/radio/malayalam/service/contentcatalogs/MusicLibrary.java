/*
 * Keeps static, in-memory radio catalogs for four browsing lists (stations, favourites, news, tag
 * detail) and a playing queue, all keyed by a media id. Each list has parallel maps for metadata,
 * drawable resource id and stream URL, plus an ordered list of playable MediaItems; an add method
 * fills all of these at once, and a clear method empties a whole list at once. Most lookups pick
 * the list from Constants.currentScreen, album art uses Constants.playingScreen, and the queue
 * lookups use neither. The station list is filled once from a Retrofit fetch of the catalogue
 * JSON, and while it is nonempty later loads report ready without a request.
 */
package com.music.radio.malayalam.service.contentcatalogs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.util.Log;

import com.music.radio.malayalam.R;
import com.music.radio.malayalam.interfaces.RequestInterface;
import com.music.radio.malayalam.pojo.Shoutcast;
import com.music.radio.malayalam.service.MusicService;
import com.music.radio.malayalam.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Every member is static, so one set of catalogs is shared by every caller for as long as the
 * class stays loaded.
 */
public class MusicLibrary {
    // id -> MediaMetadataCompat
    private static final HashMap<String, MediaMetadataCompat> stationMediaMetaData = new HashMap<>();
    /**
     * Holds the drawable resource id found by name; this is 0 when Resources.getIdentifier matched
     * no drawable.
     */
    private static final HashMap<String, Integer> stationAlbumRes = new HashMap<>();
    // id -> streamUrl
    private static final HashMap<String, String> stationStreamingUrl = new HashMap<>();
    /**
     * Holds the MediaItems in insertion order. Its size also serves as the "already loaded" flag
     * for the station fetch.
     */
    private static List<MediaBrowserCompat.MediaItem> stationList = new ArrayList<>();

    // id -> MediaMetadataCompat
    private static final HashMap<String, MediaMetadataCompat> favouriteMediaMetaData = new HashMap<>();
    /**
     * Filled only through addFavouriteMediaItems and emptied only by clearFavourite, together with
     * the other favourite maps.
     */
    private static final HashMap<String, Integer> favouriteAlbumRes = new HashMap<>();
    // id -> streamUrl
    private static final HashMap<String, String> favouriteStreamingUrl = new HashMap<>();
    private static List<MediaBrowserCompat.MediaItem> favouriteList = new ArrayList<>();

    // id -> MediaMetadataCompat
    private static final HashMap<String, MediaMetadataCompat> newsMediaMetaData = new HashMap<>();
    /**
     * Filled only through addNewsMediaItems and emptied only by clearNews, together with the other
     * news maps.
     */
    private static final HashMap<String, Integer> newsAlbumRes = new HashMap<>();
    // id -> streamUrl
    private static final HashMap<String, String> newsStreamingUrl = new HashMap<>();
    private static List<MediaBrowserCompat.MediaItem> newsList = new ArrayList<>();

    // id -> MediaMetadataCompat
    private static final HashMap<String, MediaMetadataCompat> tagDetailMediaMetaData = new HashMap<>();
    /**
     * Filled only through addTagDetailMediaItems and emptied only by clearTagDetails, together
     * with the other tag detail maps.
     */
    private static final HashMap<String, Integer> tagDetailAlbumRes = new HashMap<>();
    // id -> streamUrl
    private static final HashMap<String, String> tagDetailStreamingUrl = new HashMap<>();
    private static List<MediaBrowserCompat.MediaItem> tagDetailList = new ArrayList<>();

    // id -> MediaMetadataCompat
    private static final HashMap<String, MediaMetadataCompat> playingQueueMediaMetaData = new HashMap<>();
    // id -> streamUrl
    private static final HashMap<String, String> playingQueueStreamingUrl = new HashMap<>();
    /**
     * Raw body of the last successful catalogue fetch; it stays null until one arrives.
     */
    private static ArrayList<Shoutcast> shoutcasts;

    /**
     * Returns the stored list itself, so changes through this reference show up for every caller.
     */
    public static ArrayList<Shoutcast> getShoutcasts() {
        return shoutcasts;
    }

    public static void setShoutcasts(ArrayList<Shoutcast> stations) {
        shoutcasts = stations;
    }

    public static String getRoot() {
        return "root";
    }

    private static String getAlbumArtUri(String albumArtResName) {
        return "android.resource://com.music.radio.malayalam/drawable/" + albumArtResName;
    }

    /**
     * Looks up the stream URL in the list chosen by currentScreen. The result is null when the id
     * is not in that list, and also for TAGS and NONE, which have no case here.
     */
    public static String getMusicFilename(String mediaId) {
        String sStreamingUrl = null;
        switch (Constants.currentScreen) {
            case STATIONS:
                if (stationStreamingUrl.containsKey(mediaId)) {
                    sStreamingUrl = stationStreamingUrl.get(mediaId);
                }
                break;
            case FAVOURITES:
                if (favouriteStreamingUrl.containsKey(mediaId)) {
                    sStreamingUrl = favouriteStreamingUrl.get(mediaId);
                }
                break;
            case NEWS:
                if (newsStreamingUrl.containsKey(mediaId)) {
                    sStreamingUrl = newsStreamingUrl.get(mediaId);
                }
                break;
            case TAG_DETAIL:
                if (tagDetailStreamingUrl.containsKey(mediaId)) {
                    sStreamingUrl = tagDetailStreamingUrl.get(mediaId);
                }
                break;
        }
        return sStreamingUrl;
    }

    /**
     * Uses playingScreen rather than currentScreen, so the list searched here can differ from the
     * one getMetadata searches at the same moment. It returns 0 for an unknown id or for a screen
     * without a case.
     */
    private static int getAlbumRes(String mediaId) {
        int iAlbumRes = 0;
        switch (Constants.playingScreen) {
            case STATIONS:
                if (stationAlbumRes.containsKey(mediaId)) {
                    // The stored Integer is unboxed. The containsKey check comes first, so a
                    // missing id leaves 0 instead of unboxing null.
                    iAlbumRes = stationAlbumRes.get(mediaId);
                }
                break;
            case FAVOURITES:
                if (favouriteAlbumRes.containsKey(mediaId)) {
                    iAlbumRes = favouriteAlbumRes.get(mediaId);
                }
                break;
            case NEWS:
                if (newsAlbumRes.containsKey(mediaId)) {
                    iAlbumRes = newsAlbumRes.get(mediaId);
                }
                break;
            case TAG_DETAIL:
                if (tagDetailAlbumRes.containsKey(mediaId)) {
                    iAlbumRes = tagDetailAlbumRes.get(mediaId);
                }
                break;
        }
        return iAlbumRes;
    }

    /**
     * The resource id comes from getAlbumRes, so it is 0 whenever the playing screen's list does
     * not know mediaId.
     */
    public static Bitmap getAlbumBitmap(Context context, String mediaId) {
        int iAlbumRes = getAlbumRes(mediaId);
        return BitmapFactory.decodeResource(context.getResources(), iAlbumRes);
    }

    /**
     * Returns the live list object rather than a copy, so later add or clear calls change what the
     * caller holds.
     */
    public static List<MediaBrowserCompat.MediaItem> getMediaItems() {
        List<MediaBrowserCompat.MediaItem> result = null;
        switch (Constants.currentScreen) {
            case STATIONS:
                result = stationList;
                break;
            case FAVOURITES:
                result = favouriteList;
                break;
            case NEWS:
                result = newsList;
                break;
            case TAG_DETAIL:
                result = tagDetailList;
                break;
            // TAGS and NONE have no list of their own and fall back to the station list.
            case TAGS:
                result = stationList;
                break;
            case NONE:
                result = stationList;
                break;
        }
        return result;
    }

    /**
     * HashMap.get yields null for an unknown id; TAGS and NONE also leave the result null.
     */
    public static MediaMetadataCompat getMetadata(String mediaId) {
        MediaMetadataCompat metadataCompat = null;
        switch (Constants.currentScreen) {
            case STATIONS:
                metadataCompat = stationMediaMetaData.get(mediaId);
                break;
            case FAVOURITES:
                metadataCompat = favouriteMediaMetaData.get(mediaId);
                break;
            case NEWS:
                metadataCompat = newsMediaMetaData.get(mediaId);
                break;
            case TAG_DETAIL:
                metadataCompat = tagDetailMediaMetaData.get(mediaId);
                break;
        }
        return metadataCompat;
    }

    /**
     * Queue lookups ignore both screen fields, so they stay valid when the user browses to another
     * list.
     */
    public static MediaMetadataCompat getMetadataWhenPlaying(String mediaId) {
        return playingQueueMediaMetaData.get(mediaId);
    }

    public static String getStreamingUrlFromQueue(String mediaId) {
        String sStreamingUrl = null;
        if (playingQueueStreamingUrl.containsKey(mediaId)) {
            sStreamingUrl = playingQueueStreamingUrl.get(mediaId);
        }
        return sStreamingUrl;
    }

    /**
     * When stations are already loaded, the callback runs synchronously before this method
     * returns. Otherwise it runs later from Retrofit's enqueue callback, once per call.
     */
    public static void getMediaItems(final MusicService musicService, final Callbacks callback) {
        // Two calls made before the first response both see an empty list, and both send a
        // request.
        if (stationList.size() == 0) {
            Log.e("META_DATA", "getMediaItems0");
            // A new Retrofit instance is built for each fetch. The Gson converter turns the JSON
            // array into an ArrayList of Shoutcast.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Constants.catalogueBaseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            RequestInterface request = retrofit.create(RequestInterface.class);
            Call<ArrayList<Shoutcast>> call = request.getJson();

            call.enqueue(new Callback<ArrayList<Shoutcast>>() {
                @Override
                public void onResponse(Call<ArrayList<Shoutcast>> call, Response<ArrayList<Shoutcast>> response) {
                    // isSuccessful holds only for HTTP status codes from 200 to 299; any other
                    // code goes to the else branch.
                    if (response.isSuccessful()) {
                        // A fetch that another one filled first, while both were pending, adds
                        // nothing again.
                        if (stationList.size() > 0) {
                            callback.onMusicCatalogReady(true);
                            return;
                        }
                        ArrayList<Shoutcast> stations = response.body();
                        // The raw list is kept before the loop, so getShoutcasts exposes it even
                        // though the station maps hold derived data.
                        setShoutcasts(stations);

                        for (int i = 0; i < stations.size(); i++) {
                            String strTitle = stations.get(i).getFm_name();
                            String strIconName = stations.get(i).getIcon_name();
                            String strStreamingUrl = stations.get(i).getStreaming_url();
                            // Every station's tags are appended to the shared Constants.tag
                            // collection, in station order.
                            Constants.tag.addAll(stations.get(i).getTag());

                            // The id is the decimal string of the title's hashCode, so a title of
                            // "a" gives "97". Two stations with the same title share one id: the
                            // later one overwrites the map entries, but both still add a MediaItem
                            // to stationList.
                            String mediaId = String.valueOf(strTitle.hashCode());
                            // drawable resource name is the icon file name without its extension
                            String[] strResArray = strIconName.split("\\.");

                            // An icon named "radio_one.png" splits into "radio_one" and "png", and
                            // only the first part is used. A name without a dot is used whole.
                            // Album, artist and genre all get the same language string.
                            MusicLibrary.addStationMediaItems(
                                    mediaId,
                                    new MediaMetadataCompat.Builder()
                                            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaId)
                                            .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, musicService.getString(R.string.language))
                                            .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, musicService.getString(R.string.language))
                                            .putString(MediaMetadataCompat.METADATA_KEY_GENRE, musicService.getString(R.string.language))
                                            .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, MusicLibrary.getAlbumArtUri(strResArray[0]))
                                            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, MusicLibrary.getAlbumArtUri(strResArray[0]))
                                            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, strTitle)
                                            .build(),
                                    musicService.getResources().getIdentifier(strResArray[0], "drawable", musicService.getPackageName()),
                                    strStreamingUrl
                            );
                        }
                        // Success is reported only after every station has been added, so
                        // stationList is complete when the callback runs.
                        callback.onMusicCatalogReady(true);
                    } else {
                        Log.e("ERROR ", "Retrofit");
                        // On an HTTP error nothing is stored, so stationList stays empty and the
                        // next call fetches again.
                        callback.onMusicCatalogReady(false);
                    }
                }

                @Override
                public void onFailure(Call<ArrayList<Shoutcast>> call, Throwable t) {
                    // Network and conversion errors land here; as with an HTTP error, the catalog
                    // stays empty and a later call retries.
                    callback.onMusicCatalogReady(false);
                }
            });
        } else {
            Log.e("META_DATA", "getMediaItemsAll");
            callback.onMusicCatalogReady(true);
        }
    }

    /**
     * Clears all four favourite structures together so that the maps and the list stay in step
     * before they are refilled.
     */
    public static void clearFavourite() {
        favouriteMediaMetaData.clear();
        favouriteAlbumRes.clear();
        favouriteStreamingUrl.clear();
        favouriteList.clear();
    }

    public static void clearNews() {
        newsMediaMetaData.clear();
        newsAlbumRes.clear();
        newsStreamingUrl.clear();
        newsList.clear();
    }

    public static void clearTagDetails() {
        tagDetailMediaMetaData.clear();
        tagDetailAlbumRes.clear();
        tagDetailStreamingUrl.clear();
        tagDetailList.clear();
    }

    /**
     * The queue has no album resource map or item list, so only these two maps need emptying.
     */
    public static void clearPlayingQueues() {
        playingQueueMediaMetaData.clear();
        playingQueueStreamingUrl.clear();
    }

    /**
     * The maps replace any entry with the same id, but the list always appends. Adding the same id
     * twice therefore leaves two MediaItems and one map entry. Each item is built from the
     * metadata's description and flagged as playable.
     */
    public static void addStationMediaItems(String mediaId, MediaMetadataCompat metadataCompat, int idAlbumRes, String streamingUrl) {
        stationMediaMetaData.put(mediaId, metadataCompat);
        stationAlbumRes.put(mediaId, idAlbumRes);
        stationStreamingUrl.put(mediaId, streamingUrl);
        stationList.add(new MediaBrowserCompat.MediaItem(metadataCompat.getDescription(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
    }

    public static void addFavouriteMediaItems(String mediaId, MediaMetadataCompat metadataCompat, int idAlbumRes, String streamingUrl) {
        favouriteMediaMetaData.put(mediaId, metadataCompat);
        favouriteAlbumRes.put(mediaId, idAlbumRes);
        favouriteStreamingUrl.put(mediaId, streamingUrl);
        favouriteList.add(new MediaBrowserCompat.MediaItem(metadataCompat.getDescription(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
    }

    public static void addNewsMediaItems(String mediaId, MediaMetadataCompat metadataCompat, int idAlbumRes, String streamingUrl) {
        newsMediaMetaData.put(mediaId, metadataCompat);
        newsAlbumRes.put(mediaId, idAlbumRes);
        newsStreamingUrl.put(mediaId, streamingUrl);
        newsList.add(new MediaBrowserCompat.MediaItem(metadataCompat.getDescription(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
    }

    public static void addTagDetailMediaItems(String mediaId, MediaMetadataCompat metadataCompat, int idAlbumRes, String streamingUrl) {
        tagDetailMediaMetaData.put(mediaId, metadataCompat);
        tagDetailAlbumRes.put(mediaId, idAlbumRes);
        tagDetailStreamingUrl.put(mediaId, streamingUrl);
        tagDetailList.add(new MediaBrowserCompat.MediaItem(metadataCompat.getDescription(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
    }

    /**
     * Queue entries carry only metadata and a stream URL. Album art for a playing item still comes
     * from the screen maps, through getAlbumRes.
     */
    public static void addPlayingQueueMediaItems(String mediaId, MediaMetadataCompat metadataCompat, String streamingUrl) {
        playingQueueMediaMetaData.put(mediaId, metadataCompat);
        playingQueueStreamingUrl.put(mediaId, streamingUrl);
    }

    /**
     * Writes only the three station maps and not stationList, so the entry can be resolved by id
     * without appearing in the browsed list. The duration is stored in milliseconds: 3 with
     * TimeUnit.MINUTES becomes 180000.
     */
    private static void createMetadataCompat(
            String mediaId,
            String title,
            String subTitle,
            String album,
            String genre,
            long duration,
            TimeUnit durationUnit,
            String streamUrl,
            int albumRes,
            String albumArtResName) {
        stationMediaMetaData.put(mediaId, new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaId)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, album)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, subTitle)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION,
                        TimeUnit.MILLISECONDS.convert(duration, durationUnit))
                .putString(MediaMetadataCompat.METADATA_KEY_GENRE, genre)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, getAlbumArtUri(albumArtResName))
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, getAlbumArtUri(albumArtResName))
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                .build());
        stationAlbumRes.put(mediaId, albumRes);
        stationStreamingUrl.put(mediaId, streamUrl);
    }

    /**
     * Callback used by {@link #getMediaItems(MusicService, Callbacks)}
     * to report whether the station catalog was loaded.
     */
    public interface Callbacks {
        /**
         * Receives true when the station catalog is filled, or was already filled. It receives
         * false after an HTTP error or a failed request.
         */
        void onMusicCatalogReady(boolean success);
    }
}
