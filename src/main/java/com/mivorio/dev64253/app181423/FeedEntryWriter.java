/*
 * Collects one feed item's fields as parser handlers report them and writes the item as a row
 * through a ContentResolver at ItemsContract.CONTENT_URI. Handlers call setField with keys such as
 * title or link. ItemEndHandler calls reset at the start of an item and save at its end, so the
 * two calls bracket each item. Before writing, save fills empty fields from related ones, builds a
 * plain-text summary with Jsoup and, when a thumb URL is set, downloads and scales the image and
 * writes it as JPEG to the new row's stream. The feed-wide base URL survives reset and prefixes
 * relative links in later items.
 */
package com.mivorio.dev64253.app181423;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public final class FeedEntryWriter {

    /**
     * reset needs defaultDate set first because it copies that value into pubDate. feedXmlBase is
     * set here because reset never touches it.
     */
    FeedEntryWriter(ContentResolver contentresolver, long rssFeedId)
    {
        resolver = contentresolver;
        channelId = rssFeedId;
        defaultDate = DateUtils.getDefaultDate();
        reset();
        feedXmlBase = "";
    }

    /**
     * Clears the per-item fields, including the item's own xmlBase, and keeps feedXmlBase,
     * channelId and the resolver for the next item.
     */
    public final void reset()
    {
        title = "";
        link = "";
        media_link = "";
        thumb = "";
        description = "";
        content = "";
        pubDate = defaultDate;
        updated = "";
        encoded = "";
        xmlBase = "";
        active = true;
    }

    public final void save()
    {
        Bitmap bitmap = null;
        if(active)
        {
            ContentValues cv = new ContentValues();
            // Check for missing description, and fill in with encoded
            if( (null == description || description.equals("")) &&
            	(null != encoded && !encoded.equals("")) )
            {
            	description = encoded;
            }
            // Check for missing content, and fill in with encoded
            if( (null == content || content.equals("")) &&
            	(null != encoded && !encoded.equals("")) )
            {
            	content = encoded;
            }
            // Check for missing pubdate, and fill in with updated
            if(pubDate.equals(defaultDate) &&
            		(null != updated
            		&& !updated.equals("")))
            {
            	pubDate = updated;
            }
            cv.put("title", title);
            cv.put("link", link);
            cv.put("media_link", media_link);
            cv.put("description", description);
            cv.put("content", content);
            cv.put("channel_id", Long.valueOf(channelId));
            cv.put("pubdate", pubDate);
            cv.put("updated", updated);
            cv.put("thumb", thumb);
            // Take description first. If no description, then use content
            String contentTest = description;
            if((null == contentTest || contentTest.equals("")))
            	contentTest = content; 
            // Strip the html from the summary text
    		Document doc = Jsoup.parse(contentTest);
    		if(null == doc)
    			doc = Jsoup.parseBodyFragment(contentTest); 
    		// body().text() drops the tags, so "<p>Hi <b>there</b></p>" gives "Hi there". That
    		// text is then cut to 300 characters.
    		String sum;
    		if (null != doc)
    			sum = doc.body().text();
    		else
    			sum = contentTest;
			// Store only the first 300 characters
   			cv.put("summary", (sum.length() > 300) ? sum.substring(0, 300) : sum);

            // If we need to download a thumbnail and save it locally, do it now
            if(null != thumb && !thumb.equals("")) {
	            try
	            {           	            
	            	// The first pass only decodes the bounds, to learn the image size. That stream
	            	// is then closed and the URL opened again for the real decode, because the
	            	// first read has used it up.
	            	InputStream stream = (InputStream) new URL(thumb).getContent();
	            	BufferedInputStream buf = new BufferedInputStream(stream, 4096);
	                BitmapFactory.Options opts;
	                opts = new BitmapFactory.Options();
	                opts.inJustDecodeBounds = true;
	               	BitmapFactory.decodeStream(new FullySkippingInputStream(buf), null, opts);
	
	                // A size of -1 means the bounds could not be read. opts becomes null, so the
	                // second pass decodes at full size.
	                if( (opts.outWidth == -1) || (opts.outHeight == -1))
	                    opts = null;
	                else
	                {
	                	// The side farther from 100 pixels sets the factor: the largest power of
	                	// two not above side/100, using integer division. For 640x480,
	                	// |480-100|=380 is less than |640-100|=540, so width is used: 640/100=6,
	                	// floor(log2 6)=2, giving inSampleSize 4 and a 160x120 bitmap. Images
	                	// under 40000 pixels keep the default sample size of 1.
	                	boolean useHeight = Math.abs(opts.outHeight - 100) >= Math.abs(opts.outWidth - 100);
	
	                	// Compute closest power of 2 based on whichever minimum constraint leads to 100+ pixels
	                	if(opts.outHeight * opts.outWidth >= 40000)
	                	{
	                		double widthOfHeight = opts.outHeight / 100;
	                		double widthOfWidth = opts.outWidth / 100;
	                		double pow = (useHeight) ? widthOfHeight : widthOfWidth;
	                		pow = Math.log(pow)/Math.log(2);
	                		pow = Math.floor(pow);
	                		pow = Math.pow(2, pow);
	                		opts.inSampleSize = (int)pow; 
	                	}
	                	opts.inJustDecodeBounds = false;
	                }
	                
	                buf.close();
	                if(null != stream)
	                	stream.close();
	                
	            	stream = (InputStream) new URL(thumb).getContent();
	            	buf = new BufferedInputStream(stream, 4096);
	            	bitmap = BitmapFactory.decodeStream(new FullySkippingInputStream(buf), null, opts);
	            	// A failed decode empties the thumb column, as does any exception while
	            	// fetching.
	            	if(null == bitmap) {
	            		cv.put("thumb", "");
	            	}
	            	buf.close();
	            	if(null != stream)
	            		stream.close();
	            } catch(Exception ex)
	            {
	            	cv.put("thumb", "");
	            }
            }
            // The image can be written only after the insert, because openOutputStream needs the
            // row's Uri. It is stored as JPEG at quality 50, and if that write fails the inserted
            // row stays.
            Uri uri = resolver.insert(ItemsContract.CONTENT_URI, cv);
            if (null != bitmap)
            {
                try {
					OutputStream ostream = resolver.openOutputStream(uri, "w");
		            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 50, ostream);
		            ostream.flush();
		            ostream.close();
            	} catch (Exception e) {
            	}        
            }
        }
    }

    /**
     * Unknown keys are ignored.
     */
    public final void setField(String key, String value)
    {
        if(key == "title")
        {
        	title = value;
        } else if(key == "link") {
            if(value != null && value.startsWith("/"))
                value = value.substring(1);
            if(value != null) {
            	if(!xmlBase.equals("") && value.indexOf("://") == -1)               
            		link = xmlBase + "/" + value;
            	else
            		link = value;
            }
            link = link.replaceAll("\0", "");            
        } else if(key == "media_link") {
            // Same relative-link handling as for link.
            if(value != null && value.startsWith("/"))
                value = value.substring(1);
            if(value != null) {
            	if(!xmlBase.equals("") && value.indexOf("://") == -1)               
            		media_link = xmlBase + "/" + value;
            	else
            		media_link = value;
            }
            media_link = media_link.replaceAll("\0", "");            
        } else if(key == "description") {        	
        	// Repeated description or content values are joined with one space rather than
        	// replaced, so several calls for one item build one string.
        	if(!description.equals("")) {
        		description += " ";
        	}
        	description += value;
        } else if(key == "content") {
        	if(!content.equals("")) {
        		content += " ";
        	}
        	content += value;
        } else if(key == "pubdate") {        	
        	pubDate = DateUtils.convertDate(value);
        } else if(key == "updated") {
        	updated = DateUtils.convertDate(value);
        } else if(key == "thumb") {
        	thumb = value;
        } else if(key == "encoded") {
        	encoded = value;
        } else if(key == "xmlbase") { 
            if(value.startsWith("/"))
                value = value.substring(1);
            if(value.endsWith("/"))
                value = value.substring(0, value.length() - 1);
            if(xmlBase.equals(""))
            {
                if(!feedXmlBase.equals(""))
                    xmlBase = feedXmlBase + "/" + value;
                else
                    xmlBase = value;
            } else
            {
            	xmlBase = xmlBase + "/" + value;
            }
        } else if(key == "feed_xmlbase") {
        	int lastIndexOf = value.lastIndexOf("/");
        	if(lastIndexOf != -1 && value.indexOf(".", lastIndexOf) != -1)
        		value = value.substring(0, lastIndexOf);
        	// clear off ending slash
        	if(value.endsWith("/")) {
        		value = value.substring(0, value.length() - 1);
        	}
        	feedXmlBase = value;
        }
    }

	/**
	 * save compares pubDate with this marker to tell whether any pubdate arrived for the item.
	 */
	private String defaultDate;
    private String title;
    private String link;
    private String media_link;
    private String thumb;
    private String description;
    private String content;
    private String pubDate;
    private String updated;
    private String encoded;
    /**
     * Per-item base built from xml:base values and cleared by reset. feedXmlBase is the feed-wide
     * base that starts it.
     */
    private String xmlBase;
    private String feedXmlBase;
    private long channelId;
    private ContentResolver resolver;
    private boolean active;
}
