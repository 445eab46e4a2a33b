/*
 * Process-wide network hub: init stores the application and config, then builds two started Volley
 * queues with separate disk caches, one for API requests and one feeding an ImageLoader backed by
 * an in-memory bitmap cache. The static helpers route requests and image loads through the single
 * instance in InstanceHolder. Any request that implements HeaderSink gets the configured headers
 * copied in before it is queued. init must run first, because the queue and loader getters throw
 * IllegalStateException until setup has filled them. setConfig swaps the header source, which
 * affects only requests added after the swap.
 */
package com.bugtags.library.network;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.widget.ImageView;

import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.bugtags.library.biz.SdkConfig;
import io.bugtags.ui.view.rounded.CircleImageView;
import com.bugtags.library.utils.CacheManager;

import java.io.File;
import java.util.HashMap;
import java.util.Set;

public class CachedHttp {

	Application application;
	private RequestQueue requestQueue;
	private RequestQueue imageQueue;
	private ImageLoader imageLoader;
	private NetworkConfig config;

	public static CachedHttp getInstance() {
		return InstanceHolder.instance;
	}

	public static void init(Application application, NetworkConfig config) {
		CachedHttp.getInstance().setup(application, config);
	}
	
	private void setup(Application application, NetworkConfig config) {
		this.application = application;
		
		// Building the default config also sets the static NetworkConfig.baseUrl to an empty
		// string, which every RequestSpecBuilder created later picks up.
		if (config == null) {
			config = new NetworkConfigBuilder().build();
		}
		
		// Volley's verbose logging follows SdkConfig, so it is on only when SdkConfig reports a
		// non-production build.
		VolleyLog.DEBUG = SdkConfig.isNonProduction();
		this.config = config;
		// API responses get 5 MiB of disk cache (5 * 1024 * 1024 = 5,242,880 bytes) and images get
		// 40 MiB, each in its own directory, so large images cannot evict API entries.
		this.requestQueue = createQueue(application, CacheManager.getApiDir(), 5 * 1024 * 1024);
		this.imageQueue = createQueue(application, CacheManager.getImgDir(), 40 * 1024 * 1024);
		this.imageLoader = new ImageLoader(imageQueue, new BitmapCache(this));
	}

	private RequestQueue createQueue(Context context, String cacheDir, int diskCacheSize) {
		final File rootCache = new File(cacheDir);

		HttpStack stack;
		// The user agent is used only in the HttpClientStack branch, because HurlStack is built
		// without it; a lookup failure keeps the fallback value.
		String userAgent = "volley/0";
		try {
			String packageName = context.getPackageName();
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			userAgent = packageName + "/" + info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// API level 9 and above uses HurlStack; only older devices fall back to an
		// AndroidHttpClient-based stack.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			stack = new HurlStack();
		} else {
			stack = new HttpClientStack(AndroidHttpClient.newInstance(userAgent));
		}

		Network network = new BasicNetwork(stack);
		RequestQueue newQueue = new RequestQueue(new DiskBasedCache(rootCache, diskCacheSize), network);
		// Starting here means each queue is already dispatching when setup returns, so requests
		// added right after init run at once.
		newQueue.start();
		return newQueue;
	}

	public static void addRequest(Request request) {

		// Headers must be applied before add, because a queued request can be dispatched on a
		// worker thread at any moment after that.
		if (request instanceof HeaderSink) {
			CachedHttp.getInstance().applyHeaders((HeaderSink)request);
		}

		CachedHttp.getInstance().getRequestQueue().add(request);
	}

	public static void loadCircleImage(CircleImageView view, String url, int cornerRadius) {
		CachedHttp.getInstance().getImageLoader().get(url, new CircleImageListener(view, cornerRadius));
	}

	public static void loadImage(ImageView view, String url) {
		CachedHttp.getInstance().getImageLoader().get(url, new ImageViewListener(view));
	}

	public RequestQueue getRequestQueue() {
		if (this.requestQueue == null) {
			throw new IllegalStateException("CachedHttp.init should be call before any other operation");
		}
		return this.requestQueue;
	}

	public ImageLoader getImageLoader() {
		if (this.imageLoader == null) {
			throw new IllegalStateException("CachedHttp.init should be call before any other operation");
		}
		return this.imageLoader;
	}

	private void applyHeaders(HeaderSink sink) {
		// setConfig(null) is the only way to reach this, and it leaves requests with just the
		// headers they set themselves.
		if (this.config == null) return;

		HashMap headers = this.config.getHeaders();
		if (headers != null) {
			Set<String> keySet = headers.keySet();
			for (String key:keySet) {
				sink.addHeader(key, (String)headers.get(key));
			}
		}
	}

	public void setConfig(NetworkConfig config) {
		this.config = config;
	}
}
