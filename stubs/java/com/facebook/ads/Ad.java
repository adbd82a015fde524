/*
 * Stand-in for the Facebook Audience Network SDK's Ad (com.facebook.ads), built with the app
 * because the SDK is no package that can be had here. It serves no ads.
 */
package com.facebook.ads;

public interface Ad {
}
