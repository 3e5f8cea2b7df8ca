package com.rensalix.baai.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.rensalix.baai.BaAiApp;
import com.rensalix.baai.R;
import com.rensalix.baai.constants.APIConstance;
import com.rensalix.baai.db.BinaryDirs;

import java.io.File;

public class BaaiImageLoader {
	private static final String TAG = BaaiImageLoader.class.getSimpleName();
	/**
	 * Placeholder avatars for loadUserIcon; its random index only reaches the first four entries,
	 * so the last one is never picked there.
	 */
	static int[] drawables = new int[] {
		R.drawable.launcher1_1,
		R.drawable.launcher2_2,
		R.drawable.launcher3_3,
		R.drawable.launcher4_4,
		R.drawable.splash
	};
	
	/**
	 * Returns the shared loader and configures it only on the first call; the isInited check keeps
	 * init from running twice on the same singleton.
	 */
	public static ImageLoader getInstance() {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			File imgDownload = new File(BinaryDirs.rootPath, BinaryDirs.DOWNLOAD_IMG_DIR);
			if (!imgDownload.exists())
				imgDownload.mkdir();
			// RGB_565 stores two bytes per pixel instead of four, which halves bitmap memory but
			// drops alpha.
			DisplayImageOptions opt = 
					new DisplayImageOptions.Builder()
					.bitmapConfig(Bitmap.Config.RGB_565)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.build();

			// Decoded images kept in memory and on disk are limited to the screen's pixel size.
			int width = BaAiApp.context.getResources().getDisplayMetrics().widthPixels;
			int height = BaAiApp.context.getResources().getDisplayMetrics().heightPixels;

			ImageLoaderConfiguration config = 
					new ImageLoaderConfiguration.Builder(BaAiApp.context)
					.memoryCacheExtraOptions(width, height)
					.diskCacheExtraOptions(width, height, null)
					.threadPoolSize(3)
					.threadPriority(Thread.NORM_PRIORITY - 1)
					.tasksProcessingOrder(QueueProcessingType.FIFO)
					.denyCacheImageMultipleSizesInMemory()
					.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
					.memoryCacheSizePercentage(13)
					.diskCache(new UnlimitedDiscCache(imgDownload))
					.defaultDisplayImageOptions(opt)
					.build();
			// Initializes the same singleton already held in loader, so returning loader below
			// gives the configured instance.
			ImageLoader.getInstance().init(config);
		}
		return loader;
	}
	
	
	public static void displayImageFromNet(String uri, ImageView iv) {
		// Server-relative paths become absolute URLs: "/upload/a.jpg" becomes "/api/upload/a.jpg"
		// and then gets the HTTP host prepended. A null uri throws here.
		if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
			//from network
			if(!uri.startsWith("/api")) {
				uri = "/api" + uri;
			}
			uri = APIConstance.USE_HTTP_HOST + uri;
		}
		getInstance().displayImage(uri, iv);
	}
	
	/*
	 * scheme doesn't wrap
	 */
	public static String getLocalUri(String uri) {
		return "file://" + uri;
	}
	
	/*
	 * local file
	 */
	public static void displayImageFromLocalPath(String uri, ImageView iv) {
		//from local file
		uri = "file://" + uri;
		getInstance().displayImage(uri, iv);
	}
	
	public static void displayImageFromPathOrUri(String uri, ImageView iv) {
		// Any string with a scheme separator goes to the loader unchanged; a bare path is treated
		// as a local file.
		if (uri.contains("://")) {
			getInstance().displayImage(uri, iv);
		} else {
			displayImageFromLocalPath(uri, iv);
		}
	}
	/*
	 * drawable
	 */
	public static void displayImageFromDrawableWithOption(int drawable, ImageView iv, DisplayImageOptions opts) {
		String uri = "drawable://" + drawable;
		getInstance().displayImage(uri, iv, opts);
	}
	
	/*
	 * drawable
	 */
	public static void displayImageFromDrawable(int drawable, ImageView iv) {
		String uri = "drawable://" + drawable;
		getInstance().displayImage(uri, iv);
	}
	
	/**
	 * Load user icon
	 * @param uri
	 * @param iv
	 */
	public static void loadUserIcon(String uri, final ImageView iv) {
		// Null or empty URIs get a random placeholder; Math.random() * 4 is below 4, so rand is 0
		// to 3. The null display call runs before setImageResource so the placeholder is set last.
		// The URL tag is cleared so a later real URI is not mistaken for one already shown.
		if (uri == null || uri.isEmpty()) {
			int rand = (int)(Math.random() * 4);
			getInstance().displayImage(null, iv);
			iv.setImageResource(drawables[rand]);
			iv.setTag(R.id.url, null);
			return;
		}

		if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
			//from network
			if(!uri.startsWith("/api")) {
				uri = "/api" + uri;
			}
			uri = APIConstance.USE_HTTP_HOST + uri;
		}

		// R.id.url holds the URI that last finished loading into this view; if it matches, the
		// image is already shown and the reload is skipped, which matters when list rows are
		// rebound.
		Object tagVal = iv.getTag(R.id.url);
		if (tagVal != null && tagVal.toString().equals(uri)) {
			return;
		}

		// Clears the old bitmap so a reused view does not show the previous icon while the new one
		// loads.
		iv.setImageBitmap(null);
		iv.setTag(null);
		getInstance().displayImage(uri, iv, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// The tag is written only on success, so a failed or cancelled load is tried again
				// on the next call with the same URI.
				view.setTag(R.id.url, imageUri);
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}

	/**
	 * Display image with specified scheme(defaultScheme) of unknown schemed uri
	 * @param imageUri
	 * @param imageView
	 * @param defaultScheme
	 */
	public static void displayImage(String imageUri, ImageView imageView, ImageDownloader.Scheme defaultScheme) {
		ImageDownloader.Scheme schema = ImageDownloader.Scheme.ofUri(imageUri);
		if (schema == ImageDownloader.Scheme.UNKNOWN) {
			if (defaultScheme == ImageDownloader.Scheme.HTTP) {
				if(!imageUri.startsWith("/api")) {
					imageUri = "/api" + imageUri;
				}
				imageUri = APIConstance.USE_HTTP_HOST + imageUri;
			} else {
				imageUri = defaultScheme.wrap(imageUri);
			}
		}
		getInstance().displayImage(imageUri, imageView);
	}
	
	public static void displayImage(String imageUri, ImageView imageView) {
		// Bare strings default to local file paths.
		displayImage(imageUri, imageView, ImageDownloader.Scheme.FILE);
	}
	
}
