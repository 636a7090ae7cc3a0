/*
 * Exercises the feed fetch service and the provider's storage rules. A test writes a feed into the
 * served folder with serve, fetch inserts a channel, runs RssService's onHandleIntent on the test
 * thread and drains the main looper, and entries reads that channel's rows back. The tests cover
 * the parse branches picked by one boolean extra, date and link handling, errors shown as toasts
 * alongside the two broadcasts, trimming of big channels when the database helper is built, and
 * the end of the service's worker thread.
 */
package com.mivorio.dev64253.app181423;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

public class FeedServiceTest extends AppTestBase {
	/**
	 * Arguments are published, updated, title, video id and description in that order; %4$s reuses
	 * the id in both media URLs and %2$s copies the updated date into yt:uploaded. The thumbnail
	 * points at thumb.jpg, which AppTestBase copies into the served folder.
	 */
	static final String YOUTUBE_ENTRY = "<entry><published>%s</published><updated>%s</updated><title>%s</title>"
			+ "<link rel='alternate' type='text/html' href='http://www.youtube.com/watch?v=%s&amp;feature=youtube_gdata'/>"
			+ "<media:group><media:content url='rtsp://v/%4$s.3gp' yt:format='1'/><media:content url='http://www.youtube.com/v/%4$s' yt:format='5'/>"
			+ "<media:description>%s</media:description><media:thumbnail url='http://localhost:8089/thumb.jpg'/>"
			+ "<yt:uploaded>%2$s</yt:uploaded></media:group></entry>";

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Joins the entries with no separator inside an Atom root that declares the media and yt
	 * prefixes YOUTUBE_ENTRY uses.
	 */
	static String youtubeFeed(String... entries) {
		return "<?xml version='1.0' encoding='UTF-8'?><feed xmlns='http://www.w3.org/2005/Atom' xmlns:media='http://search.yahoo.com/mrss/'"
				+ " xmlns:yt='http://gdata.youtube.com/schemas/2007'><title>Videos</title>" + String.join("", entries) + "</feed>";
	}

	/** As the feed screens do: the channel first, then the service's intent. */
	private long fetch(String url, String extra) {
		ContentValues channel = new ContentValues();
		channel.put("title", url);
		channel.put("link", url);
		// The returned Uri ends in the new channel's id, which the service receives as CHANNEL_ID.
		long channelId = ContentUris.parseId(app.getContentResolver().insert(ChannelsContract.CONTENT_URI, channel));
		// extra names one more boolean set to true; callers pass YOU_TUBE_FEED, FLICKR_ACTIVITY or
		// NONE.
		Intent intent = new Intent(app, RssService.class).putExtra("URL", url).putExtra("CHANNEL_ID", channelId)
				.putExtra("MEDIA_SUPPORT", true).putExtra(extra, true);
		// onHandleIntent is called directly, so the fetch finishes on the test thread; idle then
		// delivers whatever it posted to the main looper.
		Robolectric.buildService(RssService.class, intent).create().get().onHandleIntent(intent);
		idle();
		return channelId;
	}

	private Cursor entries(long channelId) {
		// No sort order is passed, so the newest-first order the tests read is the provider's
		// default. The cursor is left on its first row.
		Cursor c = app.getContentResolver().query(ItemsContract.CONTENT_URI, null, "channel_id=" + channelId, null, null);
		c.moveToFirst();
		return c;
	}

	private static String get(Cursor c, String column) {
		return c.getString(c.getColumnIndexOrThrow(column));
	}

