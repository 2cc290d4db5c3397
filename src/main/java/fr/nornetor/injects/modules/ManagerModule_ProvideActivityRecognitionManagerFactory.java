/*
 * Adapts ManagerModule.provideActivityRecognitionManager to Dagger's Factory interface by holding
 * the module and a Provider of LiveTrackerManager. Each get() pulls a LiveTrackerManager from that
 * provider and passes it to the module method.
 */
package fr.nornetor.injects.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import fr.nornetor.core.activitytracker.managers.ActivityRecognitionManager;
import fr.nornetor.core.activitytracker.managers.LiveTrackerManager;

import javax.inject.Provider;

public final class ManagerModule_ProvideActivityRecognitionManagerFactory implements Factory<ActivityRecognitionManager> {
  private final ManagerModule module;
  private final Provider<LiveTrackerManager> liveTrackerManagerProvider;

  public ManagerModule_ProvideActivityRecognitionManagerFactory(ManagerModule module, Provider<LiveTrackerManager> liveTrackerManagerProvider) {
    this.module = module;
    this.liveTrackerManagerProvider = liveTrackerManagerProvider;
  }

  /**
   * The dependency is fetched at each call, not at construction; a null result makes checkNotNull
   * throw with the given message, and nothing is cached here, so each call builds again.
   */
  @Override public ActivityRecognitionManager get() {
    return Preconditions.checkNotNull(module.provideActivityRecognitionManager(liveTrackerManagerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static shortcut that only calls the constructor with the same two arguments.
   */
  public static Factory<ActivityRecognitionManager> create(ManagerModule module, Provider<LiveTrackerManager> liveTrackerManagerProvider) {
    return new ManagerModule_ProvideActivityRecognitionManagerFactory(module, liveTrackerManagerProvider);
  }
}
