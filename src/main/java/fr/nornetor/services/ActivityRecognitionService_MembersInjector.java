/*
 * Fills the injected fields of an activity recognition service from four providers. injectMembers
 * first sets the bus through the base intent service's injector, then sets the navigation manager,
 * the live tracker manager and the activity recognition manager. Each provider's get is called
 * once per injectMembers call. The static setters let one field be assigned on its own, and they
 * can write the protected fields directly because they share the service's package.
 */
package fr.nornetor.services;

import dagger.MembersInjector;

import fr.nornetor.core.activitytracker.managers.ActivityRecognitionManager;
import fr.nornetor.core.activitytracker.managers.LiveTrackerManager;
import fr.nornetor.core.navigation.NavigationManager;
import fr.nornetor.injects.base.BaseIntentService_MembersInjector;
import fr.nornetor.injects.bus.AppBus;

import javax.inject.Provider;

public final class ActivityRecognitionService_MembersInjector implements MembersInjector<ActivityRecognitionService> {
  /**
   * There is one provider per injected field; the bus provider feeds the field declared on the
   * base intent service.
   */
  private final Provider<AppBus> busProvider;
  private final Provider<NavigationManager> navigationManagerProvider;
  private final Provider<LiveTrackerManager> liveTrackerManagerProvider;
  private final Provider<ActivityRecognitionManager> activityRecognitionManagerProvider;

  public ActivityRecognitionService_MembersInjector(
      Provider<AppBus> busProvider,
      Provider<NavigationManager> navigationManagerProvider,
      Provider<LiveTrackerManager> liveTrackerManagerProvider,
      Provider<ActivityRecognitionManager> activityRecognitionManagerProvider) {
    this.busProvider = busProvider;
    this.navigationManagerProvider = navigationManagerProvider;
    this.liveTrackerManagerProvider = liveTrackerManagerProvider;
    this.activityRecognitionManagerProvider = activityRecognitionManagerProvider;
  }

  @Override
  public void injectMembers(ActivityRecognitionService instance) {
    // The base class's bus is set before this class's own fields, in the same order the providers
    // were passed in.
    BaseIntentService_MembersInjector.injectBus(instance, busProvider.get());
    injectNavigationManager(instance, navigationManagerProvider.get());
    injectLiveTrackerManager(instance, liveTrackerManagerProvider.get());
    injectActivityRecognitionManager(instance, activityRecognitionManagerProvider.get());
  }

  public static void injectNavigationManager(ActivityRecognitionService instance, NavigationManager navigationManager) {
    instance.navigationManager = navigationManager;
  }

  public static void injectLiveTrackerManager(ActivityRecognitionService instance, LiveTrackerManager liveTrackerManager) {
    instance.liveTrackerManager = liveTrackerManager;
  }

  /**
   * Plain assignment: whatever value is passed, null included, replaces the field.
   */
  public static void injectActivityRecognitionManager(ActivityRecognitionService instance, ActivityRecognitionManager activityRecognitionManager) {
    instance.activityRecognitionManager = activityRecognitionManager;
  }
}
