/*
 * Sets up the Universal Image Loader and shows images in ImageViews through it. init configures
 * the global loader that getInstance and SetImage then use, so it runs first. getInstance builds
 * the default display options once and clears the disk cache, and SetImage uses those options when
 * the caller passes none. When the saved wifi-only picture setting is 1 and wifi is not connected,
 * SetImage passes an empty uri, so no download starts.
 */
package com.android.ydl.duefun.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.ImageView;

import com.android.ydl.duefun.R;
import com.android.ydl.duefun.db.DueFunSp;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ImageUtils {
    /**
     * Null until the first getInstance call fills it.
     */
    private static DisplayImageOptions options;// 配置图片加载及显示选项

    public static void init(Context ct) {
        // Three loader threads at lowered priority; the memory cache holds 10 * 1024 * 1024 =
        // 10485760 bytes, images kept in memory are capped at 480 x 800, and LIFO order loads the
        // newest request first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(ct)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCacheExtraOptions(480, 800)
                .memoryCache(new UsingFreqLimitedMemoryCache(10 * 1024 * 1024)).memoryCacheSize(10 * 1024 * 1024)
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();

        ImageLoader.getInstance().init(config);
    }

    private static ImageUtils INSTANCE = null;

    public static ImageUtils getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ImageUtils();
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.pic_loading_small) // 设置图片下载期间显示的图片
                    .showImageForEmptyUri(R.drawable.pic_loading_small) // 设置图片Uri为空或是错误的时候显示的图片
                    .showImageOnFail(R.drawable.pic_loading_small) // 设置图片加载或解码过程中发生错误显示的图片
                    .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                    .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)// 设置图片以如何的编码方式显示
                    .displayer(new RoundedBitmapDisplayer(20)).build(); // 设置成圆角图片
            // Runs only when the instance is first made, so the disk cache is cleared once while
            // the class stays loaded.
            ImageLoader.getInstance().clearDiskCache();
        }
        return INSTANCE;
    }

    /**
     * 是否是wifi
     *
     * @param context
     * @return
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Asks for the wifi network only; the result is true just when that network is connected.
        NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifiNetworkInfo.isConnected();
    }

    public void SetImage(String uri, ImageView iv, DisplayImageOptions op) {
        // With the default options, an empty uri shows the empty-uri drawable, which is the same
        // loading picture.
        if (DueFunSp.getInt(PubConstant.SP_WIFI_PIC, 0) == 1 && !isWifiConnected(iv.getContext())) {
            uri = "";
            Log.d("xx", "url=null");
        }
        // A null op falls back to the shared default options.
        DisplayImageOptions dio = op;
        if (op == null) {
            dio = options;
        }
        ImageLoader.getInstance().displayImage(uri, iv, dio, null);
    }
}
