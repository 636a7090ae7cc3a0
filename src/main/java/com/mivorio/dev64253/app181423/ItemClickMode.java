package com.mivorio.dev64253.app181423;

/** What tapping an entry of a non-YouTube feed does. */
enum ItemClickMode {
	SHOW_RSS_CONTENT, OPEN_LINK_IN_APP, OPEN_LINK_IN_BROWSER
}
