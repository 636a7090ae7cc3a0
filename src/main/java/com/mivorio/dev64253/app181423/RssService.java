/*
 * Runs feed downloads on the IntentService worker, one intent at a time. For each intent it
 * fetches the URL with Apache HttpClient, unwraps gzip if the response says so, builds XML rules,
 * and streams the document through a StreamParser into a FeedEntryWriter bound to the intent's
 * channel id. It broadcasts FEED_STARTING before each request and FEED_PROCESSED when the static
 * activeRequests counter is back at zero. Failures become short messages posted through the
 * Handler that onCreate sets up. The static currentParser lets onDestroy stop a parse that is
 * still running.
 */
package com.mivorio.dev64253.app181423;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.parser.xml.StreamParser;
import com.parser.xml.XmlParseException;
import com.parser.xml.rules.ElementRule;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

public class RssService extends IntentService {
    /**
     * Static, so onDestroy can reach the running parser; it is set just before parsing and cleared
     * after each intent.
     */
    private static StreamParser currentParser = null;
    /**
     * Counts requests in progress; FEED_PROCESSED is only sent when it returns to zero.
     */
    private static int activeRequests = 0;

    private FeedRuleSet ruleSet;

    private long channelId = -1;
    private String url = "";
    /**
     * postMessage reads the handler through this weak reference and silently drops a message if
     * the handler is gone.
     */
    private WeakReference handlerRef = null;
    private Handler handler = null;

    private FeedEntryWriter writer = null;

    public RssService() {
        super("RssService");
        ruleSet = new FeedRuleSet();
    }

    private void postMessage( String s ) {
        if ( handlerRef != null ) {
            Handler handler = (Handler) handlerRef.get();
            if ( handler != null ) {
                // The message is handed to the handler's thread wrapped in a ToastRunnable.
                handler.post(new ToastRunnable(this, s));
            }
        }
    }

