/*
 * The app's start. In the real app this is the Flutter engine's activity; here its onCreate makes
 * the messenger that the Dart side talks through and registers ApkUpdateHandler on it.
 */
package com.avrison.cahierinstituteur.cahier_instituteur;

import android.app.Activity;
import android.os.Bundle;

import unnamed.ApkUpdateHandler;
import unnamed.ChannelMessenger;

public class MainActivity extends Activity {
    /** Where the Dart side reaches the channels. */
    public ChannelMessenger messenger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messenger = new ChannelMessenger();
        new ApkUpdateHandler(this, messenger);
    }
}
