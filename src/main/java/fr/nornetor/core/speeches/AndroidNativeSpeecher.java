/*
 * Wraps Android's TextToSpeech engine behind Speecher. The constructor starts the engine and
 * registers this object as its init listener. onInit then sets the ready flag that gates speak,
 * stop and isAvailable. Until the engine reports success, speak and stop do nothing. After a
 * failed init the speecher stays unavailable, since nothing here retries.
 */
package fr.nornetor.core.speeches;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import fr.nornetor.core.utils.Logs;

import java.util.Locale;

/**
 * Speecher on Android's TextToSpeech, in the device's language. The engine starts when this is
 * built; it is available once the engine is ready.
 */
public class AndroidNativeSpeecher implements Speecher, TextToSpeech.OnInitListener {

    // --- FIELDS ----------------------------------------------------------------------------------------------------------------------------------------------------- //

    private TextToSpeech textToSpeech;
    /**
     * Set only by onInit after a successful init and never reset to false here.
     */
    private boolean ready = false;

    // --- CONSTRUCTORS ----------------------------------------------------------------------------------------------------------------------------------------------- //

    public AndroidNativeSpeecher(Context context) {
        // The engine is built with the application context, and it calls onInit asynchronously
        // once it is bound.
        textToSpeech = new TextToSpeech(context.getApplicationContext(), this);
    }

    // --- SPEECH ----------------------------------------------------------------------------------------------------------------------------------------------------- //

    @Override
    public boolean isAvailable() {
        return ready;
    }

    @Override
    public void speak(String text) {
        if (ready && text != null && !text.isEmpty()) {
            // QUEUE_FLUSH drops whatever is queued or being spoken. The text itself doubles as the
            // utterance id, with no params bundle.
            textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, text);
        }
    }

    @Override
    public void stop() {
        if (ready) {
            textToSpeech.stop();
        }
    }

    @Override
    public void onInit(int status) {
        // Any status but SUCCESS returns before ready is set, so isAvailable stays false.
        if (status != TextToSpeech.SUCCESS) {
            Logs.warn(this, "TextToSpeech not available: " + status);
            return;
        }
        int languageStatus = textToSpeech.setLanguage(Locale.getDefault());
        // A missing or unsupported default-locale language is only logged; the engine is still
        // marked ready below.
        if (languageStatus == TextToSpeech.LANG_MISSING_DATA || languageStatus == TextToSpeech.LANG_NOT_SUPPORTED) {
            Logs.warn(this, "TextToSpeech language not supported: " + Locale.getDefault());
        }
        ready = true;
    }
}