    @Override
    protected void onHandleIntent( Intent intent ) {
        // Feed parameters passed in with the intent.
        Bundle bundle = intent.getExtras();
        // Reset first, so an intent without extras leaves no URL from the previous request.
        url = "";

        if ( bundle == null ) {
            return;
        }

        // Bundle.getLong gives 0 when CHANNEL_ID is absent; getString gives null for a missing
        // URL.
        channelId = bundle.getLong("CHANNEL_ID");
        url = bundle.getString("URL");

        boolean mediaSupport = bundle.getBoolean("MEDIA_SUPPORT");
        boolean flickr = bundle.getBoolean("FLICKR_ACTIVITY", false);
        boolean youtube = bundle.getBoolean("YOU_TUBE_FEED", false);

        // The YOU_TUBE_FEED flag overrides MEDIA_SUPPORT and turns media rules off.
        if ( youtube ) {
            mediaSupport = false;
        }

        Intent started = new Intent();
        started.setAction("com.mivorio.dev64253.app181423.intent.action.FEED_STARTING");
        started.addCategory(Intent.CATEGORY_DEFAULT);
        started.putExtra("URL", url);
        started.putExtra("STARTING", true);
        this.sendBroadcast(started);

        activeRequests++;

        // parse the rss/atom feed
        StreamParser parser = currentParser;

        if ( !flickr ) {
            writer = new FeedEntryWriter(getContentResolver(), channelId);

            // Regular feed request
            System.setProperty("httpclient.useragent", "Mozilla/5.0 (com.mivorio.dev64253.app181423)");

            HttpClient client = new DefaultHttpClient();
            HttpParams httpParams = client.getParams();
            try {
                HttpGet get = new HttpGet(url);
                // Socket reads time out after 10000 ms; redirects are off, so the body of a 3xx
                // response is what gets parsed.
                httpParams.setParameter("http.socket.timeout", new Integer(10000));
                httpParams.setParameter("http.useragent", "Mozilla/5.0 (com.mivorio.dev64253.app181423)");

                HttpClientParams.setRedirecting(httpParams, false);

                HttpResponse res = client.execute(get);

                HttpEntity response = res.getEntity();
                InputStream is = response.getContent();

                // Only a gzip Content-Encoding is decoded; any other encoding reaches the parser
                // as it arrived.
                Header header = res.getFirstHeader("Content-Encoding");
                if ( header != null ) {
                    if ( header.getValue().equalsIgnoreCase("gzip") ) {
                        is = new GZIPInputStream(is);
                    }
                }

                PushbackInputStream pis = null;
                try {
                    // The pushback buffer is the same 1024 bytes as the peek, so every peeked byte
                    // can be pushed back.
                    pis = new PushbackInputStream(is, 1024);
                    // Peek at the start of the document to detect the feed format
                    byte[] header1024Bytes = new byte[1024];
                    int headerLength = 0, read;
                    // read may return fewer bytes than asked, so it loops until 1024 bytes or end
                    // of stream; a 300-byte document gives headerLength 300.
                    while ( headerLength < 1024 && (read = pis.read(header1024Bytes, headerLength, 1024 - headerLength)) != -1 ) {
                        headerLength += read;
                    }

                    // Decoded with the default charset only to search for root-element markers;
                    // the unused zero tail of the array does not affect contains.
                    String string1024Bytes = new String(header1024Bytes);
                    boolean atRDF = string1024Bytes.contains("<rdf:RDF");
                    boolean atFeed = string1024Bytes.contains("<feed");
                    boolean atRss = string1024Bytes.contains("<rss");
                    // Pushing back exactly headerLength bytes lets the parser see the document
                    // from its first byte.
                    pis.unread(header1024Bytes, 0, headerLength);

                    // Create the parser to process the feed
                    ArrayList rules = new ArrayList();
                    // The three checks are independent, so a header containing several markers
                    // gets several rule sets, and one with none gives the parser an empty rule
                    // array.
                    if ( atRDF ) {
                        ruleSet.addRules(rules, new RdfChannelParser(), mediaSupport, youtube);
                        ruleSet.addRules(rules, new RdfEntryParser(), mediaSupport, youtube);
                    }
                    if ( atRss ) {
                        ruleSet.addRules(rules, new RssItemRules(false), mediaSupport, youtube);
                    }
                    if ( atFeed ) {
                        ruleSet.addRules(rules, new AtomParser(), mediaSupport, youtube);
                    }
                    ElementRule[] rootElements = new ElementRule[rules.size()];
                    rules.toArray(rootElements);

                    parser = new StreamParser(rootElements);
                    currentParser = parser;
                    parser.parse(pis, writer);
                } catch ( XmlParseException e ) {
                    // XmlParseException must be caught before the generic Exception to get its own
                    // message; other errors report only the exception's class name.
                    postMessage("Error parsing XML");
                } catch ( Exception e ) {
                    postMessage(e.getClass().getSimpleName());
                } finally {
                    if ( pis != null ) {
                        pis.close();
                    }
                    is.close();
                }
            } catch ( IOException e ) {
                postMessage("IOException");
            } catch ( IllegalArgumentException e ) {
                postMessage("IllegalArgumentException");
            } catch ( IllegalStateException e ) {
                postMessage("IllegalStateException, invalid URL.");
            }
            // Runs whether or not the request failed, because every exception above is caught.
            client.getConnectionManager().shutdown();
        } else {
            // special case for Flickr feed requests
            writer = new FeedEntryWriter(getContentResolver(), channelId);

            // This FLICKR_ACTIVITY path skips format sniffing and always uses RssItemRules(true)
            // with media on and the YouTube flag off, whatever the intent said.
            System.setProperty("httpclient.useragent", "com.mivorio.dev64253.app181423");

            HttpClient client = new DefaultHttpClient();
            HttpParams httpParams = client.getParams();
            try {
                HttpGet get = new HttpGet(url);
                httpParams.setParameter("http.socket.timeout", new Integer(10000));

                HttpClientParams.setRedirecting(httpParams, false);

                HttpResponse res = client.execute(get);

                HttpEntity response = res.getEntity();
                InputStream is = response.getContent();

                Header header = res.getFirstHeader("Content-Encoding");
                if ( header != null ) {
                    if ( header.getValue().equalsIgnoreCase("gzip") ) {
                        is = new GZIPInputStream(is);
                    }
                }

                PushbackInputStream pis = null;
                try {
                    pis = new PushbackInputStream(is, 1024);
                    ArrayList rules = new ArrayList();
                    ruleSet.addRules(rules, new RssItemRules(true), true, false);
                    ElementRule[] rootElements = new ElementRule[rules.size()];
                    rules.toArray(rootElements);

                    // Create the parser to process the feed
                    parser = new StreamParser(rootElements);
                    currentParser = parser;
                    parser.parse(pis, writer);
                } catch ( XmlParseException e ) {
                    postMessage("Error parsing XML");
                } catch ( Exception e ) {
                    postMessage(e.getClass().getSimpleName());
                } finally {
                    if ( pis != null ) {
                        pis.close();
                    }
                    is.close();
                }
            } catch ( IOException e ) {
                postMessage("IOException");
            } catch ( IllegalArgumentException e ) {
                postMessage("IllegalArgumentException");
            } catch ( IllegalStateException e ) {
                postMessage("IllegalStateException, invalid URL.");
            }
            client.getConnectionManager().shutdown();
        }

        activeRequests--;
        // Sent only when no other request is counted as active, and carries the URL of the request
        // that just ended.
        if ( activeRequests == 0 ) {
            Intent processed = new Intent();
            processed.setAction("com.mivorio.dev64253.app181423.intent.action.FEED_PROCESSED");
            processed.addCategory(Intent.CATEGORY_DEFAULT);
            processed.putExtra("URL", url);
            processed.putExtra("STARTING", false);
            this.sendBroadcast(processed);
        }

        // Cleared so that onDestroy does not stop a parser that has already finished.
        if ( currentParser != null ) {
            currentParser = null;
        }
    }

    @Override
    public void onDestroy() {
        if ( currentParser != null ) {
            // Stops a parse still in progress when the service is torn down, then forgets it.
            currentParser.stop();
            currentParser = null;
        }
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs on the main thread, so this Handler and the toasts posted to it run there
        // rather than on the worker thread.
        handler = new Handler();
        handlerRef = new WeakReference(handler);
    }
}
