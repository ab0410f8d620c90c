/*
 * Lists the ringtones from AppUtils.loadRingtones as radio buttons, plays a short preview of each
 * one the user checks, and reports the chosen entry through OnSoundSelectedListener on OK. Radio
 * button ids equal list indices, so selectedIndex doubles as the index into sounds. One
 * MediaPlayer field holds the current preview; it is released before each new preview, after a
 * delay, and when the dialog is dismissed. The first ringtone is checked before the change
 * listener is attached, so opening the dialog plays nothing.
 */
package com.lannera.center.seven.minute.workout.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lannera.center.seven.minute.workout.R;
import com.lannera.center.seven.minute.workout.billing.AppUtils;
import com.lannera.center.seven.minute.workout.model.ImageEntry;

import java.util.ArrayList;

public class SoundDialog extends Dialog {

    private ArrayList<ImageEntry> sounds;
    private OnSoundSelectedListener listener;
    /**
     * Starts at 0, so OK without any pick returns the first ringtone; with an empty ringtone list
     * that lookup throws IndexOutOfBoundsException.
     */
    private int selectedIndex = 0;
    private MediaPlayer player;

    public SoundDialog(Context context, OnSoundSelectedListener l) {
        super(context);
        this.listener = l;
        buildView();
    }

    private void buildView() {
        player = new MediaPlayer();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        sounds = AppUtils.loadRingtones(getContext());
        View v = getLayoutInflater().inflate(R.layout.choose_sound_popup_layout, null);
        final RadioGroup radioGroup = (RadioGroup) v.findViewById(R.id.radio_group);
        int i = 0;
        for (ImageEntry sound : sounds) {
            RadioButton radioButton = (RadioButton) LayoutInflater.from(getContext()).inflate(R.layout.radio_button_layout, null);
            // As in the language dialog, ids run from 0 in list order and map straight back to
            // sounds.
            radioButton.setId(i);
            // For ringtones, imageName holds the label shown here and imagePath the sound URI that
            // the listener parses.
            radioButton.setText(sound.imageName);
            try {
                radioButton.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
            } catch (Exception e) {
            }
            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,
                    getContext().getResources().getDimensionPixelSize(R.dimen.radio_button_height));
            layoutParams.leftMargin = getContext().getResources().getDimensionPixelSize(R.dimen.radio_button_margin_left);
            radioButton.setPadding(layoutParams.leftMargin, 0, 0, 0);
            radioGroup.addView(radioButton, layoutParams);
            if (selectedIndex == i) {
                radioButton.setChecked(true);
            }
            i++;
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                // Recorded before any playback, so a preview that fails to load still counts as
                // the pick that OK returns.
                selectedIndex = id;
                RingtoneManager manager = new RingtoneManager(getContext());
                manager.stopPreviousRingtone();
                ImageEntry sound = sounds.get(selectedIndex);
                // The previous player is released before a new one is created for this preview.
                try {
                    if (player != null) {
                        player.release();
                    }
                    player = null;
                } catch (Exception e) {
                }
                try {
                    player = new MediaPlayer();
                    player.setDataSource(getContext(), Uri.parse(sound.imagePath));
                    // STREAM_RING plays the preview at ring volume rather than media volume.
                    player.setAudioStreamType(AudioManager.STREAM_RING);
                    player.setLooping(false);
                    // Prepared synchronously, so start() below can run at once; a failure in
                    // loading, preparing or starting is only logged and the dialog stays open.
                    player.prepare();

                    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // Stop the preview after a few seconds
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (player != null) {
                                            player.release();
                                        }
                                        player = null;
                                    } catch (Exception e) {
                                    }
                                }
                            }, 7000);
                        }
                    });
                    player.start();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        v.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes without calling the listener; the preview player is released by the
                // dismiss override.
                dismiss();
            }
        });
        v.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSoundSelected(sounds.get(selectedIndex));
                }
                dismiss();
            }
        });
        setContentView(v);
    }

    /**
     * Overridden so the preview stops however the dialog closes: OK and Cancel call it directly,
     * and Dialog's cancel, such as on the back key, also ends here. Clearing the field means a
     * delayed release that runs later finds null and does nothing.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        try {
            if (player != null) {
                player.release();
            }
            player = null;
        } catch (Exception e) {
        }
    }

    public interface OnSoundSelectedListener {
        void onSoundSelected(ImageEntry sound);
    }
}
