/*
 * Reads the screen's launch extras into the base activity's fields, binds its views and click
 * handlers once the layout is set, and offers a builder for starting this screen. onCreate swaps
 * in this activity's own view-change notifier and registers the activity with it. It then copies
 * the extras and runs the base onCreate before setting the layout. Every setContentView override
 * fires onViewChanged, which looks up the views, wires the play and done buttons, and only then
 * runs the base class's setup steps. setIntent copies the extras again, so a replacing intent
 * updates the same fields.
 */
package net.obrarix.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import io.github.valvoto.animatedicons.PlayPauseButton;

import org.androidannotations.api.SdkVersionHelper;

public final class AudikoEditActivity_ extends AudikoEditActivity implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {


    /**
     * Owned by this instance; every setContentView override notifies it so that onViewChanged runs
     * after each layout change.
     */
    private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier_ = new org.androidannotations.api.view.OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is kept so it can be put back once the base onCreate has run, so
        // only this activity's listener is registered during its setup.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener((org.androidannotations.api.view.OnViewChangedListener) this);
        // The extras are copied before super.onCreate so the base class already sees filePath,
        // artistName and the other fields while it runs.
        updateDisplay();
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the old notifier is restored; the override below still notifies
        // onViewChangedNotifier_, so onViewChanged runs here.
        setContentView(net.obrarix.R.layout.activity_audiko_edit);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    public static IntentBuilder intent(Context context) {
        return new IntentBuilder(context);
    }

    /**
     * Below SDK 5 the back key is turned into onBackPressed by hand, but only on the first press,
     * so a held key (repeat count above 0) fires once. The event is passed to super in every case.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (SdkVersionHelper.getSdkInt() < 5) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (event.getRepeatCount() == 0) {
                        onBackPressed();
                    }
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public static final class IntentBuilder
            extends org.androidannotations.api.builder.ActivityIntentBuilder<IntentBuilder> {

        private Fragment fragment_;

        public IntentBuilder(Context context) {
            super(context, AudikoEditActivity_.class);
        }

        /**
         * A set fragment starts the activity itself so that it gets the result. Otherwise an
         * Activity context starts it with lastOptions. Any other context falls back to
         * startActivity, which gives no result callback.
         */
        @Override
        public void startForResult(int requestCode) {
            if (fragment_ != null) {
                fragment_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
        }

        /**
         * Each setter stores one extra under the same key that updateDisplay reads. For example,
         * setSongId(42) later becomes contentId = 42.
         */
        public IntentBuilder setFileName(String fileName) {
            return super.extra("fileName", fileName);
        }

        public IntentBuilder setArtist(String artist) {
            return super.extra("artist", artist);
        }

        public IntentBuilder setSongId(long songId) {
            return super.extra("songId", songId);
        }

        public IntentBuilder setTitle(String title) {
            return super.extra("title", title);
        }

        public IntentBuilder setArtwork(String artwork) {
            return super.extra("artwork", artwork);
        }

    }

    /**
     * All lookups may return null if the layout lacks an id, so the click listeners are attached
     * only when their view exists. The four setup calls run after the fields are bound, and
     * loadFile runs before setupToolbar and setupWaveform.
     */
    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.findViewById(net.obrarix.R.id.toolbar));
        fadeInSwitch = ((SwitchCompat) hasViews.findViewById(net.obrarix.R.id.fade_in_switch));
        fadeOutSwitch = ((SwitchCompat) hasViews.findViewById(net.obrarix.R.id.fade_out_switch));
        playPauseButton = ((PlayPauseButton) hasViews.findViewById(net.obrarix.R.id.play));
        waveform = ((WaveformView) hasViews.findViewById(net.obrarix.R.id.waveform));
        startMarker = ((MarkerView) hasViews.findViewById(net.obrarix.R.id.startmarker));
        endMarker = ((MarkerView) hasViews.findViewById(net.obrarix.R.id.endmarker));
        if (playPauseButton != null) {
            playPauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AudikoEditActivity_.this.togglePlayback();
                }
            });
        }
        {
            View view = hasViews.findViewById(net.obrarix.R.id.done);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AudikoEditActivity_.this.saveRingtone();
                    }
                });
            }
        }
        applyToolbarColor();
        loadFile();
        setupToolbar();
        setupWaveform();
    }

    /**
     * A field is changed only when its key is present, so missing keys keep their earlier values.
     * The "artwork" extra is stored in the field artist. The "album" key has no matching setter in
     * IntentBuilder.
     */
    private void updateDisplay() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("fileName")) {
                filePath = extras.getString("fileName");
            }
            if (extras.containsKey("artist")) {
                artistName = extras.getString("artist");
            }
            if (extras.containsKey("songId")) {
                contentId = extras.getLong("songId");
            }
            if (extras.containsKey("title")) {
                songTitle = extras.getString("title");
            }
            if (extras.containsKey("artwork")) {
                artist = extras.getString("artwork");
            }
            if (extras.containsKey("album")) {
                album = extras.getString("album");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        updateDisplay();
    }

}
