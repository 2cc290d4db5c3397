/*
 * Posts, updates and clears the app's navigation and activity notifications. Each display method
 * builds a NotificationCompat notification and attaches action buttons whose PendingIntents start
 * action services or MainActivity_. It then posts the notification under the shared
 * NOTIFICATION_TAG with a fixed or time-derived id, and the cancel methods clear it by that same
 * tag and id. On Android 8.0 and later, the matching create...ChannelIfNeeded method has to run
 * before posting, because a notification sent to a channel that doesn't exist is not shown.
 * NavigationInstructionBuilder turns a NavigationProgress into the turn-by-turn notification and
 * returns its builder so the next update can reuse it.
 */
package fr.nornetor.core.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;

import fr.nornetor.Prefs;
import fr.nornetor.core.itinerary.Itinerary;
import fr.nornetor.core.itinerary.ItinerarySection;
import fr.nornetor.core.itinerary.utils.ItineraryBikeTypeUtils;
import fr.nornetor.core.itinerary.utils.ItineraryInstructionTypeUtils;
import fr.nornetor.core.itinerary.utils.ItineraryInstructionUtils;
import fr.nornetor.core.navigation.LiveStats;
import fr.nornetor.core.navigation.NavigationProgress;
import fr.nornetor.services.NotificationActionContinueNavigationUsingNextItineraryIntentService;
import fr.nornetor.services.NotificationActionContinueNavigationUsingNextSectionIntentService;
import fr.nornetor.services.NotificationActionStopBikeActivityIntentService;
import fr.nornetor.services.NotificationActionStopNavigationIntentService;
import fr.nornetor.views.MainActivity_;
import fr.geoveloparis.R;

import java.util.Date;
import java.util.List;

public class Notifications {

	/**
	 * Every notify and cancel call in this class passes this tag. A cancel must use the same tag
	 * and id as the post, or the notification stays.
	 */
	public final static String NOTIFICATION_TAG = "nornetor";
	/**
	 * Shared by the guidance instruction and the recalculating notice, so only one of the two is
	 * ever on screen.
	 */
	private final static int NOTIFICATION_ID_NAVIGATION = 2401;
	private final static int NOTIFICATION_ID_CONTINUE_NAVIGATION_USING_NEXT_SECTION = 2511;
	private final static int NOTIFICATION_ID_CONTINUE_NAVIGATION_USING_NEXT_ITINERARY = 2512;
	private final static int NOTIFICATION_ID_ENABLE_ACTIVITY_RECOGNITION = 2602;
	/**
	 * Fixed id for the running activity's stats. Repeated displayCurrentLiveStats calls update one
	 * notification in place instead of stacking new ones.
	 */
	public final static int NOTIFICATION_ID_CURRENT_LIVESTAT = 2701;
	/**
	 * Used only as the starting value of pastLiveStatNotificationId. Real past summaries get
	 * time-derived ids in displayPastLiveStats.
	 */
	private final static int NOTIFICATION_ID_PAST_LIVESTAT = 2702;
	// The id of the last past activity summary shown, the one cancelPastLiveStat clears.
	private static int pastLiveStatNotificationId = NOTIFICATION_ID_PAST_LIVESTAT;


	/**
	 * Posts the "too far, recalculating" notice under the navigation id, replacing whatever
	 * guidance instruction is showing. It has no actions and no sound.
	 */
	public static void displayRecalculating(Context context) {

		try {
			Logs.method(Notifications.class);

			NotificationManagerCompat notificationManager = getNotificationManager(context);

			NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getNavigationChannelId(context))
					.setContentTitle(context.getString(R.string.navigation_state_too_far))
					.setContentText(context.getString(R.string.navigation_recalculate_in_progress));
			// The vector small icon is set from API 21 upward. Below that, the launcher icon is
			// used, as for the actions.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				builder.setSmallIcon(R.drawable.ic_refresh);
			} else {
				builder.setSmallIcon(R.mipmap.ic_launcher);
			}

