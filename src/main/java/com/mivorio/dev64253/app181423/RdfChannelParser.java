package com.mivorio.dev64253.app181423;

/** RSS 1.0: the items inside the channel element. */
public final class RdfChannelParser extends RdfEntryParser {
	@Override
	public final String getItemPath() {
		return RDF + "/" + RSS + "channel/" + RSS + "item";
	}
}
