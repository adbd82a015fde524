package com.music.radio.malayalam.interfaces;

import com.music.radio.malayalam.pojo.Shoutcast;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * The station catalogue: one JSON list of stations, relative to Constants.catalogueBaseUrl.
 */
public interface RequestInterface {

    @GET("v0/b/radio-malayalam.appspot.com/o/malayalam_stations.json?alt=media")
    Call<ArrayList<Shoutcast>> getJson();
}
