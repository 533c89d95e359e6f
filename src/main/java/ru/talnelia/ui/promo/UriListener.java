/*
 * Callback the promo fragments use to pass myapp links to their host activity.
 */
package ru.talnelia.ui.promo;

import android.net.Uri;

interface UriListener {
	void handleUri(Uri uri);
}