	@Test
	public void youTubeFeedIsStoredNewestFirstOnceAndUpdated() throws Exception {
		String older = String.format(YOUTUBE_ENTRY, "2012-05-01T10:00:00.000Z", "2012-05-01T10:00:00.000Z", "Old", "old1", "Old one");
		String url = serve("yt.xml", youtubeFeed(older,
				String.format(YOUTUBE_ENTRY, "2012-05-03T18:30:00.000+02:00", "2012-05-03T18:30:00.000Z", "New", "new1", "A &lt;b&gt;bold&lt;/b&gt; one")));
		long channelId = fetch(url, "YOU_TUBE_FEED");

		Cursor c = entries(channelId);
		assertEquals(2, c.getCount());
		assertEquals("New", get(c, "title"));
		assertEquals("http://www.youtube.com/watch?v=new1&feature=youtube_gdata", get(c, "link"));
		assertEquals("http://www.youtube.com/v/new1", get(c, "media_link"));
		// description keeps the unescaped markup while summary has the tags stripped.
		assertEquals("A <b>bold</b> one", get(c, "description"));
		assertEquals("A bold one", get(c, "summary"));
		// pubdate comes from published: 18:30 at +02:00 is 16:30 UTC, whereas updated would give
		// 18:30.
		assertEquals("2012-05-03 16:30:00", get(c, "pubdate"));
		// _data is the local path the thumbnail was saved to; a non-zero length means the download
		// completed.
		File thumb = new File(get(c, "_data"));
		assertTrue(thumb.length() > 0);
		c.moveToNext();
		assertEquals("Old", get(c, "title"));

		// Again, with the older entry changed
		serve("yt.xml", youtubeFeed(String.format(YOUTUBE_ENTRY, "2012-05-01T10:00:00.000Z", "2012-05-04T10:00:00.000Z", "Old", "old1", "Changed"),
				String.format(YOUTUBE_ENTRY, "2012-05-03T18:30:00.000+02:00", "2012-05-03T18:30:00.000Z", "New", "new1", "A &lt;b&gt;bold&lt;/b&gt; one")));
		// Only the older entry's updated date and description differ this time.
		fetch(url, "YOU_TUBE_FEED");
		c = entries(channelId);
		// Still two rows: the refetch changes the existing entry instead of adding one, and it
		// stays last because its published date is unchanged.
		assertEquals(2, c.getCount());
		c.moveToLast();
		assertEquals("Changed", get(c, "description"));
	}

	@Test
	public void rss2RdfAndAtomFeedsAreStored() throws Exception {
		String rss = serve("rss.xml", "<?xml version='1.0'?><rss version='2.0' xmlns:content='http://purl.org/rss/1.0/modules/content/'><channel><title>R</title>"
				+ "<item><title>Rss item</title><link>http://localhost/r1</link><pubDate>Tue, 01 May 2012 12:00:00 +0200</pubDate>"
				+ "<content:encoded><![CDATA[<p>Encoded</p>]]></content:encoded></item></channel></rss>");
		Cursor c = entries(fetch(rss, "NONE"));
		// A null latest toast means this fetch showed no error.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		assertEquals("Rss item", get(c, "title"));
		assertEquals("http://localhost/r1", get(c, "link"));
		// content:encoded supplies the description, and 12:00 at +0200 is stored as 10:00 UTC.
		assertEquals("<p>Encoded</p>", get(c, "description"));
		assertEquals("Encoded", get(c, "summary"));
		assertEquals("2012-05-01 10:00:00", get(c, "pubdate"));

		// In RDF the items sit beside channel under rdf:RDF, and the date comes from dc:date.
		String rdf = serve("rdf.xml", "<?xml version='1.0'?><rdf:RDF xmlns:rdf='http://www.w3.org/1999/02/22-rdf-syntax-ns#'"
				+ " xmlns='http://purl.org/rss/1.0/' xmlns:dc='http://purl.org/dc/elements/1.1/'><channel><title>D</title></channel>"
				+ "<item><title>Rdf item</title><link>http://localhost/d1</link><description>Dee</description><dc:date>2012-06-01T08:00:00Z</dc:date></item></rdf:RDF>");
		c = entries(fetch(rdf, "NONE"));
		assertEquals("Rdf item|http://localhost/d1|Dee|2012-06-01 08:00:00",
				get(c, "title") + "|" + get(c, "link") + "|" + get(c, "summary") + "|" + get(c, "pubdate"));

		String atom = serve("atom.xml", "<?xml version='1.0'?><feed xmlns='http://www.w3.org/2005/Atom' xml:base='http://localhost:8089/blog/index.xml'>"
				+ "<entry xml:base='posts/'><title>Atom entry</title><link rel='alternate' type='text/html' href='/first.html'/>"
				+ "<summary>Sum</summary><updated>2012-07-01T00:00:00Z</updated></entry></feed>");
		c = entries(fetch(atom, "NONE"));
		assertEquals("Atom entry|http://localhost:8089/blog/posts/first.html|Sum|2012-07-01 00:00:00",
				get(c, "title") + "|" + get(c, "link") + "|" + get(c, "summary") + "|" + get(c, "pubdate"));
	}

