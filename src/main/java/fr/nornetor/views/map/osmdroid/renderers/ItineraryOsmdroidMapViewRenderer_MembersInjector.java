/*
 * Sets the renderer's bikeStationRepository field from a Provider. injectMembers fetches an
 * instance from the provider and writes it through the static injectBikeStationRepository helper.
 * That helper can also be called on its own with a ready repository.
 */
package fr.nornetor.views.map.osmdroid.renderers;

import dagger.MembersInjector;

import fr.nornetor.core.bikestations.repositories.BikeStationRepository;

import javax.inject.Provider;

public final class ItineraryOsmdroidMapViewRenderer_MembersInjector implements MembersInjector<ItineraryOsmdroidMapViewRenderer> {
  private final Provider<BikeStationRepository> bikeStationRepositoryProvider;

  public ItineraryOsmdroidMapViewRenderer_MembersInjector(
      Provider<BikeStationRepository> bikeStationRepositoryProvider) {
    this.bikeStationRepositoryProvider = bikeStationRepositoryProvider;
  }

  @Override
  public void injectMembers(ItineraryOsmdroidMapViewRenderer instance) {
    // get is called on every injection, so the provider's scope decides whether renderers share
    // one repository.
    injectBikeStationRepository(instance, bikeStationRepositoryProvider.get());
  }

  public static void injectBikeStationRepository(ItineraryOsmdroidMapViewRenderer instance,
      BikeStationRepository bikeStationRepository) {
    instance.bikeStationRepository = bikeStationRepository;
  }
}
