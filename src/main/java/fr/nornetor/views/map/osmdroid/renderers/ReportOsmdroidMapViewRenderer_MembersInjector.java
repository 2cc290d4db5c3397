/*
 * Fills the renderer's three injected fields from their Providers: the report type repository, the
 * report client and the report manager. injectMembers takes one instance from each provider on
 * every call, in that order, and passes it to the matching static helper, which writes the field.
 * The helpers can also be used alone to set a single dependency.
 */
package fr.nornetor.views.map.osmdroid.renderers;

import dagger.MembersInjector;

import fr.nornetor.core.reports.managers.ReportManager;
import fr.nornetor.core.reports.repositories.ReportTypeRepository;
import fr.nornetor.core.reports.webservices.ReportClient;

import javax.inject.Provider;

public final class ReportOsmdroidMapViewRenderer_MembersInjector implements MembersInjector<ReportOsmdroidMapViewRenderer> {
  private final Provider<ReportTypeRepository> reportTypeRepositoryProvider;

  private final Provider<ReportClient> reportClientProvider;

  private final Provider<ReportManager> reportManagerProvider;

  public ReportOsmdroidMapViewRenderer_MembersInjector(
      Provider<ReportTypeRepository> reportTypeRepositoryProvider,
      Provider<ReportClient> reportClientProvider, Provider<ReportManager> reportManagerProvider) {
    this.reportTypeRepositoryProvider = reportTypeRepositoryProvider;
    this.reportClientProvider = reportClientProvider;
    this.reportManagerProvider = reportManagerProvider;
  }

  @Override
  public void injectMembers(ReportOsmdroidMapViewRenderer instance) {
    // Each provider's get runs on every injection, so the provider's scope decides whether
    // renderers share these instances.
    injectReportTypeRepository(instance, reportTypeRepositoryProvider.get());
    injectReportClient(instance, reportClientProvider.get());
    injectReportManager(instance, reportManagerProvider.get());
  }

  public static void injectReportTypeRepository(ReportOsmdroidMapViewRenderer instance,
      ReportTypeRepository reportTypeRepository) {
    instance.reportTypeRepository = reportTypeRepository;
  }

  public static void injectReportClient(ReportOsmdroidMapViewRenderer instance,
      ReportClient reportClient) {
    instance.reportClient = reportClient;
  }

  public static void injectReportManager(ReportOsmdroidMapViewRenderer instance,
      ReportManager reportManager) {
    instance.reportManager = reportManager;
  }
}