	@Test
	public void atomLinksWithoutTypeOrRelKeepTheirLinks() throws Exception {
		// Entry A's alternate link has no type and is still kept; entry B's typed replies link is
		// passed over for its bare link.
		String atom = serve("untyped.xml", "<?xml version='1.0'?><feed xmlns='http://www.w3.org/2005/Atom'>"
				+ "<entry><title>A</title><link rel='alternate' href='http://localhost/a'/><updated>2012-07-02T00:00:00Z</updated></entry>"
				+ "<entry><title>B</title><link rel='replies' type='application/atom+xml' href='http://localhost/b.xml'/>"
				+ "<link href='http://localhost/b'/><updated>2012-07-01T00:00:00Z</updated></entry></feed>");
		// A comes first because its updated date is a day later.
		Cursor c = entries(fetch(atom, "NONE"));
		assertEquals("http://localhost/a", get(c, "link"));
		c.moveToNext();
		assertEquals("http://localhost/b", get(c, "link"));
	}

	@Test
	public void absoluteHttpsLinksUnderAnXmlBaseStayAsTheyAre() throws Exception {
		// The entry's xml:base must not change absolute https links; both link and media_link keep
		// their scheme and host.
		String entry = String.format(YOUTUBE_ENTRY, "2012-05-01T10:00:00Z", "2012-05-01T10:00:00Z", "Secure", "s1", "S")
				.replace("<entry>", "<entry xml:base='http://localhost:8089/videos/'>").replace("http://www.youtube.com", "https://www.youtube.com");
		Cursor c = entries(fetch(serve("https.xml", youtubeFeed(entry)), "YOU_TUBE_FEED"));
		assertEquals("https://www.youtube.com/watch?v=s1&feature=youtube_gdata https://www.youtube.com/v/s1", get(c, "link") + " " + get(c, "media_link"));
	}

