/*
 * Checks three layers the feed screens rely on: turning feed dates into stored text, the streaming
 * XML parser's path rules, and the content provider's channel and entry URIs. Each test calls its
 * layer directly; the provider test goes through the ContentResolver of the application
 * Robolectric builds for the test.
 */
package com.mivorio.dev64253.app181423;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.parser.xml.StreamParser;
import com.parser.xml.XmlParseException;
import com.parser.xml.rules.BaseRule;
import com.parser.xml.rules.ElementRule;
import com.parser.xml.rules.RuleType;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class FeedRulesTest extends AppTestBase {
	@Test
	public void feedDatesAreStoredAsSortableUtcText() {
		// Dates come out as yyyy-MM-dd HH:mm:ss in UTC, so plain string order is time order.
		assertEquals("2012-05-01 10:00:00", DateUtils.convertDate("Tue, 01 May 2012 10:00:00 GMT"));
		// A +0200 offset moves 10:00 local back two hours, to 08:00 UTC.
		assertEquals("2012-05-01 08:00:00", DateUtils.convertDate("1 May 2012 10:00:00 +0200"));
		// EDT is four hours behind UTC, so 06:00 EDT becomes 10:00.
		assertEquals("2012-05-01 10:00:00", DateUtils.convertDate("Tue, 01 May 2012 06:00 EDT"));
		// Surrounding whitespace is trimmed and the milliseconds are dropped.
		assertEquals("2012-05-01 10:00:00", DateUtils.convertDate(" 2012-05-01T10:00:00.000Z\n"));
		// A -05:30 offset adds five and a half hours, so 10:00 becomes 15:30.
		assertEquals("2012-05-01 15:30:00", DateUtils.convertDate("2012-05-01T10:00:00-05:30"));
		assertEquals("2012-05-01 00:00:00", DateUtils.convertDate("2012-05-01"));
		// Text that cannot be parsed falls back to the default date instead of failing.
		assertEquals(DateUtils.getDefaultDate(), DateUtils.convertDate("yesterday"));
		// 09:00Z against 10:00 +0000: the converted strings compare in time order.
		assertTrue(DateUtils.convertDate("2012-05-01T09:00:00Z").compareTo(DateUtils.convertDate("Tue, 01 May 2012 10:00:00 +0000")) < 0);

		String now = DateUtils.currentDateString();
		// The current date string, rewritten as ISO with a Z, converts back to itself, so it is
		// UTC text in the stored format.
		assertEquals(now, DateUtils.convertDate(now.replace(' ', 'T') + "Z"));
		// parseDate reads that text back to within two seconds of the system clock.
		assertTrue(Math.abs(DateUtils.parseDate(now).getTime() - System.currentTimeMillis()) < 2000);
		// Text with no year or time makes parseDate return null, unlike convertDate's fallback.
		assertNull(DateUtils.parseDate("May 1"));
	}

	@Test
	public void parserRunsTheRulesOfEachPathWithNamespaces() throws Exception {
		final List<String> calls = new ArrayList<String>();
		// A path lists the element's ancestry from the root; a bracketed URI matches an element by
		// its namespace, not by its prefix.
		ElementRule[] rules = {
			new BaseRule(RuleType.TAG, "/root/[urn:x]item") {
				@Override
				public void onTag(boolean start, Object user) {
					calls.add(user + (start ? " start" : " end"));
				}
			},
			new BaseRule(RuleType.ATTRIBUTE, "/root/[urn:x]item", "id", "[urn:y]kind", "missing") {
				@Override
				public void onAttribute(int index, String value, Object user) {
					calls.add(index + "=" + value);
				}
			},
			new BaseRule(RuleType.CHARACTER, "/root/[urn:x]item/[urn:x]name") {
				@Override
				public void onText(String text, Object user) {
					calls.add("text " + text);
				}
			}
		};
		// The plain kind attribute, the un-namespaced name element and the second, un-namespaced
		// item must match no rule, so they add nothing to calls.
		String xml = "<root xmlns:x='urn:x' xmlns:y='urn:y'><x:item id='1' y:kind='k' kind='plain'><x:name>A &amp; <![CDATA[B]]></x:name>"
				+ "<name>not namespaced</name></x:item><item id='2'/></root>";
		// The second argument reaches each callback as its user object, which is why the calls
		// read entry start and entry end.
		new StreamParser(rules).parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), "entry");
		// The entity and the CDATA section arrive as one text, A & B.
		assertEquals("[entry start, 0=1, 1=k, 2=null, text A & B, entry end]", calls.toString());

		try {
			// An undeclared prefix and an unclosed element must end in XmlParseException.
			new StreamParser(rules).parse(new ByteArrayInputStream("<root><x:item></root>".getBytes("UTF-8")), "entry");
			fail();
		} catch (XmlParseException expected) {
		}
	}

	@Test
	public void providerAnswersItsChannelAndEntryUris() {
		ContentResolver r = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues channel = new ContentValues();
		channel.put("title", "http://localhost/feed");
		channel.put("link", "http://localhost/feed");
		Uri channelUri = r.insert(ChannelsContract.CONTENT_URI, channel);
		// Inserting the same channel again returns the existing row's Uri instead of adding a row.
		assertEquals(channelUri, r.insert(ChannelsContract.CONTENT_URI, channel));
		assertEquals("content://com.mivorio.dev64253.app181423.provider.RSSFeed/channels/1", channelUri.toString());
		assertEquals("vnd.android.cursor.item/vnd.mivorio.rssfeed.channel", r.getType(channelUri));

		ContentValues entry = new ContentValues();
		entry.put("channel_id", 1L);
		entry.put("title", "One");
		Uri entryUri = r.insert(ItemsContract.CONTENT_URI, entry);
		assertEquals(entryUri, r.insert(ItemsContract.CONTENT_URI, entry));
		// buildUpon().path replaces the whole path, so this queries entrieslist/1, the entries of
		// channel 1.
		Cursor c = r.query(Uri.withAppendedPath(ChannelsContract.CONTENT_URI.buildUpon().path("entrieslist").build(), "1"), null, null, null, null);
		assertEquals(1, c.getCount());
		c = r.query(entryUri, null, null, null, null);
		c.moveToFirst();
		// An entry inserted with no pubdate gets the epoch, 1970-01-01 00:00:00.
		assertEquals("One|1970-01-01 00:00:00|", c.getString(c.getColumnIndex("title")) + "|" + c.getString(c.getColumnIndex("pubdate")) + "|"
				+ c.getString(c.getColumnIndex("_data")));
		assertEquals(1, r.delete(entryUri, null, null));
		try {
			// A path the provider does not match throws IllegalArgumentException.
			r.query(Uri.parse("content://com.mivorio.dev64253.app181423.provider.RSSFeed/other"), null, null, null, null);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}
