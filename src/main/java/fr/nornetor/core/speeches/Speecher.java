package fr.nornetor.core.speeches;

/**
 * Speaks texts aloud (the navigation's voice guide).
 */
public interface Speecher {

    /** @return true once the speech engine is ready to speak */
    boolean isAvailable();

    /** Speaks the text, cutting what was being said (nothing while not available) */
    void speak(String text);

    /** Stops speaking */
    void stop();
}
