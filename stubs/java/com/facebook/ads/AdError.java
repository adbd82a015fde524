/*
 * Stand-in for the Facebook Audience Network SDK's AdError (com.facebook.ads), built with the
 * app because the SDK is no package that can be had here. The stand-in only ever reports that no
 * ad filled.
 */
package com.facebook.ads;

public class AdError {
}
