/*
 * Builds short descriptive strings about the device. One is a network label taken from the active
 * connection. The other is a browser-style user agent that is built once and cached in a static
 * field.
 */
package com.qualatro;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.Locale;

public final class NetworkUtils {
	private static String userAgent;
	
	/**
	 * Returns an empty string when the network-state permission is missing, when no network is
	 * active or available, or when any exception occurs.
	 */
	static String getNetworkName(Context context) {
		try {
			if (Permissions.hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
				ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				
				NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
	
				if (ni != null && ni.isAvailable()) {
					if (ni.getType() != ConnectivityManager.TYPE_MOBILE) {
						// Any non-mobile connection is reported as wifi.
						return "wifi";
					}
					else {
						// For mobile connections the extra info (usually the APN) is used.
						String extraInfo = ni.getExtraInfo();
						
						if (extraInfo != null) {
							// For example, " Internet.Provider.Net " becomes "internet.p" after
							// trimming, lower-casing and cutting to 10 characters.
							extraInfo = extraInfo.trim();
							extraInfo = extraInfo.toLowerCase();
							
							// At most the first 10 characters are kept.
							if (extraInfo.length() > 10) {
								extraInfo = extraInfo.substring(0, 10);
							}
							
							return extraInfo;
						}
						else {
							return "";
						}
					}
				}	
				else {
					return "";
				}
			}
		}
		catch (Exception ex) {
			return "";
		}
		
		return "";
	}
	
	static String getUserAgent() {
		if (userAgent == null) {
			try {
				final Locale locale = Locale.getDefault();
				// Gives a tag such as "en-US" from the default locale.
				final String language = String.format("%s-%s", locale.getLanguage(), locale.getCountry());
				final StringBuilder builder = new StringBuilder(256);
		
				builder.append("Mozilla/5.0 (Linux; U; Android ");
				builder.append(Build.VERSION.RELEASE);
				builder.append("; ");
				builder.append(language);
				builder.append("; ");
				builder.append(Build.MODEL);
				builder.append(" Build/");
				builder.append(Build.ID);
				builder.append(") AppleWebkit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");
				
				userAgent = builder.toString();
			}
			catch (Exception ex) {
				// A failure returns an empty string without caching it, so a later call tries to
				// build the string again.
				return "";
			}
		}
		
		return userAgent;
	}
}
