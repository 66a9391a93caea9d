/*
 * Drives a popup of cards through two subscriptions held in one CompositeDisposable. The first
 * shows the popup model's cards sorted by priority, or hides the popup when the array is empty.
 * The second works out whether popups are allowed from a boolean config value and the current
 * foreground activity. They share the allowPopup flag: while it is false, card emissions are
 * dropped and the popup stays hidden. onPopupDismissed clears the model's cards, and detachView
 * disposes both subscriptions, so attachView must run first.
 */
package com.renrorel.drive.modules.cards.mvp.presenters;

import android.support.annotation.NonNull;

import com.renrorel.drive.android.modules.safety.activities.LockDownActivity;
import com.renrorel.drive.lib.helper.CollectionHelper;
import com.renrorel.drive.modules.cards.Card;
import com.renrorel.drive.modules.cards.PopupCardModel;
import com.renrorel.drive.modules.cards.mvp.views.PopupCardView;
import com.renrorel.drive.modules.config.Config;
import com.renrorel.drive.modules.config.ConfigCompilers;
import com.renrorel.drive.modules.config.ConfigService;
import com.renrorel.drive.modules.system.SchedulerProvider;
import com.renrorel.drive.modules.system.ScreenModel;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.Arrays;
import java.util.Set;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PopupCardPresenter extends MvpBasePresenter<PopupCardView>
{
	private static final Logger log = LoggerFactory.getLogger(PopupCardPresenter.class);
	private static final String CONFIG_KEY_ALLOW_POPUP = "com.renrorel.drive.config.ALLOW_CARD_POPUP";
	/**
	 * Foreground activity class names over which the popup must not appear, matched by exact
	 * string against the current activity name.
	 */
	private static final Set<String> activityHidePopup;

	static
	{
		activityHidePopup = CollectionHelper.createHashSet(new String[] {
			"com.norlebex.drive.dashboard.DashboardActivity",
			"com.norlebex.drive.dashboard.eld.android.ui.EldDashboardActivity",
			"com.renrorel.drive.android.modules.dvir.activities.InspectionActivity",
			"com.norlebex.drive.dashboard.SignInUserActivity",
			"com.renrorel.drive.android.modules.eld.activities.EldSignInActivity",
			"com.norlebex.drive.dashboard.ChangeVehicleActivity",
			"com.norlebex.drive.dashboard.SearchVehicleActivity",
			"com.renrorel.drive.android.modules.system.SignOutUserActivity",
			LockDownActivity.class.getName()});
	}

	/**
	 * Assigned in attachView and disposed as a whole in detachView.
	 */
	private CompositeDisposable subscriptions;
	/**
	 * Written by the config-and-foreground subscription and read by the card filter. It starts
	 * true, so cards pass the filter until the first combined value arrives.
	 */
	private boolean allowPopup = true;

	@NonNull
	private final PopupCardModel popupCardModel;
	@NonNull
	private final ConfigService configService;
	@NonNull
	private final SchedulerProvider scheduler;
	private final ScreenModel screenModel;

	@Inject
	public PopupCardPresenter(@NonNull final PopupCardModel popupCardModel,
							  @NonNull final ConfigService configService,
							  final SchedulerProvider scheduler,
							  final ScreenModel screenModel)
	{
		this.popupCardModel = popupCardModel;
		this.configService = configService;
		this.scheduler = scheduler;
		this.screenModel = screenModel;
	}

	@Override
	public void attachView(final PopupCardView view)
	{
		super.attachView(view);

		// The config side reads the key "value" from configs ordered by context and defaults to
		// true when no config has it. combineLatest emits nothing until both the config stream and
		// the foreground stream have emitted.
		this.subscriptions = new CompositeDisposable(
        		popupCardModel.toObservableCardsChanged()
        			.subscribeOn(scheduler.io())
        			.filter(cards -> allowPopup)
        			.observeOn(scheduler.ui())
        			.subscribe(cards -> {
                        // The non-empty branch sets the data before calling showPopup, so the
                        // popup opens with the current cards; an empty array only hides the popup.
                        if (cards.length > 0)
                        {
                            Arrays.sort(cards, Card.sortByPriority);
                            view.setData(cards);
                            view.showPopup();
                        }
                        else
						{
							view.hidePopup();
						}
        			},
        			e -> log.error("failed to observe cards", e)),

				Observable.combineLatest(

						// Check if Popups are allowed via Config setting
						configService.getConfig(CONFIG_KEY_ALLOW_POPUP)
								.map(list -> ConfigCompilers.booleanConfigCompiler("value", Config.getContextComparator(), true).apply(list)),

						// Check if the current foreground activity class is one that should never popup
						screenModel.observeAppForeground()
								.map(app -> activityHidePopup.contains(app.getCurrentActivityName())),

						// Allow Popups only if config setting is true and foreground is not an excluded activity
						(b, b1) -> b && !b1)
						.distinctUntilChanged()
						.subscribe(
								b -> {
									// Example: the config says true and DashboardActivity is in
									// front, so true && !true gives false and the popup is hidden.
									// distinctUntilChanged means this runs only when the combined
									// value flips.
									allowPopup = b;
									// Card arrays that arrive while the flag is false are dropped
									// by the filter and are not kept for later.
									if (!allowPopup) view.hidePopup();
								},
								e -> log.error("failed to get the config ", e))
		);
	}

	@Override
	public void detachView(final boolean retainInstance)
	{
		// Disposes both subscriptions at once; attachView must have run, or subscriptions is still
		// null.
		subscriptions.dispose();
		super.detachView(retainInstance);
	}

	public void onPopupDismissed()
	{
		// Only clears the model's cards; it does not call hidePopup itself.
		popupCardModel.clearCards();
	}
}
