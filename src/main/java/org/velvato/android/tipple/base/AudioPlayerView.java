/*
 * play makes a title and text current, writes them into the shared text view when the mode has
 * text, then calls speak. speak queues the title and then the text on the engine that
 * setTextToSpeech handed in. The mode is read from the static TippleActivity.textAudioMode on
 * every call, so a changed preference counts from the next play, speak or refreshView without
 * rebuilding the bar.
 */
package org.velvato.android.tipple.base;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The bar below the map that gives the current sight's text: shown in the text view and/or spoken,
 * by TippleActivity.textAudioMode. Play speaks it again; Stop stops the speech and hides the text.
 */
public class AudioPlayerView extends LinearLayout
{
    /** The view over the map onto which the sight's text is put */
    protected TextView text_view_;
    /**
     * Kept as a field so refreshView can hide it; the Stop button is local because nothing changes
     * it later.
     */
    protected Button play_button_;
    /** Handed in by the TipLocationManager; null until then */
    protected TextToSpeech tts_ = null;
    protected String title_ = null;
    protected String text_ = null;

    public AudioPlayerView(Context context, TextView text_view)
    {
        super(context);
        text_view_ = text_view;

        play_button_ = new Button(context);
        play_button_.setText("Play");
        // Play repeats the last played place; before any play title_ is null and nothing is
        // spoken.
        play_button_.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                speak();
            }
        });
        addView(play_button_);

        Button stop_button = new Button(context);
        stop_button.setText("Stop");
        stop_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Before setTextToSpeech has been called there is no engine, so Stop then only
                // hides the text.
                if (tts_ != null) {
                    tts_.stop();
                }
                // INVISIBLE keeps the text view's space in the layout, unlike the GONE used for
                // the Play button.
                text_view_.setVisibility(View.INVISIBLE);
            }
        });
        addView(stop_button);
    }

    public void setTextToSpeech(TextToSpeech tts)
    {
        tts_ = tts;
    }

    protected boolean hasText()
    {
        // Text shows in every mode but AUDIO_ONLY; in AUDIO_PLUS_TEXT both hasText and hasAudio
        // are true.
        return TippleActivity.textAudioMode != TippleActivity.TextAudioModeEnum.AUDIO_ONLY;
    }

    protected boolean hasAudio()
    {
        return TippleActivity.textAudioMode != TippleActivity.TextAudioModeEnum.TEXT_ONLY;
    }

    /** Speaks the current title and text, if there are any and the mode has audio */
    protected void speak()
    {
        if (tts_ != null && title_ != null && hasAudio()) {
            // QUEUE_FLUSH drops whatever is still being spoken, so a new place cuts off the last
            // one; QUEUE_ADD then puts the text after the title instead of replacing it.
            tts_.speak(title_, TextToSpeech.QUEUE_FLUSH, null);
            tts_.speak(text_, TextToSpeech.QUEUE_ADD, null);
        }
    }

    /** Makes the title and text current, then shows and/or speaks them by the mode */
    public void play(String title, String text)
    {
        title_ = title;
        text_ = text;
        if (hasText()) {
            // Title on the first line and the text below it.
            text_view_.setText(title + "\n" + text);
            text_view_.setVisibility(View.VISIBLE);
        }
        speak();
    }

    /** Shows what the mode offers: Play only with audio, the text view not in AUDIO_ONLY */
    public void refreshView()
    {
        play_button_.setVisibility(hasAudio() ? View.VISIBLE : View.GONE);
        if (!hasText()) {
            // refreshView only ever hides the text view; play is what shows it again when the next
            // text arrives.
            text_view_.setVisibility(View.INVISIBLE);
        }
    }
}
