/*
 * Stores favourite radio stations in a single table, one row per station with its name, logo,
 * stream URL and a favourite flag. Every method first reuses the shared database handle, or opens
 * a writable one when the handle is null or closed. It then runs one insert, query, update or
 * delete. Most methods close the handle afterwards, but the update, lookup and second count
 * methods leave it open for the next call. Stored rows are read back either as a list of station
 * objects or as media items pushed into the in-memory music library's favourites.
 */
package com.music.radio.malayalam.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.v4.media.MediaMetadataCompat;

import com.music.radio.malayalam.R;
import com.music.radio.malayalam.pojo.Shoutcast;
import com.music.radio.malayalam.service.contentcatalogs.MusicLibrary;

import java.util.ArrayList;
import java.util.List;

public class SQLiteHelper extends SQLiteOpenHelper {

    /**
     * Version 1 of the schema. Raising it makes onUpgrade drop the table and recreate it, so every
     * saved favourite is lost.
     */
    private static final int database_VERSION = 1;
    private static final String database_NAME = "RadioTeluguHD";
    private static final String table_fm_favorite = "teluguFmFavorite";
    private static final String fm_NAME = "fm_name";
    /**
     * Shared handle, opened lazily by each method and closed again by most of them, so it can be
     * closed between calls.
     */
    private SQLiteDatabase db;
    /**
     * Used to read the language string and to resolve logo names into drawable resource ids.
     */
    private Context context;


    public SQLiteHelper(Context context) {

        super(context, database_NAME, null, database_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Column order matters: readers use positions, 1 for name, 2 for logo, 3 for stream URL
        // and 4 for the favourite flag, with 0 being the auto id.
        String CREATE_TABLE_FAVORITE_FM = "CREATE TABLE " + table_fm_favorite + " ( " + "id INTEGER PRIMARY KEY AUTOINCREMENT, " + fm_NAME + " TEXT, " + "fm_logo TEXT, " + "fm_streamingUrl TEXT, " + "fm_isAddedToFavorite TEXT " + ")";
        db.execSQL(CREATE_TABLE_FAVORITE_FM);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL("DROP TABLE IF EXISTS " + table_fm_favorite);
        onCreate(db);
    }

    /**
     * Rows are not checked for an existing name first, so adding the same station twice stores two
     * rows.
     */
    public void addFavoriteFm(String fmName, String logoName, String streamingUrl, int isAddedToFavorite) {

        if (db == null || !db.isOpen()) {
            db = this.getWritableDatabase();
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put(fm_NAME, fmName);
        contentValues.put("fm_logo", logoName);
        contentValues.put("fm_streamingUrl", streamingUrl);
        // The int flag goes into a TEXT column and comes back as a string from
        // checkWhetherFavoriteAdded, e.g. 1 is read as "1".
        contentValues.put("fm_isAddedToFavorite", isAddedToFavorite);

        db.insert(table_fm_favorite, null, contentValues);
        db.close();
    }


    /**
     * Builds one station object per row in table order and returns an empty list when the table
     * has no rows.
     */
    public List<Shoutcast> getAllFavoriteFm() {

        if (db==null) {
            db = getWritableDatabase();
        }
        else if (!db.isOpen()) {
            db = getWritableDatabase();
        }
        List<Shoutcast> bookmarkedFmList = new ArrayList<Shoutcast>();
        String selectQuery = "SELECT * FROM " + table_fm_favorite;
        Cursor cursor = db.rawQuery(selectQuery, null);


        if (cursor.moveToFirst()) {

            do {
                String fmName = cursor.getString(1);
                String fmLogo = cursor.getString(2);
                String fmStreamingUrl = cursor.getString(3);

                // A row saved with an empty logo gets a default image name instead.
                if (fmLogo.equalsIgnoreCase("")) {
                    fmLogo="ic_default.png";
                }

                Shoutcast shoutcast = new Shoutcast();
                shoutcast.setFm_name(fmName);
                shoutcast.setIcon_name(fmLogo);
                shoutcast.setStreaming_url(fmStreamingUrl);
                shoutcast.setLanguage(context.getString(R.string.language));

                bookmarkedFmList.add(shoutcast);

            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return bookmarkedFmList;
    }


    public void getAllFavoriteFms() {

        if (db==null) {
            db = getWritableDatabase();
        }
        else if (!db.isOpen()) {
            db = getWritableDatabase();
        }
        String selectQuery = "SELECT * FROM " + table_fm_favorite;
        Cursor cursor = db.rawQuery(selectQuery, null);

        // The in-memory favourites are cleared first, so an empty table leaves none of them.
        MusicLibrary.clearFavourite();
        if (cursor.moveToFirst()) {
            do {
                String fmName = cursor.getString(1);
                String fmLogo = cursor.getString(2);
                String fmStreamingUrl = cursor.getString(3);

                // The media id comes from the name's hash, so the same station name always maps to
                // the same id across loads.
                String id = String.valueOf(fmName.hashCode());

                // last path segment of the logo names the drawable resource
                String[] array = fmLogo.split("\\/");

                MusicLibrary.addFavouriteMediaItems(
                        id,
                        new MediaMetadataCompat.Builder()
                                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, id)
                                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, context.getString(R.string.language))
                                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, context.getString(R.string.language))
                                .putString(MediaMetadataCompat.METADATA_KEY_GENRE, context.getString(R.string.language))
                                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, fmLogo)
                                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, fmLogo)
                                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, fmName)
                                .build(),
                        context.getResources().getIdentifier(array[array.length - 1], "drawable", context.getPackageName()),
                        fmStreamingUrl
                );

            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
    }


