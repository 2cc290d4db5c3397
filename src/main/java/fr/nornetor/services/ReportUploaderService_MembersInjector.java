/*
 * Dagger members injector that fills ReportUploaderService's injected fields from three providers
 * given at construction. injectMembers sets the bus through the base class injector first, then
 * the report client and then the repository, calling get() on each provider once per injection.
 * Whether that yields a shared or a new object depends on each provider's binding.
 */
package fr.nornetor.services;

import dagger.MembersInjector;

import fr.nornetor.core.reports.repositories.ReportRepository;
import fr.nornetor.core.reports.webservices.ReportClient;
import fr.nornetor.injects.base.BaseIntentService_MembersInjector;
import fr.nornetor.injects.bus.AppBus;

import javax.inject.Provider;

public final class ReportUploaderService_MembersInjector implements MembersInjector<ReportUploaderService> {
  private final Provider<AppBus> busProvider;
  private final Provider<ReportClient> reportClientProvider;
  private final Provider<ReportRepository> reportRepositoryProvider;

  public ReportUploaderService_MembersInjector(Provider<AppBus> busProvider,
      Provider<ReportClient> reportClientProvider,
      Provider<ReportRepository> reportRepositoryProvider) {
    this.busProvider = busProvider;
    this.reportClientProvider = reportClientProvider;
    this.reportRepositoryProvider = reportRepositoryProvider;
  }

  @Override
  public void injectMembers(ReportUploaderService instance) {
    BaseIntentService_MembersInjector.injectBus(instance, busProvider.get());
    injectReportClient(instance, reportClientProvider.get());
    injectReportRepository(instance, reportRepositoryProvider.get());
  }

  /**
   * The static setters assign the protected fields directly, which works because the injector sits
   * in the same package; each can also be called alone to set one field.
   */
  public static void injectReportClient(ReportUploaderService instance, ReportClient reportClient) {
    instance.reportClient = reportClient;
  }

  public static void injectReportRepository(ReportUploaderService instance,
      ReportRepository reportRepository) {
    instance.reportRepository = reportRepository;
  }
}
