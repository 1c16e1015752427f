/*
 * Reads a store sub-link from a string resource and opens it through MarketUtils.openMarketLink,
 * building the link in one of three ways according to which market the MarketUtils checks report.
 */
package com.mivorio.dev137436.app234789;

import android.content.Context;
import android.widget.Toast;

/**
 *  Class Market63771
 *
 */
public class Market63771 
{
	// Go to the pre-defined market sub-link
	public void runIntent(Context context)
	{
		String sublink = context.getApplicationContext().getResources().getString(R.string.Market63771_sublink);
		if (MarketUtils.isAmazonMarket()) {
			String appref = MarketUtils.getAmazonAppPath(sublink);
			// An empty path from getAmazonAppPath means the sub-link could not be mapped, so a
			// short toast is shown instead of opening a link.
			if (appref.length() > 0) {
				MarketUtils.openMarketLink(context,
                        "amzn://apps/" + appref,
                        "http://www.amazon.com/gp/mas/dl/" + appref);
			}
			else {
				Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
			}
		}
		else if (MarketUtils.isAlternateMarket()) {
			String appref = MarketUtils.getAlternateMarketUrl(context, sublink);
			if ((appref != null) && !appref.equals("")) {
				MarketUtils.openMarketLink(context, appref, appref);
			}
		}
		else {
			MarketUtils.openMarketLink(context,
                    "market://"+ sublink,
					sublink.startsWith("details?") || sublink.startsWith("developer?") ? ("http://play.google.com/store/apps/" + sublink) :
						(sublink.startsWith("dev?") ? ("https://play.google.com/store/apps/" + sublink) :
							("http://play.google.com/store/" + sublink)));
		}

	}
}
