/*
 * Bridges a page script in a WebView to one NewAd. Most @JavascriptInterface methods either
 * forward a call to the ad or return one of its values as a string. sendVideoTrack builds a JSON
 * tracking body from the ad's ids and sends it. getUrl reads a URL's text on its own thread with a
 * caller-given timeout. Both of those return a string carrying a "status" and a "value" key.
 */
package io.presage.byte_;

import android.webkit.JavascriptInterface;

import c.l;
import c.y;

import com.c.a.f;
import com.c.a.w;

import io.presage.ads.NewAd;
import io.presage.char_.ChangKoehan;
import io.presage.model.Parameter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class KyoKusanagi {

    /**
     * Set only by the constructor; the forwarding, getter and tracking methods all read this one
     * ad.
     */
    private NewAd ad;

    public KyoKusanagi(NewAd ad) {
        this.ad = ad;
    }

    @JavascriptInterface
    public void onFormatEvent(String event) {
        ad.onFormatEvent(event);
    }

    @JavascriptInterface
    public void onFormatError(String errorCode, String error) {
        ad.onFormatError(errorCode, error);
    }

    @JavascriptInterface
    public String getAd() {
        String jsonAd = ad.getJsonAd();
        return jsonAd;
    }

    @JavascriptInterface
    public String getId() {
        return(ad.getId());
    }

    @JavascriptInterface
    public String getLinkUrl() {
        return(ad.getLinkUrl());
    }

    @JavascriptInterface
    public String getCampaignId() {
        return(ad.getCampaignId());
    }

    @JavascriptInterface
    public String getClientTrackerPattern() {
        return(ad.getClientTrackerPattern());
    }

    @JavascriptInterface
    public String getAdvertiserId() {
        return(ad.getAdvertiser().getId());
    }

    @JavascriptInterface
    public String getAdvertiserName() {
        return(ad.getAdvertiser().getName());
    }

    @JavascriptInterface
    public String get(String paramName) {
        // The ad's override for paramName is passed to gson.a, and that call's string result is
        // returned to the script.
        Parameter parameter = ad.getOverridedParameter(paramName);
        f gson = new f();
        return(gson.a(parameter));
    }

    @JavascriptInterface
    public void execute(String action) {
        ad.onExecuteAction(action);
    }

    @JavascriptInterface
    public String sendVideoTrack(String eventName) {

        // The reply is built without reading anything from the send below, so the script gets "ok"
        // with an empty value whenever this method returns.
        w jsonResponse = new w();

        JSONObject content = new JSONObject();
        JSONObject reqObj = ChangKoehan.a().k().b().a();

        try {
            content.put("event", eventName);
            content.put("campaign_id", ad.getCampaignId());
            content.put("advert_id", ad.getId());
            content.put("advertiser_id", ad.getAdvertiser().getId());
            content.put("id", ad.getAdUnitId());
            reqObj.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        y post = ChangKoehan.a().k().b().b();

        ChangKoehan.a().k().a(ChangKoehan.a().o());
        // The body sent is reqObj as a string, with the content object added above.
        ChangKoehan.a().k().a(ChangKoehan.a().k().d("videotracking"), post, 1, reqObj.toString(), null, null);

        jsonResponse.a("status", "ok");
        jsonResponse.a("value", "");

        return(jsonResponse.toString());
    }

    @JavascriptInterface
    public String getUrl(String url, long timeout) {
        w jsonResponse = new w();
        FutureTask<String> get;

        // Each call starts a fresh thread, and the task is never cancelled, so after a timeout
        // that thread keeps reading until it ends on its own.
        get = new FutureTask<String>(new UrlContentLoader(url));
        new Thread(get).start();

        try {
            String result = get.get(timeout, TimeUnit.MILLISECONDS);

            jsonResponse.a("status", "ok");
            jsonResponse.a("value", result);
        } catch (InterruptedException e) {
            jsonResponse.a("status", "error");
            jsonResponse.a("value", e.toString());
            e.printStackTrace();
        } catch (ExecutionException e) {
            jsonResponse.a("status", "error");
            jsonResponse.a("value", e.toString());
            e.printStackTrace();
        } catch (TimeoutException e) {
            jsonResponse.a("status", "error");
            jsonResponse.a("value", e.toString());
            e.printStackTrace();
        }
        return(jsonResponse.toString());
    }

    /**
     * Callable that reads everything at one URL into a single string for getUrl's FutureTask.
     */
    private static class UrlContentLoader implements Callable<String> {

        private String url;

        @Override
        public String call() {
            return(readContent());
        }

        public UrlContentLoader(String url) {
            this.url = url;
        }

        public String readContent() {
            URL object;
            BufferedReader in = null;
            String page = "";

            try {
                object = new URL(url);
            } catch (MalformedURLException e) {
                // call() declares no checked exceptions, so the parse failure is rethrown
                // unchecked and surfaces through the future.
                throw new RuntimeException(e);
            }

            try {
                if (object.getProtocol().equals("file")) {
                    // Only files inside the app's cache folder (java.io.tmpdir on Android) are read.
                    File file = new File(object.getPath()).getCanonicalFile();
                    // Both sides are canonical and the separator is appended, so "/tmp/../x"
                    // resolves outside and fails, and a sibling such as "/tmp2/x" fails too,
                    // because "/tmp2" does not start with "/tmp/".
                    if (!file.getPath().startsWith(new File(System.getProperty("java.io.tmpdir")).getCanonicalPath() + File.separator)) {
                        throw new FileNotFoundException(object.getPath());
                    }
                    in = new BufferedReader(new FileReader(file));
                } else {
                    // Any scheme other than file is fetched through the shared client call with a
                    // "Content-Type"/"text/xml" pair, and its body is read as a character stream.
                    y post = new y.a_2().a("Content-Type", "text/xml").a();

                    final l okRh = ChangKoehan.a().k().a(url, post, 0, "");

                    in = new BufferedReader(new InputStreamReader(okRh.g.c().l()));
                }

                StringBuilder content = new StringBuilder();
                char[] buffer = new char[4096];
                int count;
                // Reads in chunks of up to 4096 chars until read returns -1, so page stays "" only
                // when the source is empty.
                while((count = in.read(buffer)) != -1){
                    content.append(buffer, 0, count);
                }
                page = content.toString();

            } catch(Exception e) {
                // A failed read ends the task in error, so getUrl reports it instead of a part.
                throw new RuntimeException(e);
            } finally {
                // A close error is ignored so that it replaces neither the text already read nor
                // the exception being thrown.
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                    }
                }
            }
            return(page);
        }
    }
}
