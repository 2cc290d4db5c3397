package fr.nornetor.core.speeches;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import fr.nornetor.core.utils.Logs;

import java.util.Locale;

/**
 * Speecher on Android's TextToSpeech, in the device's language. The engine starts with the first
 * request; a text asked for before it is ready is spoken once it is.
 */
public class AndroidNativeSpeecher implements Speecher, TextToSpeech.OnInitListener {

    // --- FIELDS ----------------------------------------------------------------------------------------------------------------------------------------------------- //

    private final Context context;
    private TextToSpeech textToSpeech;
    private boolean ready = false;
    private String pendingText;

    // --- CONSTRUCTORS ----------------------------------------------------------------------------------------------------------------------------------------------- //

    public AndroidNativeSpeecher(Context context) {
        this.context = context.getApplicationContext();
    }

    // --- SPEECH ----------------------------------------------------------------------------------------------------------------------------------------------------- //

    @Override
    public boolean isAvailable() {
        return ready;
    }

    @Override
    public void speak(String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        if (ready) {
            textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, text);
        } else {
            pendingText = text;
            if (textToSpeech == null) {
                textToSpeech = new TextToSpeech(context, this);
            }
        }
    }

    @Override
    public void stop() {
        pendingText = null;
        if (ready) {
            textToSpeech.stop();
        }
    }

    @Override
    public void onInit(int status) {
        if (status != TextToSpeech.SUCCESS) {
            Logs.warn(this, "TextToSpeech not available: " + status);
            textToSpeech = null;
            return;
        }
        int language = textToSpeech.setLanguage(Locale.getDefault());
        if (language == TextToSpeech.LANG_MISSING_DATA || language == TextToSpeech.LANG_NOT_SUPPORTED) {
            Logs.warn(this, "TextToSpeech language not supported: " + Locale.getDefault());
        }
        ready = true;
        if (pendingText != null) {
            String text = pendingText;
            pendingText = null;
            speak(text);
        }
    }
}
