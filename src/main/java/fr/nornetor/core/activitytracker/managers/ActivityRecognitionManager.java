package fr.nornetor.core.activitytracker.managers;

public interface ActivityRecognitionManager {


    /**
     * Start the ActivityRecognition process (detection for the moment) according to the preferences :
     *  - start if enabled
     *  - do nothing otherwise
     */
    void start();

    /**
     * Check if ActivityRecognition is running
     * @return true if running
     */
    boolean isRunning();

    /**
     * Whether start() may begin detection; when this is false, start() only logs and returns.
     */
    boolean isEnabled();

    /**
     * Stop the ActivityRecognition process (detection for the moment)
     */
    void stop();


    /**
     * Restart the ActivityRecognition process (detection for the moment)
     */
    void restart();

    /**
     * Schedules the live tracker to stop after a delay, and doNotStopLiveStats() cancels any stop
     * still pending.
     */
    void delayStopLiveStats();
    void doNotStopLiveStats();

}