	@Test
	public void aFeedArrivingInPiecesIsReadWhole() throws Exception {
		String feed = youtubeFeed(String.format(YOUTUBE_ENTRY, "2012-05-01T10:00:00Z", "2012-05-01T10:00:00Z", "Slow", "s2", "S"));
		// Splitting at <feed leaves the XML declaration alone in the first chunk.
		int split = feed.indexOf("<feed");
		// A one-off server on loopback port 8090, apart from the shared one on 8089, answering a
		// single request.
		ServerSocket server = new ServerSocket(8090, 1, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try (Socket socket = server.accept(); OutputStream out = socket.getOutputStream()) {
				// Reads the request once and ignores its content before answering.
				socket.getInputStream().read(new byte[4096]);
				// HTTP/1.0 with no Content-Length, so the body ends when the try block closes the
				// socket.
				out.write(("HTTP/1.0 200 OK\r\nContent-Type: text/xml\r\n\r\n" + feed.substring(0, split)).getBytes("UTF-8"));
				out.flush();
				// The pause makes the rest arrive in a later read, so the reader must wait for
				// more input instead of stopping after the first chunk.
				Thread.sleep(300);
				out.write(feed.substring(split).getBytes("UTF-8"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}).start();
		Cursor c = entries(fetch("http://localhost:8090/slow.xml", "YOU_TUBE_FEED"));
		server.close();
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		assertEquals("Slow", get(c, "title"));
	}

	@Test
	public void mediaRssBranchReadsContentAndThumbnail() throws Exception {
		// The first item has a media:content url and a thumbnail; the second has media:content
		// with no url and must still be stored.
		String url = serve("media.xml", "<?xml version='1.0'?><rss version='2.0' xmlns:media='http://search.yahoo.com/mrss/'><channel>"
				+ "<item><title>Photo</title><link>http://localhost/p1</link><description>Pic</description>"
				+ "<media:content url='http://localhost/p1.jpg'/><media:thumbnail url='http://localhost:8089/thumb.jpg'/></item>"
				+ "<item><title>Sketch</title><link>http://localhost/p2</link><media:content medium='image'/></item></channel></rss>");
		// FLICKR_ACTIVITY selects the media RSS branch.
		Cursor c = entries(fetch(url, "FLICKR_ACTIVITY"));
		assertEquals(2, c.getCount());
		assertEquals("http://localhost/p1.jpg", get(c, "media_link"));
		assertEquals("http://localhost:8089/thumb.jpg", get(c, "thumb"));
		assertTrue(new File(get(c, "_data")).length() > 0);
	}

	@Test
	public void errorsReachTheUserAndBothBroadcastsGoOut() throws Exception {
		// The unclosed p element makes this page malformed as XML, so parsing fails.
		String notXml = serve("page.xml", "<html><body><p>not a feed</body></html>");
		fetch(notXml, "YOU_TUBE_FEED");
		assertEquals("Error parsing XML", ShadowToast.getTextOfLatestToast());
		// Even a failed fetch sends FEED_STARTING then FEED_PROCESSED, each carrying the URL.
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals("com.mivorio.dev64253.app181423.intent.action.FEED_STARTING", sent.get(0).getAction());
		assertEquals(notXml, sent.get(0).getStringExtra("URL"));
		assertEquals("com.mivorio.dev64253.app181423.intent.action.FEED_PROCESSED", sent.get(1).getAction());
		assertEquals(notXml, sent.get(1).getStringExtra("URL"));

		// Nothing listens on port 8099, so the connection fails and the toast names IOException.
		fetch("http://localhost:8099/none.xml", "YOU_TUBE_FEED");
		assertEquals("IOException", ShadowToast.getTextOfLatestToast());
		fetch("not a url", "YOU_TUBE_FEED");
		assertEquals("IllegalArgumentException", ShadowToast.getTextOfLatestToast());
		// Three fetches with two broadcasts each make six.
		assertEquals(6, shadowOf(app).getBroadcastIntents().size());
	}

	@Test
	public void providerKeepsTheNewest100OfABigChannelOnStart() throws Exception {
		ContentResolver r = app.getContentResolver();
		ContentValues channel = new ContentValues();
		channel.put("title", "big");
		long channelId = ContentUris.parseId(r.insert(ChannelsContract.CONTENT_URI, channel));
		// 201 entries one second apart: i=0 is 00:00:00, i=61 is 00:01:01, i=200 is 00:03:20.
		File[] files = new File[201];
		for (int i = 0; i < 201; i++) {
			ContentValues entry = new ContentValues();
			entry.put("channel_id", channelId);
			entry.put("title", "e" + i);
			entry.put("pubdate", String.format("2012-01-01 00:%02d:%02d", i / 60, i % 60));
			entry.put("thumb", "http://localhost/t.jpg");
			// An entry inserted with a thumb gets a _data path from the provider; the test writes
			// one byte there so the file's deletion can be observed.
			Cursor c = r.query(r.insert(ItemsContract.CONTENT_URI, entry), null, null, null, null);
			c.moveToFirst();
			files[i] = new File(get(c, "_data"));
			Files.write(files[i].toPath(), new byte[] { 1 });
		}
		ContentValues noFile = new ContentValues();
		noFile.putNull("_data");
		// e1 is left with a null _data; the trim must still finish with 100 rows.
		r.update(ItemsContract.CONTENT_URI, noFile, "title=?", new String[] { "e1" });
		// Building a new RssFeedDbHelper runs the trim, keeping only the newest 100 rows of the
		// channel.
		new RssFeedDbHelper(app);
		Cursor c = entries(channelId);
		// Of 201 rows, e101 to e200 remain; e100 and older are gone along with their files, while
		// e101's file remains.
		assertEquals(100, c.getCount());
		assertEquals("e200", get(c, "title"));
		c.moveToLast();
		assertEquals("e101", get(c, "title"));
		assertTrue(files[101].exists());
		assertFalse(files[100].exists());
		assertFalse(files[0].exists());
	}

	@Test
	public void providerStoresEntriesWithoutALongChannelIdAndReportsAFailedInsert() {
		ContentResolver r = app.getContentResolver();
		ContentValues entry = new ContentValues();
		entry.put("title", "no channel");
		// With no channel_id the entry is stored under channel 0.
		r.insert(ItemsContract.CONTENT_URI, entry);
		assertEquals("no channel", get(entries(0), "title"));
		entry.put("title", "int channel");
		// An Integer channel_id is accepted as well as a Long.
		entry.put("channel_id", 7);
		r.insert(ItemsContract.CONTENT_URI, entry);
		assertEquals("int channel", get(entries(7), "title"));

		entry.put("title", "bad");
		entry.put("no_such_column", 1);
		// An unknown column makes the insert fail with an IllegalStateException whose message
		// starts with could not insert.
		assertTrue(assertThrows(IllegalStateException.class, () -> r.insert(ItemsContract.CONTENT_URI, entry)).getMessage().startsWith("could not insert"));
	}

	@Test
	public void destroyingTheServiceEndsItsWorkerThread() throws Exception {
		ServiceController<RssService> service = Robolectric.buildService(RssService.class).create();
		// IntentService keeps its worker's Looper in the private mServiceLooper; reading it by
		// reflection gives the worker thread.
		Field looper = IntentService.class.getDeclaredField("mServiceLooper");
		looper.setAccessible(true);
		Thread worker = ((Looper) looper.get(service.get())).getThread();
		service.destroy();
		// Waits up to five seconds; after destroy the thread must have ended.
		worker.join(5000);
		assertFalse(worker.isAlive());
	}
}
