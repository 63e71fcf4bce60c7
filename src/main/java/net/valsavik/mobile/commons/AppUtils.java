package net.valsavik.mobile.commons;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Collections;

import net.valsavik.mobile.data.Article;
import net.valsavik.mobile.data.FavoriteEntry;
import net.valsavik.mobile.data.types.ItemType;

/**
 * Shared helpers: the Volley queue and image loader, network and version checks, the analytics
 * tracker, the ads flag of the stored app config, the action bar set-up, the article lists of the
 * news pager and the app's typefaces.
 */
public final class AppUtils {
    private static RequestQueue requestQueue;
    private static ImageLoader imageLoader;
    private static Tracker tracker;

    private AppUtils() {
    }

    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    public static synchronized ImageLoader getImageLoader(Context context) {
        if (imageLoader == null) {
            final LruCache<String, Bitmap> cache = new LruCache<>(50);
            imageLoader = new ImageLoader(getRequestQueue(context), new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return imageLoader;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    @SafeVarargs
    public static <P> void executeTask(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    public static synchronized Tracker getTracker(Context context) {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(context.getApplicationContext())
                    .newTracker("UA-00000000-1");
        }
        return tracker;
    }

    /** The ads flag of the stored app config. */
    public static boolean canDisplayAds(Context context, String tag) {
        boolean enabled = PreferenceStore.getBoolean(context, "ads_enabled", false);
        Log.d(tag, "ads enabled: " + enabled);
        return enabled;
    }

    public static void logAdError(String tag, String adUnit, int errorCode) {
        Log.e(tag, "ad " + adUnit + " failed to load, error " + errorCode);
    }

    /**
     * Shows {@code title} in the action bar and in the recent-tasks entry, with {@code colour}
     * behind it there. Callers pass false as the last argument.
     */
    public static void setupActionBar(AppCompatActivity activity, String title, int colour, boolean flag) {
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setTitle(title);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.setTaskDescription(new ActivityManager.TaskDescription(title, null, colour));
        }
    }

    /** The newest {@code limit} articles. */
    public static ArrayList<Article> getNewsList(Context context, int limit) {
        return Article.getLatestNews(context, limit);
    }

    /** The articles of the menu section {@code menuId}. */
    public static ArrayList<Article> getNewsList(Context context, long menuId) {
        return Article.getNewsByCategory(context, menuId);
    }

    /** The articles about the teams stored as Mon FM favourites. */
    public static ArrayList<Article> getFavoriteTeamsNews(Context context) {
        ArrayList<Long> teams = new ArrayList<>();
        for (FavoriteEntry favorite : FavoriteEntry.findAll(context, ItemType.TEAM)) {
            teams.add(favorite.id);
        }
        ArrayList<Article> news = new ArrayList<>();
        for (Article article : Article.getAllNews(context)) {
            if (!Collections.disjoint(article.teamIds, teams)) {
                news.add(article);
            }
        }
        return news;
    }

    /** The newest {@code limit} articles of the category {@code filter}. */
    public static ArrayList<Article> getFilteredNews(Context context, int filter, int limit) {
        ArrayList<Article> news = Article.getNewsByCategory(context, filter);
        return new ArrayList<>(news.subList(0, Math.min(limit, news.size())));
    }

    /** Regular typeface. */
    public static Typeface getRegularTypeface(Context context) {
        return Typeface.create("sans-serif", Typeface.NORMAL);
    }

    /** Medium typeface. */
    public static Typeface getMediumTypeface(Context context) {
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    /** Light typeface. */
    public static Typeface getLightTypeface(Context context) {
        return Typeface.create("sans-serif-light", Typeface.NORMAL);
    }
}
