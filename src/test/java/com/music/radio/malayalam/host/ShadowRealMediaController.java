/*
 * Stands in for nothing: it replaces Robolectric's MediaController shadow, which only records, so
 * that Android's own MediaController talks to the sessions of ShadowSessionManager.
 */
package com.music.radio.malayalam.host;

import android.media.session.MediaController;

import org.robolectric.annotation.Implements;

@Implements(MediaController.class)
public class ShadowRealMediaController {
}
