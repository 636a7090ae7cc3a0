package com.mivorio.dev64253.app181423;

import com.parser.xml.rules.RuleType;

import java.util.ArrayList;
import java.util.Map;

/**
 * Subclasses supply the field paths and the item path. Paths name namespaced elements as
 * "[namespace]local".
 */
abstract class ItemRules {
	public abstract Map getFieldPaths();
	public abstract String getItemPath();	

	/**
	 * The Media RSS group element directly under the item.
	 */
	public String getGroupPath() {
		return getItemPath() + "/[http://search.yahoo.com/mrss/]group";
	}

	// Override this function to add additional handlers
	public void addItemRules(ArrayList rules) {
		return;
	}

	/**
	 * The item-level thumbnail rule is added before the group rule. Both write thumb, and the
	 * later value overwrites the earlier.
	 */
	public void addThumbnailRules(ArrayList thumbRules, boolean useGroup) {
		// Look for thumbnails in the item path so other feeds may work
		thumbRules.add(new ThumbnailUrlHandler(this, RuleType.ATTRIBUTE, getItemPath() + "/[http://search.yahoo.com/mrss/]thumbnail", "url"));
		// Look for item thumbnails under the group path
		if (useGroup) {
			thumbRules.add(new GroupThumbnailHandler(this, RuleType.ATTRIBUTE, getGroupPath() + "/[http://search.yahoo.com/mrss/]thumbnail", "url"));
		}
	}

	/**
	 * Reads the thumbnail, the content url with its format, the uploaded date as updated, and the
	 * description, all from inside the group.
	 */
	public void addYoutubeRules(ArrayList rules) {
		rules.add(new YoutubeThumbnailHandler(this, RuleType.ATTRIBUTE, getGroupPath() + "/[http://search.yahoo.com/mrss/]thumbnail", "url"));
		rules.add(new YoutubeFormatHandler(this, RuleType.ATTRIBUTE, getGroupPath() + "/[http://search.yahoo.com/mrss/]content", "url", "[http://gdata.youtube.com/schemas/2007]format"));
		// Take the updated date from the YouTube uploaded element
		FeedRuleSet.addTextRule(rules, "updated", getGroupPath() + "/[http://gdata.youtube.com/schemas/2007]uploaded");
		// Look for description under the media group
		FeedRuleSet.addTextRule(rules, "description", getGroupPath() + "/[http://search.yahoo.com/mrss/]description");
	}
}
