/*
 * Builds the two local HTML pages the main WebView shows, a welcome page before a server is chosen
 * and an offline page after a load error. Each page is centered headings and paragraphs filled
 * with localized strings read from the given activity.
 */
package de.milanix.ts3viewer;

import android.app.Activity;

public class HtmlStrings {
	
	public static String welcomePage(Activity a) {
		String h1 = a.getString(R.string.thank_you_for_using);
		String p1 = a.getString(R.string.get_started_by);
		String addServerDesc = a.getString(R.string.menu_add_server_desc);
		String p2 = a.getString(R.string.if_you_like_this_app);
		// The localized strings are concatenated as they are, so any markup inside them is
		// rendered by the WebView.
		return "<html><body><h1 align='center'>" + h1 + "</h1>"
			 +"<p align='center'>" + p1 + " <i>" + addServerDesc + "</i>." + "</p>"
			 +"<p align='center'>" + p2 + "</p>"
			 +"</body></html>";
	}
	
	public static String offlinePage(Activity a) {
		String h1 = a.getString(R.string.you_are_offline);
		String p = a.getString(R.string.ensure_that_you_have_internet_connection);
		return "<html><body><h1 align='center'>" + h1 + "</h1>"
			 +"<p align='center'>" + p + "</p>"
			 +"</body></html>";
	}

}