    /**
     * Counts rows by fetching all of them and reading the cursor size.
     */
    public int getFavoriteFmCount() {

        if (db==null) {
            db = getWritableDatabase();
        }
        else if (!db.isOpen()) {
            db = getWritableDatabase();
        }
        String countQUERY = "SELECT * FROM " + table_fm_favorite;
        Cursor c = db.rawQuery(countQUERY, null);
        int count = c.getCount();
        c.close();
        db.close();
        return count;
    }


    /**
     * Removes every row with this exact name, including duplicates left by repeated adds.
     */
    public void deleteFavorite(String fmName) {

        if (db==null) {
            db = getWritableDatabase();
        }
        else if (!db.isOpen()) {
            db = getWritableDatabase();
        }
        db.delete(table_fm_favorite, fm_NAME + " = ? ", new String[]{fmName});
        db.close();
    }


    /**
     * Rewrites the stream URL and logo of all rows matching the name; no row changes if the name
     * is absent.
     */
    public void updateStreamingUrl(String fmName, String streamingUrl,String logoUrl) {

        if (db==null) {
            db = getWritableDatabase();
        }
        else if (!db.isOpen()) {
            db = getWritableDatabase();
        }
        ContentValues values = new ContentValues();
        values.put("fm_streamingUrl", streamingUrl);
        values.put("fm_logo", logoUrl);
        db.update(table_fm_favorite, values, fm_NAME + " = ?", new String[]{fmName});
    }


    /**
     * Returns the stored flag of the first row with this name as text, or null when no such row
     * exists.
     */
    public String checkWhetherFavoriteAdded(String fmName) {

        String isAddedToFavorite = null;

        if (db==null) {
            db = getWritableDatabase();
        }
        else if (!db.isOpen()) {
            db = getWritableDatabase();
        }

        String query = "SELECT " + " * FROM " + table_fm_favorite + " WHERE " + fm_NAME + " = ?";
        Cursor cursor = db.rawQuery(query, new String[]{fmName});

        if (cursor.moveToFirst()) {
            isAddedToFavorite = cursor.getString(4);
        }
        cursor.close();
        return isAddedToFavorite;
    }

    /**
     * Gives the same total row count as getFavoriteFmCount, but only reads the flag column.
     */
    public int getFavouriteCount(){
        if (db==null){
            db = getWritableDatabase();
        }else if (!db.isOpen()){
            db = getWritableDatabase();
        }

        Cursor cursor = db.query(
                table_fm_favorite,
                new String[] {"fm_isAddedToFavorite"},
                null,
                null,
                null,
                null,
                null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Deleting with no WHERE clause empties the whole table but keeps its schema.
     */
    public void deleteAllFavorite() {

        if (db==null) {
            db = getWritableDatabase();
        }
        else if (!db.isOpen()) {
            db = getWritableDatabase();
        }
        db.delete(table_fm_favorite, null, null);
        db.close();
    }

}
