/*
 * Opens the store page named by the Market42106_sublink string resource, choosing between an
 * Amazon link, an alternate store URL from MarketUtils, and a Google Play link.
 */
package com.mivorio.dev137436.app234789;

import android.content.Context;
import android.widget.Toast;

public class Market42106 {

	public void runIntent(Context context) {
		final String uri = context.getApplicationContext().getResources().getString(R.string.Market42106_sublink);
		final String amazonLink = "amzn://apps/";
		final String amazonBrowserLink = "http://www.amazon.com/gp/mas/dl/";

		if (MarketUtils.isAmazonMarket()) {
			String id = MarketUtils.getAmazonAppPath(uri);
			// An empty path means no Amazon id was derived, so a toast is shown instead of opening
			// a link.
			if (id.length() > 0) {
				MarketUtils.openMarketLink(context, amazonLink + id, amazonBrowserLink + id);
            } else {
                Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
            }
        } else if (MarketUtils.isAlternateMarket()) {
            String url = MarketUtils.getAlternateMarketUrl(context, uri);
            // A null or empty alternate URL is dropped with no message.
            if (url != null && !url.equals("")) {
                MarketUtils.openMarketLink(context, url, url);
            }
		} else {
			String googleUri = "market://" + uri;

			String googleBrowserUri;
			if (uri.startsWith("details?") || uri.startsWith("developer?")) {
				googleBrowserUri = "http://play.google.com/store/apps/" + uri;
			} else if (uri.startsWith("dev?")) {
				googleBrowserUri = "https://play.google.com/store/apps/" + uri;
			} else {
				googleBrowserUri = "http://play.google.com/store/" + uri;
			}
			MarketUtils.openMarketLink(context, googleUri, googleBrowserUri);
		}
	}
}
