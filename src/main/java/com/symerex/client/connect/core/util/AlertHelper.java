/*
 * Shows the app's alerts through the shared alert builders: each static method fills a fresh
 * builder with resource ids or literal strings, button texts, listeners and an error code, then
 * shows it. Search hints are built from localized templates and returned rather than shown. The
 * no-network alerts route button presses to Runnables supplied by the caller. The error alerts
 * record context such as content ids for the error report.
 */
package com.symerex.client.connect.core.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.DnsSource;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import alert.AlertBuilder;
import alert.ErrorAlert;
import alert.SimpleAlert;
import app.details2.DismissHandler;
import app.error.ErrorDialog;
import app.errors2.RequestTag;
import app.disk.LocalizedStrings;
import app.tasks.TaskDispatcher;

public class AlertHelper {
	/** Build a hint string for search fields. */
	public static String buildSearchHint(String text) {
		// Queries longer than 50 characters are cut to their first 50 and given a localized
		// suffix, so a 72-character query becomes 50 characters plus that suffix, while one of
		// exactly 50 is left whole. text must not be null, since its length is read.
		int maxLength = 50;
		String trimmed = text;
		if (trimmed.length() > maxLength) {
			String truncated = text.substring(0, maxLength) + AppManager.dependencies.getLocalizedStrings().resolveString(2132017621);
			trimmed = truncated;
		}
		// The map pairs the query, cut or whole, with the {QUERY} token of the localized hint
		// template.
		return AppManager.dependencies.getLocalizedStrings().formatWithReplacements(2132018290, ImmutableMap.of(trimmed, "{QUERY}"));
	}

	public static void showErrorAlert() {
		AlertBuilder builder = new SimpleAlert.SimpleAlertBuilder();
		// Only a message and one positive button are set; there is no title and no button
		// listener.
		builder.messageId = 2132017590;
		builder.positiveButtonTextId = 2132018304;
		builder.showAlert();
	}

	public static void showGenericError(int messageResource, Throwable throwable, DnsSource dataSource) {
		// The failure goes to the data source first, before any alert is built.
		dataSource.onError(throwable);
		AlertBuilder builder = new ErrorAlert.ErrorAlertBuilder(ErrorType.GENERIC_ERROR);
		builder.titleId = 2132018275;
		builder.messageId = messageResource;
		builder.showAlert();
	}

	public static void showPurchaseAlert(ContentData contentData, Context context, TaskDispatcher taskDispatcher) {
		Resources resources = context.getResources();
		LocalizedStrings localizedStrings = AppManager.dependencies.getLocalizedStrings();
		// Names the error by content ref type and id, giving for example "Not purchased: content
		// data ref type: vod content id: 42".
		String errorId = "Not purchased: content data ref type: " + contentData.refType + " content id: " + contentData.id;
		final ErrorDialog.Builder builder = new ErrorDialog.Builder(errorId);
		String title = resources.getString(2132018726);
		// The localized "purchase_alert_title" replaces the resource title whenever it is
		// non-empty.
		String alert = localizedStrings.lookupString("purchase_alert_title");
		if (!alert.isEmpty()) {
			title = alert;
		}
		// Both ids are set to -1 while the title and message are given as literal text.
		builder.titleId = -1;
		builder.title = title;
		builder.messageId = -1;
		builder.message = localizedStrings.resolveString(2132018725);
		// The error code comes from a "MED" request tag with sequence 13.
		RequestTag tag = new RequestTag("MED");
		tag.sequence = 13;
		builder.errorCode = tag.toCode();
		builder.setVerticalButtons();
		builder.dismissListener = new DismissHandler(taskDispatcher, 2);
		builder.show();
	}

	/**
	 * The no-network alert with three buttons: retry (positive), cancel (negative) and OK
	 * (neutral), each running its action; titleId -1 shows no title.
	 */
	public static void showAlertWithButtons(Runnable onRetry, Runnable onCancel, Runnable onOk, int titleId, boolean cancelable) {
		AlertBuilder builder = new SimpleAlert.SimpleAlertBuilder();
		builder.titleId = titleId;
		builder.messageId = com.symerex.client.connect.core.R.string.error_network_message;
		builder.positiveButtonTextId = com.symerex.client.connect.core.R.string.button_retry;
		builder.negativeButtonTextId = com.symerex.client.connect.core.R.string.cancel;
		builder.neutralButtonTextId = com.symerex.client.connect.core.R.string.ok;
		builder.cancelable = cancelable;
		// Negative runs onCancel and neutral runs onOk; any other button value, including
		// positive, runs onRetry.
		builder.buttonListener = which -> {
			if (which == DialogInterface.BUTTON_NEGATIVE) {
				onCancel.run();
			} else if (which == DialogInterface.BUTTON_NEUTRAL) {
				onOk.run();
			} else {
				onRetry.run();
			}
		};
		builder.showAlert();
	}

	/** The no-network alert whose only button retries; it cannot be dismissed otherwise. */
	public static void showAlert(Runnable onRetry) {
		AlertBuilder builder = new SimpleAlert.SimpleAlertBuilder();
		builder.messageId = com.symerex.client.connect.core.R.string.error_network_message;
		builder.positiveButtonTextId = com.symerex.client.connect.core.R.string.button_retry;
		builder.cancelable = false;
		// The listener ignores which button value arrives and always runs onRetry.
		builder.buttonListener = which -> onRetry.run();
		builder.showAlert();
	}

	/**
	 * The "subscription required" alert for a recording action on {@code contentData}; {@code listener}
	 * hears its dismissal. Shown in {@code context} when that is an activity.
	 */
	public static void showSubscriptionRequired(ContentData contentData, Context context, ErrorAlert.ErrorListener listener) {
		ErrorAlert.ErrorAlertBuilder builder = new ErrorAlert.ErrorAlertBuilder(ErrorType.SUBSCRIPTION_REQUIRED_ERROR);
		builder.listener = listener;
		builder.analyticsMessage = "Subscription required: content data ref type: " + contentData.refType + " content id: " + contentData.id;
		// An activity context hosts the alert directly; any other context falls back to showAlert
		// with no host given.
		if (context instanceof android.app.Activity) {
			builder.show((android.app.Activity) context);
		} else {
			builder.showAlert();
		}
	}

    /** The alert of an action the restricted mode does not allow (RestrictionDialogs). */
    public static void showRestrictedAlert() {
        RestrictionDialogs.INSTANCE.showRestrictedMessage();
    }

    /** Shows the information message of type over activity (the TV legal screen's report entry). */
    public static void launchMessageActivity(android.app.Activity activity, com.symerex.client.connect.tv.settings.legal.MessageAlert.AlertType type) {
        AlertBuilder builder = new SimpleAlert.SimpleAlertBuilder();
        builder.titleId = type.getTitleId();
        builder.messageId = type.getMessageId();
        builder.showAlertIn(activity);
    }
}
