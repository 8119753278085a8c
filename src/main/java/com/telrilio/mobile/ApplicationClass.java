/*
 * Sets up process-wide services at app start: multidex loading, optional analytics, the ExoPlayer
 * user agent, a default font chosen by the saved language, and the shared image loader stored in
 * MainActivity's static fields. onCreate runs these steps in order inside one try block. A failure
 * in an early step therefore skips every later one and is only logged. The two data source factory
 * methods read the userAgent field, which only onCreate assigns.
 */
package com.telrilio.mobile;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.telrilio.classes.AppConfig;
import com.telrilio.classes.AppUtils;
import com.telrilio.classes.TypefaceLoader;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;

import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;

/**
 * ACRA sends crash reports as JSON using an HTTP PUT to the form URI given here.
 */
@ReportsCrashes(
        formUri = "http://crash-reports.example/report/report.php",
        httpMethod = HttpSender.Method.PUT,
        reportType = HttpSender.Type.JSON)
public class ApplicationClass extends Application {

    private static final String PROPERTY_ID = "UA-XXXXXXXX-X";
    private static final String TAG = "MyApp";
    public static int GENERAL_TRACKER = 0;
    SharedPreferences preferences;
    String language;
    protected String userAgent;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so that classes in secondary dex files
        // can be loaded on platforms without native multidex support.
        MultiDex.install(this);
    }

    /**
     * DefaultDataSourceFactory serves local URIs such as files, assets and content itself and
     * passes network URIs to the HTTP factory built below; both share the same bandwidth meter.
     */
    public DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultDataSourceFactory(this, bandwidthMeter,
                buildHttpDataSourceFactory(bandwidthMeter));
    }

    /**
     * Reads userAgent at call time; it is null if onCreate has not run yet or failed before the
     * user agent step.
     */
    public HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            // The analytics instance is created only when this config value is exactly "1";
            // otherwise mFirebaseAnalytics stays null.
            if (AppConfig.SETTING_TWO.equals("1")) {

                // initialize firebase analytics
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

            }

            try {
                // Wrapped in its own try so that a failure here is logged without aborting the
                // rest of startup.
                AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
            } catch (Exception ex) {
                Log.v("Ucrop Application Class Exception", "" + ex.getMessage());
            }

            userAgent = Util.getUserAgent(this, AppConfig.APP_NAME);

            ActivityLifecycleTracker.register(this);

            // Preferences from User
            preferences = getSharedPreferences(AppConfig.PREFS_NAME, MODE_PRIVATE);

            // Pick the font by the saved language
            language = preferences.getString(AppConfig.LANGUAGES_KEY, "");

            // Font choice by saved language: "ar" gets the regular font path, "en" and "fr" the
            // bold path with the config flag, and any other value, including the empty default
            // when nothing is saved yet, the bold path with true passed directly.
            if (language.equals("ar")) {
                TypefaceLoader.overrideFont(getApplicationContext(), "SERIF", AppConfig.FONT_REGULAR_PATH,
                        AppConfig.FLAG_ENABLED);
            } else if (language.equals("en") || language.equals("fr")) {
                TypefaceLoader.overrideFont(getApplicationContext(), "SERIF", AppConfig.FONT_BOLD_PATH,
                        AppConfig.FLAG_ENABLED);
            } else {
                TypefaceLoader.overrideFont(getApplicationContext(), "SERIF", AppConfig.FONT_BOLD_PATH,
                        true);
            }

            // Root directory of the image disk cache; UnlimitedDiskCache never evicts files by
            // size, so this folder grows with every new image.
            File cacheDir = new File(AppUtils.getAppFilesPath(this));

            // Initialize imageloader
            MainActivity.displayOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.textloading)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .showImageForEmptyUri(R.drawable.aplitvlogo1)
                    .showImageOnFail(R.drawable.aplitvlogo1)
                    .resetViewBeforeLoading(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();

            // Build the image loader configuration
            ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(this);
            // WeakMemoryCache holds bitmaps through weak references so the garbage collector can
            // reclaim them. denyCacheImageMultipleSizesInMemory keeps one decoded size per URI.
            // FIFO loads images in request order. The shared options, which decode as RGB_565 (2
            // bytes per pixel instead of 4), become the default for every display call.
            configBuilder.memoryCache(new WeakMemoryCache())
                    .diskCache(new com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache(cacheDir))
                    .threadPriority(1)
                    .denyCacheImageMultipleSizesInMemory()
                    .tasksProcessingOrder(QueueProcessingType.FIFO)
                    .defaultDisplayImageOptions(MainActivity.displayOptions);

            ImageLoaderConfiguration config = configBuilder.build();

            // Initialize ImageLoader with configuration
            if (MainActivity.imageLoader == null) {
                // ImageLoader is a singleton; init runs only while the static field is still null,
                // so the configuration is applied only the first time.
                MainActivity.imageLoader = ImageLoader.getInstance();
                MainActivity.imageLoader.init(config);
            }
        } catch (Exception ex) {
            // Any exception from the steps above ends up here and is only logged, leaving every
            // later step undone.
            Log.v("Configuration Exception", "" + ex.getMessage());
        }

    }

    public enum TrackerType {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

}