			notificationManager.notify(NOTIFICATION_TAG, NOTIFICATION_ID_NAVIGATION, builder.build());

		} catch (Exception exception) {
			ExceptionsHandler.handle(exception);
		}

	}

	/**
	 * Asks the user to go on with nextSection. The "Ok" action starts the continue service and the
	 * second action stops navigation. Any exception, such as a BIKE section with null bikeDetails,
	 * is caught and handed to ExceptionsHandler, and then nothing is posted.
	 */
	public static void displayContinueNavigationUsingNextSection(Context context, ItinerarySection currentSection, ItinerarySection nextSection) {

		try {
			Logs.method(Notifications.class);

			NotificationManagerCompat notificationManager = getNotificationManager(context);

			String title = context.getString(R.string.navigation_continue_using_next_section_title);
			String content = context.getString(R.string.navigation_continue_using_next_section_title);

			// Only a BIKE section whose bike type is the shared type changes the text. The
			// [SHARED_BIKE] placeholder is then filled with the vls_name string. Every other
			// section keeps the default text.
			if (nextSection.transportMode.equals("BIKE") && nextSection.bikeDetails.bikeType.equals(ItineraryBikeTypeUtils.SHARED)) {
				content = context.getString(R.string.navigation_continue_using_next_section_take_shared_bike);
				content = content.replace("[SHARED_BIKE]", context.getString(R.string.vls_name));
			}

			NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getNavigationChannelId(context))
					.setAutoCancel(true)
					.setContentTitle(title)
					.setContentText(content);
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				builder.setSmallIcon(R.drawable.ic_done);
			} else {
				builder.setSmallIcon(R.mipmap.ic_launcher);
			}

			// On installe un listener sur l'action "Ok"
			Intent notificationIntent = new Intent(context, NotificationActionContinueNavigationUsingNextSectionIntentService.class);
			// FLAG_ONE_SHOT lets the action fire once. FLAG_UPDATE_CURRENT refreshes a matching
			// PendingIntent that already exists instead of keeping its old extras.
			PendingIntent pendingIntent = PendingIntent.getService(context, NOTIFICATION_ID_CONTINUE_NAVIGATION_USING_NEXT_SECTION, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				builder.addAction(R.drawable.ic_done, context.getString(R.string.common_ok), pendingIntent);
			} else {
				builder.addAction(R.mipmap.ic_launcher, context.getString(R.string.common_ok), pendingIntent);
			}

			// On installe un listener sur l'action "Arrêter la navigation"
			Intent notificationIntentStopNavigation = new Intent(context, NotificationActionStopNavigationIntentService.class);
			// Same request code as the "Ok" action. The two PendingIntents stay distinct because
			// their Intents target different service classes.
			PendingIntent pendingIntentStopNavigation = PendingIntent.getService(context, NOTIFICATION_ID_CONTINUE_NAVIGATION_USING_NEXT_SECTION, notificationIntentStopNavigation, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				builder.addAction(R.drawable.ic_notif_close, context.getString(R.string.navigation_stop), pendingIntentStopNavigation);
			} else {
				builder.addAction(R.mipmap.ic_launcher, context.getString(R.string.navigation_stop), pendingIntentStopNavigation);
			}

			Notification notification = builder.build();
			// The sound preference is read at post time. When it is true, DEFAULT_SOUND is ORed
			// into the built Notification, which is why this step comes after build().
			if (Prefs.getBoolean(context, context.getString(R.string.prefs_navigation_notifications_sounds_value))) {
				notification.defaults |= android.app.Notification.DEFAULT_SOUND;
			};
			// ORs in the auto-cancel flag on the built object as well, so a tap on the
			// notification body dismisses it.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			notificationManager.notify(NOTIFICATION_TAG, NOTIFICATION_ID_CONTINUE_NAVIGATION_USING_NEXT_SECTION, notification);

		} catch (Exception exception) {
			ExceptionsHandler.handle(exception);
		}

	}

	/**
	 * Same layout and actions as the next-section prompt, but the "Ok" action starts the
	 * next-itinerary service and the id is
	 * NOTIFICATION_ID_CONTINUE_NAVIGATION_USING_NEXT_ITINERARY. Both prompts can therefore be
	 * shown at once without replacing each other.
	 */
	public static void displayContinueNavigationUsingNextItinerary(Context context, Itinerary currentItinerary, Itinerary nextItinerary) {

		try {
			Logs.method(Notifications.class);

			NotificationManagerCompat notificationManager = getNotificationManager(context);

			String title = context.getString(R.string.navigation_continue_using_next_itinerary_title);
			String content = context.getString(R.string.navigation_continue_using_next_itinerary_title);

			NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getNavigationChannelId(context))
					.setAutoCancel(true)
					.setContentTitle(title)
					.setContentText(content);
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				builder.setSmallIcon(R.drawable.ic_done);
			} else {
				builder.setSmallIcon(R.mipmap.ic_launcher);
			}

			// On installe un listener sur l'action "Ok"
			Intent notificationIntent = new Intent(context, NotificationActionContinueNavigationUsingNextItineraryIntentService.class);
			PendingIntent pendingIntent = PendingIntent.getService(context, NOTIFICATION_ID_CONTINUE_NAVIGATION_USING_NEXT_ITINERARY, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				builder.addAction(R.drawable.ic_done, context.getString(R.string.common_ok), pendingIntent);
			} else {
				builder.addAction(R.mipmap.ic_launcher, context.getString(R.string.common_ok), pendingIntent);
			}

			// On installe un listener sur l'action "Arrêter la navigation"
			Intent notificationIntentStopNavigation = new Intent(context, NotificationActionStopNavigationIntentService.class);
			PendingIntent pendingIntentStopNavigation = PendingIntent.getService(context, NOTIFICATION_ID_CONTINUE_NAVIGATION_USING_NEXT_ITINERARY, notificationIntentStopNavigation, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				builder.addAction(R.drawable.ic_notif_close, context.getString(R.string.navigation_stop), pendingIntentStopNavigation);
			} else {
				builder.addAction(R.mipmap.ic_launcher, context.getString(R.string.navigation_stop), pendingIntentStopNavigation);
			}

			Notification notification = builder.build();
			if (Prefs.getBoolean(context, context.getString(R.string.prefs_navigation_notifications_sounds_value))) {
				notification.defaults |= android.app.Notification.DEFAULT_SOUND;
			};
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			notificationManager.notify(NOTIFICATION_TAG, NOTIFICATION_ID_CONTINUE_NAVIGATION_USING_NEXT_ITINERARY, notification);

		} catch (Exception exception) {
			ExceptionsHandler.handle(exception);
		}

	}

	/**
	 * Shows the running activity's stats with the Stop action, on the live stats channel, and does
	 * not auto-cancel.
	 */
	public static void displayCurrentLiveStats(Context context, LiveStats liveStats) {

		String title = context.getString(R.string.navigation_your_trip);

		displayStats(context, title, NOTIFICATION_ID_CURRENT_LIVESTAT, liveStats, true);

	}

	public static void displayPastLiveStats(Context context, LiveStats liveStats) {

		// Skips null stats and very short activities. A distance under 100 or a duration under 60,
		// in LiveStats' own units, posts nothing and leaves pastLiveStatNotificationId unchanged.
		if (liveStats == null || liveStats.distance < 100 || liveStats.duration < 60)
			return;

		String title = context.getString(R.string.user_trace_bike_past_activity_notification_title);

		// Seconds since the epoch, reduced modulo Integer.MAX_VALUE to fit an int id. For example,
		// 5,000,000,000 s gives 5,000,000,000 − 2 × 2,147,483,647 = 705,032,706. Each summary gets
		// its own notification, but two summaries posted within the same second share an id, and
		// the second replaces the first.
		int notificationId = (int)((new Date().getTime() / 1000) % Integer.MAX_VALUE);
		pastLiveStatNotificationId = notificationId;

		displayStats(context, title, notificationId, liveStats, false);

	}

	/**
	 * Builds a BigTextStyle summary from liveStats and posts it under notificationId.
	 * displayStopAction picks the variant. When true, it uses the live stats channel, adds a Stop
	 * action and the notification stays until cancelled. When false, it uses the past activities
	 * channel, adds a Share action and the notification auto-cancels.
	 */
	public static void displayStats(Context context, String notificationTitle, int notificationId, LiveStats liveStats, boolean displayStopAction) {

		try {

			NotificationManagerCompat notificationManager = getNotificationManager(context);

			// HTML text, later turned into styled text by Html.fromHtml. The same string is reused
			// as the [STATS] part of the share body.
			StringBuilder textStats = new StringBuilder();
			textStats.append("<b>" + notificationTitle + "</b>: <br/>");
			textStats.append(context.getString(R.string.stats_traveled_distance) + ": <b>" + Distances.format(liveStats.distance) + "</b><br/>");
			textStats.append(context.getString(R.string.stats_traveled_time) + ": <b>" + Durations.format(liveStats.duration) + "</b><br/>");
			// Average speed and calories are cast to int, which drops the fraction: 14.9 is shown
			// as 14.
			textStats.append(context.getString(R.string.account_average_speed) + ": <b>" + ((int)liveStats.avgSpeed) + " km/h</b><br/>");
			textStats.append(context.getString(R.string.stats_calories) + ": <b>" + ((int)liveStats.calories) + "</b><br/>");
			textStats.append(context.getString(R.string.navigation_from) + " " + DateTimes.toHoursAndMinutes(liveStats.startDateTime) + " -> " + DateTimes.toHoursAndMinutes(liveStats.endDateTime) + "</b>");

			NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
			style.bigText(Html.fromHtml(textStats.toString()));

			String channelId = getLiveStatsChannelId(context);
			if (!displayStopAction) {
				channelId = getPastActivitiesChannelId(context);
			}
			// The setAutoCancel(true) here is overridden below, once the variant is known.
			NotificationCompat.Builder builder =
					new NotificationCompat.Builder(context, channelId)
							.setAutoCancel(true)
							.setStyle(style)
							.setVibrate(null)
							.setColor(ContextCompat.getColor(context, R.color.nornetor_primary));

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				builder.setChannelId(channelId);
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				builder.setSmallIcon(R.drawable.ic_itinerary_go);
			} else {
				builder.setSmallIcon(R.mipmap.ic_launcher);
			}

			// The collapsed title shows only distance (in bold) and duration. The full stats
			// appear only in the expanded BigTextStyle.
			String contentTitleString = notificationTitle + " : "
					+ "<b>" + Distances.format(liveStats.distance) + "</b> - "
					+ Durations.format(liveStats.duration);
			builder.setContentTitle(Html.fromHtml(contentTitleString));

			// On installe un listener sur l'action "Revenir à l'application"
			Intent notificationIntentJumpToNavigationPage = new Intent(context, MainActivity_.class);
			notificationIntentJumpToNavigationPage.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			// Request code 0 and an equal Intent are also used by the navigation instruction's
			// content intent, so both notifications share one PendingIntent that reorders
			// MainActivity_ to the front.
			PendingIntent pendingIntentJumpToNavigationPage = PendingIntent.getActivity(context, 0, notificationIntentJumpToNavigationPage, PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(pendingIntentJumpToNavigationPage);

			if (displayStopAction) {

				// On installe un listener sur l'action "Stop"
				Intent notificationIntent = new Intent(context, NotificationActionStopBikeActivityIntentService.class);
				// One-shot, so the Stop button starts the service once. A later
				// displayCurrentLiveStats call creates a fresh PendingIntent.
				PendingIntent pendingIntent = PendingIntent.getService(context, NOTIFICATION_ID_CURRENT_LIVESTAT, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					builder.addAction(R.drawable.ic_notif_close, context.getString(R.string.common_stop), pendingIntent);
				} else {
					builder.addAction(R.mipmap.ic_launcher, context.getString(R.string.common_stop), pendingIntent);
				}

				// The running summary must not disappear when tapped, since it carries the Stop
				// action.
				builder.setAutoCancel(false);

			} else {
				builder.setAutoCancel(true);
			}

			if (!displayStopAction) {
				// On installe un listener sur l'action "Partager"
				String shareBody = Assets.getAsString(context, "html/share_livestats.html");
				shareBody = shareBody.replace("[STATS]", textStats.toString());
				shareBody = Html.fromHtml(
						IncentiveUtils.getShareHeader(context) + shareBody + "<br>" + IncentiveUtils.getShareFooter(context)
				).toString();
				Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
				sharingIntent.setType("text/html");
				sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(R.string.stats) + " Nornetor");
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
				Intent chooserIntent = Intent.createChooser(sharingIntent, context.getString(R.string.menu_share));
				// Each past summary's share uses its notification id as request code, so
				// FLAG_UPDATE_CURRENT keeps the share text of the earlier summaries.
				PendingIntent pendingIntentShare = PendingIntent.getActivity(context, notificationId, chooserIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					builder.addAction(R.drawable.ic_notif_share, context.getString(R.string.common_share), pendingIntentShare);
				} else {
					builder.addAction(R.mipmap.ic_launcher, context.getString(R.string.common_share), pendingIntentShare);
				}
			}

			Notification notification = builder.build();

			// A past summary posted with a new time-derived id adds a notification alongside the
			// earlier ones rather than replacing them.
			notificationManager.notify(NOTIFICATION_TAG, notificationId, notification);

		} catch (Exception exception) {
			ExceptionsHandler.handle(exception);
		}

	}

	/**
	 * Vide l'instruction de guidage
	 */
	public static void cancelDirection(Context context) {

		// Clears the instruction or the recalculating notice, whichever is currently posted under
		// the navigation id.
		cancelNotification(context, NOTIFICATION_ID_NAVIGATION);

	}

	/**
	 * Vide la notification de poursuite de la navigation avec la section suivante
	 */
	public static void cancelContinueNavigationUsingNextSection(Context context) {

		cancelNotification(context, NOTIFICATION_ID_CONTINUE_NAVIGATION_USING_NEXT_SECTION);

	}

	/**
	 * Vide la notification de poursuite de la navigation avec l'itinéraire suivant
	 */
	public static void cancelContinueNavigationUsingNextItinerary(Context context) {

		cancelNotification(context, NOTIFICATION_ID_CONTINUE_NAVIGATION_USING_NEXT_ITINERARY);

	}

	/**
	 * Vide la notification d'activation de la reconnaissance d'activité
	 */
	public static void cancelEnableActivityRecognition(Context context) {

		cancelNotification(context, NOTIFICATION_ID_ENABLE_ACTIVITY_RECOGNITION);

	}

	/**
	 * Vide la notification des statistiques live en cours
	 */
	public static void cancelCurrentLiveStat(Context context) {

		cancelNotification(context, NOTIFICATION_ID_CURRENT_LIVESTAT);

	}

	/**
	 * Vide la notification des statistiques d'une activité passée
	 */
	public static void cancelPastLiveStat(Context context) {

		// Only the most recently posted past summary is cleared. Earlier ones keep their own ids
		// and stay until the user dismisses them. Before any summary is posted, this targets
		// NOTIFICATION_ID_PAST_LIVESTAT.
		cancelNotification(context, pastLiveStatNotificationId);

	}

	/**
	 * Vide la notification de recalcul d'itinéraire
	 */
	public static void cancelRecalculating(Context context) {

		cancelNotification(context, NOTIFICATION_ID_NAVIGATION);

	}

	/**
	 * Annulation de la notification
	 *
	 * @param context contexte de l'application
	 * @param id      identifiant de la notification
	 */
	public static void cancelNotification(Context context, int id) {

		// Failures are logged through ExceptionsHandler, so cancelling never throws to the caller.
		try {
			Logs.info(Notifications.class, "notificationId:" + id);

			getNotificationManager(context).cancel(NOTIFICATION_TAG, id);

		} catch (Exception exception) {
			ExceptionsHandler.handle(exception);
		}

	}

	/**
	 * Runs only on Android 8.0 and later, and only when the channel is missing. An existing
	 * channel is left as it is, so the settings below apply only at first creation.
	 */
	public static void createNavigationNotificationChannelIfNeeded(Context context) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !notificationChannelExists(context, getNavigationChannelId(context))) {
			NotificationChannel notificationChannel = new NotificationChannel(getNavigationChannelId(context), context.getString(R.string.notifications_channel_navigation_title), NotificationManager.IMPORTANCE_DEFAULT);
			notificationChannel.enableLights(true);
			notificationChannel.enableVibration(true);
			notificationChannel.setShowBadge(false);
			notificationChannel.setLightColor(ContextCompat.getColor(context, R.color.nornetor_primary));
			notificationChannel.setDescription(context.getString(R.string.notifications_channel_navigation_description));
			notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.createNotificationChannel(notificationChannel);
		}

	}

	public static void createLiveStatsNotificationChannelIfNeeded(Context context) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !notificationChannelExists(context, getLiveStatsChannelId(context))) {
			// Low importance with no lights or vibration, suited to a summary that is updated over
			// and over during an activity.
			NotificationChannel notificationChannel = new NotificationChannel(getLiveStatsChannelId(context), context.getString(R.string.notifications_channel_live_stats_title), NotificationManager.IMPORTANCE_LOW);
			notificationChannel.enableLights(false);
			notificationChannel.enableVibration(false);
			notificationChannel.setShowBadge(false);
			notificationChannel.setDescription(context.getString(R.string.notifications_channel_live_stats_description));
			notificationChannel.setLightColor(ContextCompat.getColor(context, R.color.nornetor_primary));
			notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.createNotificationChannel(notificationChannel);
		}

	}

	public static void createPastActivitiesNotificationChannelIfNeeded(Context context) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !notificationChannelExists(context, getPastActivitiesChannelId(context))) {
			// Default importance with lights and vibration, so a finished activity's summary gets
			// the user's attention once.
			NotificationChannel notificationChannel = new NotificationChannel(getPastActivitiesChannelId(context), context.getString(R.string.notifications_channel_past_activities_title), NotificationManager.IMPORTANCE_DEFAULT);
			notificationChannel.enableLights(true);
			notificationChannel.enableVibration(true);
			notificationChannel.setShowBadge(false);
			notificationChannel.setDescription(context.getString(R.string.notifications_channel_past_activities_description));
			notificationChannel.setLightColor(ContextCompat.getColor(context, R.color.nornetor_primary));
			notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.createNotificationChannel(notificationChannel);
		}

	}

	public static void createBackgroundWorkNotificationChannelIfNeeded(Context context) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !notificationChannelExists(context, getBackgroundWorkChannelId(context))) {
			// Minimum importance and private lockscreen visibility. No display method in this
			// class posts to this channel.
			NotificationChannel notificationChannel = new NotificationChannel(getBackgroundWorkChannelId(context), context.getString(R.string.notifications_channel_background_work_title), NotificationManager.IMPORTANCE_MIN);
			notificationChannel.enableLights(false);
			notificationChannel.enableVibration(false);
			notificationChannel.setShowBadge(false);
			notificationChannel.setDescription(context.getString(R.string.notifications_channel_background_work_description));
			notificationChannel.setLightColor(ContextCompat.getColor(context, R.color.nornetor_primary));
			notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.createNotificationChannel(notificationChannel);
		}

	}

	/**
	 * Builds and posts the turn-by-turn notification from one NavigationProgress. A caller creates
	 * it, optionally calls enableSound or reuseBuilder, then calls build(). build() returns the
	 * builder, which can be handed to a new instance's reuseBuilder for the next update.
	 */
	public static class NavigationInstructionBuilder {

		Context context;
		NavigationProgress state;
		NotificationCompat.Builder builder;
		boolean enableSound;
		boolean isNewBuilder = true;

		public NavigationInstructionBuilder(Context context, NavigationProgress state) {

			// Keeps the application context, so the instance holds no reference to the caller's
			// activity.
			this.context = context.getApplicationContext();
			this.state = state;
			// The field is still null at this point, so a new builder is always created here.
			// reuseBuilder may replace it before build() is called.
			if (builder == null) {
				builder = new NotificationCompat.Builder(this.context, getNavigationChannelId(context));
			}

		}

		public void enableSound() {

			this.enableSound = true;

		}

		/**
		 * Must be called before build(). With a reused builder, the stop action it already carries
		 * is not added a second time.
		 */
		public void reuseBuilder(NotificationCompat.Builder builder) {

			this.builder = builder;
			isNewBuilder = false;

		}

		public NotificationCompat.Builder build() {

			Logs.method(Notifications.class);

			try {
				NotificationManagerCompat notificationManager = getNotificationManager(context);

				StringBuilder text = new StringBuilder();
				// The first instruction (index 0) is phrased as a cardinal heading. Every later
				// one uses the regular readable instruction text.
				if (state.currentInstruction.index == 0) {
					text.append(ItineraryInstructionUtils.toReadableCardinalDirectionHtmlString(context, state.currentInstruction));
				} else {
					text.append(ItineraryInstructionUtils.toReadableHtmlString(context, state.currentInstruction));
				}
				text.append("<br/><br/>");
				// Under the instruction, two line breaks, then the remaining distance and the
				// estimated arrival time in bold.
				text.append(context.getString(R.string.navigation_destination_is_in) + " <b>" + Distances.format(state.distanceToArrival) + "</b>");
				text.append(". ");
				text.append(context.getString(R.string.navigation_estimated_arrival) + " <b>" + DateUtils.toHoursAndMinutes(state.estimatedDateOfArrival) + "</b>");

				NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
				style.bigText(Html.fromHtml(text.toString()));

				NotificationCompat.WearableExtender wearableExtender =
						new NotificationCompat.WearableExtender().setHintHideIcon(true);
				// The wearable content icon is chosen by instruction type and set only from API 21
				// upward.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					wearableExtender.setContentIcon(ItineraryInstructionTypeUtils.getResourceDrawableForWatchNotification(state.currentInstruction.type));
				}

				// On installe un listener sur l'action "Revenir à l'application"
				Intent notificationIntentJumpToNavigationPage = new Intent(context, MainActivity_.class);
				notificationIntentJumpToNavigationPage.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				PendingIntent pendingIntentJumpToNavigationPage = PendingIntent.getActivity(context, 0, notificationIntentJumpToNavigationPage, PendingIntent.FLAG_UPDATE_CURRENT);

				// These setters run on every build, so a reused builder gets the current
				// instruction's icon, text and style instead of the previous one's.
				builder
						.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), ItineraryInstructionTypeUtils.getResourceDrawable(state.currentInstruction.type)))
						.setAutoCancel(true)
						.setStyle(style)
						.setVibrate(null)
						.extend(wearableExtender)
						.setColor(ContextCompat.getColor(context, R.color.nornetor_primary))
						.setContentIntent(pendingIntentJumpToNavigationPage);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					builder.setChannelId(getNavigationChannelId(context));
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					builder.setSmallIcon(ItineraryInstructionTypeUtils.getResourceDrawableForNotification(state.currentInstruction.type));
				} else {
					builder.setSmallIcon(R.mipmap.ic_launcher);
				}

				String roadName = ItineraryInstructionUtils.getRoadName(context, state.currentInstruction);
				// The road name becomes the title only for the straight-ahead types GO_STRAIGHT,
				// HEAD_ON and LEAVE_AGAINST_ALLOWED_DIRECTION, and only when it is non-empty. For
				// example, a TURN_LEFT instruction, or GO_STRAIGHT with no name, shows the
				// formatted distance to the next instruction instead.
				if (!Strings.isNullOrEmpty(roadName)
						&& (state.currentInstruction.type.equals("GO_STRAIGHT") || state.currentInstruction.type.equals("HEAD_ON") || state.currentInstruction.type.equals("LEAVE_AGAINST_ALLOWED_DIRECTION"))) {
					builder.setContentTitle(roadName);
				} else {
					builder.setContentTitle(Distances.format(state.distanceToNextInstruction));
				}

				// A builder keeps its actions between builds, so the stop action is added only to
				// a builder created by this instance, where it appears once.
				if (isNewBuilder) {
					// On installe un listener sur l'action "Arrêter la navigation"
					Intent notificationIntent = new Intent(context, NotificationActionStopNavigationIntentService.class);
					PendingIntent pendingIntent = PendingIntent.getService(context, NOTIFICATION_ID_NAVIGATION, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						builder.addAction(R.drawable.ic_notif_close, context.getString(R.string.navigation_stop), pendingIntent);
					} else {
						builder.addAction(R.mipmap.ic_launcher, context.getString(R.string.navigation_stop), pendingIntent);
					}

				}

				Notification notification = builder.build();

				// Sound is added to the built Notification only when enableSound() was called on
				// this instance, so silent updates stay silent.
				if (enableSound) {
					notification.defaults |= android.app.Notification.DEFAULT_SOUND;
				}

				notification.flags |= Notification.FLAG_AUTO_CANCEL;

				// The instruction is posted under the same tag and id as the recalculating notice,
				// so each one replaces the other. Both cancelDirection and cancelRecalculating
				// clear whichever is showing.
				notificationManager.notify(NOTIFICATION_TAG, NOTIFICATION_ID_NAVIGATION, notification);

				// The caller keeps this builder and passes it to reuseBuilder on the next progress
				// update.
				return builder;

			} catch (Exception exception) {
				ExceptionsHandler.handle(exception);
			}

			// Reached only after an exception. Nothing was posted, and the caller gets null
			// instead of a builder.
			return null;

		}

	}

	/**
	 * Est-ce que le canal de notification existe ?
	 */
	private static boolean notificationChannelExists(Context context, String channelId) {

		// Below Android 8.0 there are no channels, so the result stays false. Otherwise the
		// existing channels are scanned for an equal id, stopping at the first match.
		boolean result = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			List<NotificationChannel> channels = notificationManager.getNotificationChannels();
			for (NotificationChannel notificationChannel : channels) {
				if (notificationChannel.getId().equals(channelId)) {
					result = true;
					break;
				}
			}
			if (result) {
				Logs.debug(Notifications.class, "notification channel exists : " + channelId);
			} else {
				Logs.debug(Notifications.class, "notification channel does not exists : " + channelId);
			}
		}

		return result;
	}


	/**
	 * Supprime un canal de notification
	 */
	public static boolean removeNotificationChannel(Context context, String channelId) {

		// Deletes the channel on Android 8.0 and later and does nothing below. Either way the
		// method returns false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.deleteNotificationChannel(channelId);
		}

		return false;
	}


	/**
	 * Retourne le gestionnaire de notification
	 */
	public static NotificationManagerCompat getNotificationManager(Context context) {

		return NotificationManagerCompat.from(context);

	}

	/**
	 * Retourne l'identifiant du canal de notification pour les stats des activités passées
	 */
	public static String getPastActivitiesChannelId(Context context) {

		// Each channel id is the package name plus a fixed suffix. Posting and channel creation
		// must use the same method, and a changed suffix creates a separate channel while the old
		// one remains until removeNotificationChannel deletes it.
		return AppUtils.getPackage(context) + ".pastactivitiestest";

	}

	/**
	 * Retourne l'identifiant du canal de notification de navigation
	 */
	public static String getNavigationChannelId(Context context) {

		return AppUtils.getPackage(context) + ".navigationtest";

	}

	/**
	 * Retourne l'identifiant du canal de notification pour les statistiques live
	 */
	public static String getLiveStatsChannelId(Context context) {

		return AppUtils.getPackage(context) + ".livestatstest";

	}

	/**
	 * Retourne l'identifiant du canal de notification pour le travail en tâche de fond
	 */
	public static String getBackgroundWorkChannelId(Context context) {

		return AppUtils.getPackage(context) + ".backgroundtest";

	}
}
