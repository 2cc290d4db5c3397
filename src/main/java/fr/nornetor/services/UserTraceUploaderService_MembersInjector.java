/*
 * Dagger members injector for UserTraceUploaderService that holds four providers given at
 * construction. injectMembers first sets the bus through the base class injector, then the trace
 * client, the account manager and the trace repository, calling get() on each provider once per
 * injection. The static inject methods assign the protected fields directly, which works because
 * the injector sits in the same package. Each of them can also be called on its own to set just
 * one field.
 */
package fr.nornetor.services;

import dagger.MembersInjector;

import fr.nornetor.core.account.AccountManager;
import fr.nornetor.core.usertraces.repositories.UserTraceRepository;
import fr.nornetor.core.usertraces.webservices.UserTraceClient;
import fr.nornetor.injects.base.BaseIntentService_MembersInjector;
import fr.nornetor.injects.bus.AppBus;

import javax.inject.Provider;

public final class UserTraceUploaderService_MembersInjector implements MembersInjector<UserTraceUploaderService> {
  private final Provider<AppBus> busProvider;
  private final Provider<UserTraceClient> userTraceClientProvider;
  private final Provider<AccountManager> accountManagerProvider;
  private final Provider<UserTraceRepository> userTraceRepositoryProvider;

  public UserTraceUploaderService_MembersInjector(Provider<AppBus> busProvider,
      Provider<UserTraceClient> userTraceClientProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<UserTraceRepository> userTraceRepositoryProvider) {
    this.busProvider = busProvider;
    this.userTraceClientProvider = userTraceClientProvider;
    this.accountManagerProvider = accountManagerProvider;
    this.userTraceRepositoryProvider = userTraceRepositoryProvider;
  }

  @Override
  public void injectMembers(UserTraceUploaderService instance) {
    BaseIntentService_MembersInjector.injectBus(instance, busProvider.get());
    injectUserTraceClient(instance, userTraceClientProvider.get());
    injectAccountManager(instance, accountManagerProvider.get());
    injectUserTraceRepository(instance, userTraceRepositoryProvider.get());
  }

  public static void injectUserTraceClient(UserTraceUploaderService instance,
      UserTraceClient userTraceClient) {
    instance.userTraceClient = userTraceClient;
  }

  public static void injectAccountManager(UserTraceUploaderService instance,
      AccountManager accountManager) {
    instance.accountManager = accountManager;
  }

  public static void injectUserTraceRepository(UserTraceUploaderService instance,
      UserTraceRepository userTraceRepository) {
    instance.userTraceRepository = userTraceRepository;
  }
}
