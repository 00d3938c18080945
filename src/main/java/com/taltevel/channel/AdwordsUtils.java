package com.taltevel.channel;

import android.app.Activity;
import android.text.TextUtils;

import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.taltevel.helper.utils.Helper;
import com.taltevel.helper.utils.Logger;

/**
 * Google AdWords conversion reports. The conversion id and the labels come from the manifest
 * meta-data ADWORDS_ConversionId, ADWORDS_Label_EnterGame and ADWORDS_Label_Statistics; nothing
 * is reported when the id or the label is not set.
 */
public class AdwordsUtils {

	private static final String KEY_CONVERSION_ID = "ADWORDS_ConversionId";
	private static final String KEY_LABEL_ENTER_GAME = "ADWORDS_Label_EnterGame";
	private static final String KEY_LABEL_STATISTICS = "ADWORDS_Label_Statistics";

	/** Conversions carry no money value. */
	private static final String VALUE = "0";

	/**
	 * A role entered the game. Counted once per install (not repeatable).
	 */
	public static void googleEnterGame(Activity activity) {
		report(activity, KEY_LABEL_ENTER_GAME, false);
	}

	/**
	 * In-game statistics sent when the game exits; counted every time (repeatable).
	 */
	public static void googleStateInGameStatistics(Activity activity) {
		report(activity, KEY_LABEL_STATISTICS, true);
	}

	private static void report(Activity activity, String labelKey, boolean isRepeatable) {
		String conversionId = Helper.getMeteDataByKey(activity, KEY_CONVERSION_ID);
		String label = Helper.getMeteDataByKey(activity, labelKey);
		// isEmpty covers both null and "" from the lookup. Both values must be present, because a
		// report without either cannot be matched to a conversion.
		if (TextUtils.isEmpty(conversionId) || TextUtils.isEmpty(label)) {
			Logger.w("AdWords " + labelKey + " not reported: conversion id or label missing");
			return;
		}
		// Logs the id and label so a missing report can be told apart from a skipped one.
		Logger.i("AdWords report " + labelKey + " id:" + conversionId + " label:" + label);
		AdWordsConversionReporter.reportWithConversionId(activity.getApplicationContext(),
				conversionId, label, VALUE, isRepeatable);
	}
}
