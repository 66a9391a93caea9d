package com.renrorel.drive.modules.messaging;

import android.app.Application;

import com.norlebex.drive.modules.account.AccountModel;
import com.norlebex.drive.modules.assignment.AssignmentModel;
import com.norlebex.drive.modules.messaging.MessagingModel;
import com.renrorel.drive.modules.cards.CardModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds the messaging model from its four dependency providers on each get().
 */
public final class MessagingModule_ProvidesMessagingModelFactory implements Factory<MessagingModel> {
  private final MessagingModule module;

  private final Provider<Application> contextProvider;

  private final Provider<CardModel> cardModelProvider;

  private final Provider<AccountModel> accountModelProvider;

  private final Provider<AssignmentModel> assignmentModelProvider;

  public MessagingModule_ProvidesMessagingModelFactory(
      MessagingModule module,
      Provider<Application> contextProvider,
      Provider<CardModel> cardModelProvider,
      Provider<AccountModel> accountModelProvider,
      Provider<AssignmentModel> assignmentModelProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.cardModelProvider = cardModelProvider;
    this.accountModelProvider = accountModelProvider;
    this.assignmentModelProvider = assignmentModelProvider;
  }

  @Override
  public MessagingModel get() {
    return Preconditions.checkNotNull(
        module.providesMessagingModel(
            contextProvider.get(), cardModelProvider.get(), accountModelProvider.get(), assignmentModelProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<MessagingModel> create(
      MessagingModule module,
      Provider<Application> contextProvider,
      Provider<CardModel> cardModelProvider,
      Provider<AccountModel> accountModelProvider,
      Provider<AssignmentModel> assignmentModelProvider) {
    return new MessagingModule_ProvidesMessagingModelFactory(
        module, contextProvider, cardModelProvider, accountModelProvider, assignmentModelProvider);
  }

  /** Proxies {@link MessagingModule#providesMessagingModel(Application, CardModel, AccountModel, AssignmentModel)}. */
  public static MessagingModel proxyProvidesMessagingModel(
      MessagingModule instance,
      Application context,
      CardModel cardModel,
      AccountModel accountModel,
      AssignmentModel assignmentModel) {
    return instance.providesMessagingModel(context, cardModel, accountModel, assignmentModel);
  }
}
