/*
 * A RelativeLayout that stacks a fallback image, a small status text and two WebViews, and runs a
 * cycle of ad requests on a background HandlerThread. The worker handler runs requests, timeouts
 * and refresh timers, while every view change is posted to the main-thread handler as a small
 * runnable. Each page comes from buildHtml, which loads the ad script; the script reports back
 * through handleMessage. A REFRESH message sets resultCode, refreshInterval and remainingDelay and
 * schedules the next request, and a CLICK message stores the landing and report URLs. At most one
 * timer runnable is pending at a time, held in pendingRunnable and removed through cancelRefresh,
 * and the two WebViews trade front and back roles in swapWebViews.
 */
package com.melteren.mobilead.sdk;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class MobileAdContainer extends RelativeLayout	{

	private boolean loaded = false;

	/**
	 * Allowed keys for addParam; any other key is rejected, and accepted keys become script
	 * properties in buildHtml.
	 */
	private static String[] targetingKeys = {
		"query",
		"gender",
		"birth",
		"category",
		"geo",
		"location"
	};

	Context context = null;
	/**
	 * Holds the client id, test flag, size, targeting values and the device info filled by
	 * collectDeviceInfo, all of which buildHtml writes into the page.
	 */
	AdParams params = new AdParams(this);

	/**
	 * Role references: swapWebViews exchanges them, so they point at primaryWebView and
	 * secondaryWebView in turn.
	 */
	WebView frontWebView;
	WebView backWebView;

	/**
	 * Fixed references, used for layout and render settings whichever of the two is currently in
	 * front.
	 */
	private WebView primaryWebView = null;
	private WebView secondaryWebView = null;

	private AppLaunchWebViewClient webViewClient;
	private AdChromeClient webChromeClient;

	ImageView imageView = null;
	TextView messageView = null;

	/**
	 * INIT until started, REQUEST while a request is out, RUNNING after the first answer, STOP for
	 * an automatic pause and USERSTOP for an explicit one; isActive treats INIT and USERSTOP as
	 * inactive.
	 */
	AdState state;

	private boolean autoRefreshing = false;
	/**
	 * Milliseconds between successful requests, raised to at least 30000 in handleMessage.
	 */
	int refreshInterval = 0;
	/**
	 * Milliseconds still to wait before the next request; requestAd defers while at least 1000
	 * remain.
	 */
	int remainingDelay = 0;
	/**
	 * Epoch milliseconds of the last answer or deferral; 0 means no request has run yet, which
	 * lets the first requestAd skip the deferral.
	 */
	long lastRequestTime = 0;
	MobileAdListener listener = null;
	/**
	 * The single delayed task on workerHandler, either a RefreshRunnable or a
	 * RequestTimeoutRunnable; a new one is only posted after cancelRefresh removes the old one.
	 */
	private Runnable pendingRunnable = null;
	/**
	 * Makes the offline notice go out once per stretch without network; it is set again when a
	 * request starts with a connection.
	 */
	private boolean offlineLogPending = true;
	/**
	 * While false, requestAd returns at once.
	 */
	private boolean validRegion = true;

	AdType adType = AdType.WEB;
	/**
	 * Filled from a CLICK message after URL-decoding; empty until the first click.
	 */
	String reportUrl = "";
	String reportDownloadUrl = "";
	String downloadUrl = "";
	String landingUrl = "";

	/**
	 * Created without a looper argument, so it binds to the looper of the thread that runs the
	 * constructor; workerHandler binds to updateThread.
	 */
	Handler mainHandler = null;
	Handler workerHandler = null;

	/**
	 * The "ret" value of the last REFRESH message, compared against the MobileAdView error codes.
	 */
	int resultCode;
	String pendingText;
	Drawable backgroundDrawable;
	Bitmap adImage;
	private WebSettings.RenderPriority renderPriority;
	/**
	 * Thread priority of updateThread; it starts at 4, one below Thread.NORM_PRIORITY.
	 */
	private int threadPriority;
	boolean fadeIn = false;

	private HandlerThread updateThread = null;

	public MobileAdContainer(Context context)	{
		super(context, null, 0);

		this.context = context;
		this.listener = null;
		this.validRegion = true;

		this.params.targetingValues = new HashMap<String, String>();
		this.fadeIn = false;
		this.renderPriority = WebSettings.RenderPriority.LOW;
		this.threadPriority = 4;
		// The thread must be started before getLooper is called, because HandlerThread.getLooper
		// returns null for a thread that is not alive.
		this.updateThread = new HandlerThread("Ad Update Handler Thread");
		this.updateThread.setPriority(this.threadPriority);
		this.updateThread.start();

		this.mainHandler = new Handler();
		this.workerHandler = new Handler(this.updateThread.getLooper());

		this.imageView = new ImageView(this.context);
		this.imageView.setVisibility(View.GONE);
		this.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

		this.messageView = new TextView(this.context);
		this.messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0F);
		this.messageView.setGravity(Gravity.LEFT);
		this.messageView.setTextColor(0xffB0B0B0);
		this.messageView.setVisibility(View.GONE);

		// Both clients must exist before configureWebView, which attaches them to each WebView.
		this.webViewClient = new AppLaunchWebViewClient(this);
		this.webChromeClient = new AdChromeClient(this);

		this.primaryWebView = new WebView(this.context);
		this.configureWebView(this.primaryWebView);
		this.secondaryWebView = new WebView(this.context);
		this.configureWebView(this.secondaryWebView);

		// Add order sets drawing order, so the WebViews draw above the image and the status text.
		this.addView(this.imageView);
		this.addView(this.messageView);
		this.addView(this.primaryWebView);
		this.addView(this.secondaryWebView);

		this.frontWebView = this.primaryWebView;
		this.backWebView = this.secondaryWebView;

		this.workerHandler.post(new LoadHtmlRunnable(this));
		this.state = AdState.INIT;
		// Disables HTTP keep-alive for HttpURLConnection on API levels below 8.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)	{
			System.setProperty("http.keepAlive", "false");
		}
	}

	public final void setListener(final MobileAdListener listener)	{
		this.listener = listener;
	}
	
	public final void setClientId(final String clientId)	{
		this.params.clientId = clientId;
	}

	public final String getClientId()	{
		return this.params.clientId;
	}
	
	public final void setTestMode(final boolean testMode)	{
		this.params.testMode = testMode;
	}

	public final boolean isTestMode()	{
		return this.params.testMode;
	}

	/**
	 * Throws IllegalArgumentException for a key outside targetingKeys; a repeated key replaces the
	 * earlier value.
	 */
	public final void addParam(final String key, final String value)	{
		boolean valid = false;
		for (final String target: targetingKeys)	{
			if (target.equals(key))	{
				valid = true;
				break;
			}
		}

		if (!valid)	{
			throw new IllegalArgumentException();
		}

		this.params.targetingValues.put(key, value);
	}

	/**
	 * true posts an AutoStartRunnable only from STOP; false posts one from INIT, STOP or USERSTOP;
	 * both set autoRefreshing, which pauseAutoRefresh reads.
	 */
	public final void setAutoRefresh(final boolean autoRefresh)	{
		this.autoRefreshing = true;
		if (autoRefresh)	{
			if (this.state == AdState.STOP)	{
				if (MobileAdView.DEBUG) {
					Log.d("NBPMOBILEAD", "Autostart Called");
				}
				this.workerHandler.post(new AutoStartRunnable(this, autoRefresh));
			}
		} else if ((this.state == AdState.INIT) || (this.state == AdState.STOP) || (this.state == AdState.USERSTOP))	{
			Log.d("NBPMOBILEAD", "MobileAd AutoRefresh Start.");
			this.workerHandler.post(new AutoStartRunnable(this, autoRefresh));
		}
	}

	/**
	 * true pauses only from RUNNING or REQUEST and moves to STOP; false always cancels and moves
	 * to USERSTOP.
	 */
	public final void pauseAutoRefresh(final boolean refresh)	{
		int elapsedTime;

		if (refresh)	{
			if ((this.state == AdState.RUNNING) || (this.state == AdState.REQUEST))	{
				if (MobileAdView.DEBUG) {
					Log.d("NBPMOBILEAD", "AutoStop Called");
				}
				this.state = AdState.STOP;
				this.cancelRefresh();
			}
		} else	{
			Log.d("NBPMOBILEAD", "MobileAd AutoRefresh Stop.");
			this.cancelRefresh();
			this.state = AdState.USERSTOP;
		}

		// Subtracts the time since the last request so a resumed cycle waits only what is left,
		// clamped at 0. Example: remainingDelay 60000, paused 25000 ms after the last request,
		// gives 35000. Clearing autoRefreshing afterwards stops a second pause from subtracting
		// again.
		if (this.autoRefreshing)	{
			final long now = System.currentTimeMillis();
			elapsedTime = (int)(now - this.lastRequestTime);
			this.remainingDelay -= elapsedTime;
			if (this.remainingDelay < 0)	{
				this.remainingDelay = 0;
			}
		}

		this.autoRefreshing = false;
	}

	public final void setFadeIn(final boolean fade)	{
		this.fadeIn = fade;
	}

	public final boolean isResultOk()	{
		// Waiting for approval counts as a good result alongside success.
		if ((this.resultCode == MobileAdView.ERROR_SUCCESS) || (this.resultCode == MobileAdView.ERROR_WAIT_FOR_APPROVAL))	{
			return true;
		}
		return false;
	}

	public final boolean isActive()	{
		if ((this.state == AdState.USERSTOP) || (this.state == AdState.INIT))	{
			return false;
		}
		return true;
	}

	public final void setWidth(final int width)	{
		this.params.width = width;
	}

	public final void setHeight(final int height)	{
		this.params.height = height;
	}

	public final int getAdWidth()	{
		return this.params.width;
	}

	public final int getAdHeight()	{
		return this.params.height;
	}

	/**
	 * false shows the region error code at once and tells the listener; setting true again does
	 * not restart requests.
	 */
	public final void setRegionValid(final boolean valid)	{
		this.validRegion = valid;
		if (!this.validRegion)	{
			this.showError(MobileAdView.ERROR_INVALID_REGION);
			Log.d("NBPMOBILEAD", "onReceive(ERROR_INVALID_REGION)");
			if (this.listener != null)	{
				this.listener.onReceive(MobileAdView.ERROR_INVALID_REGION);
			}
		}
	}

	/**
	 * Thread.setPriority throws IllegalArgumentException outside 1 to 10; the catch puts back the
	 * old priority, and threadPriority keeps its old value.
	 */
	public final void setThreadPriority(final int priority)	{
		final int oldPriority = this.updateThread.getPriority();
		try	{
			this.updateThread.setPriority(priority);
			this.threadPriority = priority;
		} catch (final Exception e) {
			this.updateThread.setPriority(oldPriority);
			e.printStackTrace();
		}
	}

	public final int getThreadPriority()	{
		return this.threadPriority;
	}

	/**
	 * null falls back to LOW; if applying the value fails, both WebViews get the previous priority
	 * back.
	 */
	public final void setRenderPriority(final WebSettings.RenderPriority priority)	{
		final WebSettings.RenderPriority backup = this.renderPriority;
		if (priority != null)	{
			this.renderPriority = priority;
		} else	{
			this.renderPriority = WebSettings.RenderPriority.LOW;
		}
		try	{
			this.primaryWebView.getSettings().setRenderPriority(this.renderPriority);
			this.secondaryWebView.getSettings().setRenderPriority(this.renderPriority);
		} catch (final Exception e)	{
			this.primaryWebView.getSettings().setRenderPriority(backup);
			this.secondaryWebView.getSettings().setRenderPriority(backup);
			e.printStackTrace();
		}
	}

	public final WebSettings.RenderPriority getRenderPriority()	{
		return this.renderPriority;
	}

	@Override
	protected final void onLayout(final boolean changed, final int l, final int t, final int r, final int b)	{
		final int textHeight = (int) this.messageView.getTextSize();
		this.imageView.layout(0, 0, this.params.width, this.params.height);
		this.messageView.layout(0, this.params.height - textHeight - 5, this.params.width, this.params.height);
		this.primaryWebView.layout(0, 0, this.params.width, this.params.height);
		this.secondaryWebView.layout(0, 0, this.params.width, this.params.height);
	}

	/**
	 * Blocking GET that returns true only for HTTP 200. A null or empty address, any other status
	 * or any exception, including the 3-second connect or read timeout, gives false. The "&nt="
	 * suffix expects the address to carry a query string already.
	 */
	static boolean pingUrl(String address)	{
		boolean result = false;
		HttpURLConnection conn = null;
		int response;

		if ((address != null) && (!address.equals("")))	{
			// timestamp parameter defeats caching
			address += "&nt=" + System.currentTimeMillis();
			int nTimeout = 3000;

			try	{
				final URL urlCon = new URL(address);
				conn = (HttpURLConnection) urlCon.openConnection();

				conn.setRequestMethod("GET");
				conn.setConnectTimeout(nTimeout);
				conn.setReadTimeout(nTimeout);
				conn.setUseCaches(false);
				conn.setDoOutput(false);
				conn.connect();

				response = conn.getResponseCode();
				if (response == HttpURLConnection.HTTP_OK)	{
					result = true;
				}
			} catch (final Exception e)	{
				Log.e("NBPMOBILEAD", "ERROR:" + e.getMessage());
				e.printStackTrace();
			} finally	{
				if (conn != null)	{
					conn.disconnect();
				}
			}
		}
		return result;
	}
	
	@SuppressWarnings("deprecation")
	private void configureWebView(final WebView webView)	{
		webView.setOnLongClickListener(new EmptyLongClickListener(this));
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setFocusable(false);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setRenderPriority(this.renderPriority);
		webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 2);

		webView.setVisibility(View.GONE);
		webView.setWebViewClient(this.webViewClient);
		webView.setWebChromeClient(this.webChromeClient);
	}

	/**
	 * Writes one object literal for the NBP_MOBILEAD constructor. sendToApp sends script messages
	 * through prompt(), which reaches the WebChromeClient's prompt callback. Every property ends
	 * with a comma except the final ie, so the literal stays valid however many targeting keys
	 * come before it.
	 */
	final String buildHtml()	{
		final StringBuilder builder = new StringBuilder("<html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"ko\" lang=\"ko\">");
		builder.append("<head>");
		builder.append("<meta name=\"viewport\" content=\"user-scalable=no, target-densitydpi=medium-dpi\" />");
		builder.append("<meta name=\"format-detection\" content=\"telephone=no, address=no, email=no\" />");
		builder.append("<meta http-equiv=\"Pragma\" content=\"no-cache\" />");
		builder.append(" <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />");
		builder.append("<style>*{-webkit-touch-callout:none;user-select:none;-webkit-user-select:none;-webkit-user-drag:none;} body{margin:0;padding:0;}</style>");
		builder.append("<script type=\"text/javascript\" src=\"").append("https://adimg.example/mobilejs/mobilead_sdk2_min.js").append("\" charset=\"UTF-8\"></script>");
		builder.append("</head> <body>");
		builder.append("<div id=\"").append("nbp_ad_1234").append("\"></div>");
		builder.append("<script type=\"text/javascript\" charset=\"UTF-8\">");
		builder.append("new NBP_MOBILEAD({");
		builder.append("sdk_ver:\"").append("1.3.0").append("\",");

		builder.append("div_id:\"").append("nbp_ad_1234").append("\",");
		try	{
			// URLEncoder.encode throws NullPointerException for a null string, so setClientId must
			// run first; if the encoding error is caught, the whole property is left out. Encoding
			// turns a space into "+", so "A B" becomes "A+B".
			builder.append("cid:\"").append(URLEncoder.encode(this.params.clientId, "UTF-8")).append("\",");
		} catch (final UnsupportedEncodingException exception)	{

		}
		builder.append("test:").append(this.params.testMode).append(",");
		builder.append("sendToApp: function(key, value) { prompt(key, value); },");
		try	{
			builder.append("os:\"").append(URLEncoder.encode(this.params.deviceInfo.os, "UTF-8")).append("\",");
		} catch (final UnsupportedEncodingException exception)	{

		}
		// Unlike the encoded fields, the OS version, package fields and t_id go in without
		// encoding.
		builder.append("os_ver:\"").append(this.params.deviceInfo.osVersion).append("\",");
		try	{
			builder.append("locale:\"").append(URLEncoder.encode(this.params.deviceInfo.locale, "UTF-8")).append("\",");
		} catch (final UnsupportedEncodingException exception)	{

		}
		try	{
			builder.append("device:\"").append(URLEncoder.encode(this.params.deviceInfo.device, "UTF-8")).append("\",");
		} catch (final UnsupportedEncodingException exception)	{

		}
		try	{
			builder.append("carrier:\"").append(URLEncoder.encode(this.params.deviceInfo.carrier, "UTF-8")).append("\",");
		} catch (final UnsupportedEncodingException exception)	{

		}

		builder.append("res_w:").append(this.params.deviceInfo.resWidth).append(",");
		builder.append("res_h:").append(this.params.deviceInfo.resHeight).append(",");
		builder.append("pkg:\"").append(this.params.deviceInfo.packageName).append("\",");
		builder.append("pkg_ver:\"").append(this.params.deviceInfo.packageVersion).append("\",");

		builder.append("t_id:\"").append(this.params.deviceInfo.targetId).append("\",");

		// HashMap iteration order is unspecified, so targeting properties can appear in any order.
		for (final String key: this.params.targetingValues.keySet())	{
			final String value = this.params.targetingValues.get(key);
			// escape the value so it stays inside the script string literal
			builder.append(key).append(":").append("\"").append(value == null ? null
					: value.replace("\\", "\\\\").replace("\"", "\\\"").replace("</", "<\\/")
					.replace("\n", "\\n").replace("\r", "\\r")).append("\",");
		}
		builder.append("ie:\"").append("utf-8").append("\"");
		builder.append("});");
		builder.append("</script>");
		builder.append("</body> </html>");

		return builder.toString();
	}

	private void scheduleRefresh(final int delay)	{
		// Removing the old task first keeps at most one timer pending.
		this.cancelRefresh();
		this.pendingRunnable = new RefreshRunnable(this);
		this.workerHandler.postDelayed(this.pendingRunnable, delay);
	}

	final void showError(final int resultCode)	{
		// Switching views happens only when the image is not already showing, so repeated errors
		// don't restart the fade; the status text is always updated to the numeric code.
		if (this.imageView.getVisibility() != View.VISIBLE)	{
			if (this.fadeIn)	{
				final Animation animation = new AlphaAnimation(0.0F, 1.0F);
				animation.setDuration(1000);
				this.imageView.startAnimation(animation);
			}
			this.imageView.setVisibility(View.VISIBLE);
			this.messageView.setVisibility(View.VISIBLE);
			this.frontWebView.setVisibility(View.GONE);
			this.backWebView.setVisibility(View.GONE);
		}
		this.messageView.setText(Integer.toString(resultCode));
	}

	/**
	 * synchronized serializes request cycles on this instance. With the screen off it retries
	 * after 30 s without changing state.
	 */
	final synchronized void requestAd()	{
		if (!this.validRegion)	{
			return;
		}

		final PowerManager pm = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
		if (!pm.isScreenOn())	{
			this.scheduleRefresh(30 * 1000);
			return;
		}

		this.state = AdState.REQUEST;
		// After a failed answer, time already spent is taken off the wait. Example: an error sets
		// remainingDelay to 20000, and a call 5000 ms later leaves 15000.
		if (this.resultCode != MobileAdView.ERROR_SUCCESS)	{
			if ((this.remainingDelay - 1000) >= 0)	{
				final long now = System.currentTimeMillis();
				final int elapsedTime =  (int)(now - this.lastRequestTime);
				this.remainingDelay -= elapsedTime;
				if (this.remainingDelay < 0)	{
					this.remainingDelay = 0;
				}
			}
		}

		// Once a request has run and at least 1 s is left, the request is deferred by the
		// remaining time instead of sent.
		if ((this.lastRequestTime != 0) && ((this.remainingDelay - 1000) >= 0))	{
			this.lastRequestTime = System.currentTimeMillis();
			this.scheduleRefresh(this.remainingDelay);
			return;
		}

		final boolean networkAvailable;
		{
			final ConnectivityManager manager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
			final NetworkInfo info = manager.getActiveNetworkInfo();
			// Counts a network that is connected or connecting as available.
			networkAvailable = ((info != null) && info.isConnectedOrConnecting());
		}
		if (networkAvailable)	{
			if (MobileAdView.DEBUG)	{
				Log.d("NBPMOBILEAD", "Request Ad.");
			}
			// The page load starts on the main thread, and a 30 s timeout becomes the pending
			// task; handleMessage's cancelRefresh removes it when an answer arrives.
			this.mainHandler.post(new RequestStartRunnable(this));

			this.cancelRefresh();
			this.pendingRunnable = new RequestTimeoutRunnable(this);
			this.workerHandler.postDelayed(this.pendingRunnable, 30 * 1000);

			this.offlineLogPending = true;
		} else	{
			// Offline: shows the network error and retries after 60 s; OfflineRunnable is posted
			// only on the first offline pass.
			this.mainHandler.post(new NetworkErrorRunnable(this));
			this.scheduleRefresh(60 * 1000);
			if (this.offlineLogPending)	{
				Log.d("NBPMOBILEAD", "onReceive(ERROR_NETWORK)-OFFLINE");
				this.mainHandler.post(new OfflineRunnable(this));
				this.offlineLogPending = false;
			}
		}
	}

	final void cancelRefresh()	{
		// pendingRunnable is kept after removal; removing a task that already ran does nothing.
		if (this.pendingRunnable != null)	{
			this.workerHandler.removeCallbacks(this.pendingRunnable);
		}
	}

	final void openBrowser(final String url)	{
		this.openBrowserActivity(url, false, "", "", "");
	}

	/**
	 * Opens the SDK's own browser activity with the URLs as extras. FLAG_ACTIVITY_NEW_TASK is
	 * needed because context need not be an Activity. If the activity is not declared, it falls
	 * back to an external ACTION_VIEW.
	 */
	final void openBrowserActivity(final String url, final boolean isAppLaunch, final String reportAppUrl, final String downloadUrl, final String reportDownloadUrl)	{
		try	{
			final Intent intent = new Intent(this.context, MobileAdBrowserActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

			intent.putExtra("URL", url);
			intent.putExtra("APPLAUNCH", isAppLaunch);
			intent.putExtra("REPORT_APPLAUNCH", reportAppUrl);
			intent.putExtra("DOWNLOAD", downloadUrl);
			intent.putExtra("REPORT_DOWNLOAD", reportDownloadUrl);

			this.context.startActivity(intent);
		} catch (final ActivityNotFoundException e)	{
			Log.e("NBPMOBILEAD", "MobileAdBrowserActivity Not Exist!!!");
			this.openExternal(url);
		}
	}

	final void openExternal(final String url)	{
		final Uri uri = Uri.parse(url);
		final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		this.launchIntent(intent);
	}

	/**
	 * Unlike openMarket and dial, no fallback here: an ActivityNotFoundException from
	 * startActivity reaches the caller.
	 */
	final void launchIntent(final Intent intent)	{
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.context.startActivity(intent);
	}

	final boolean isLoaded()	{
		return this.loaded;
	}

	final boolean canResolveIntent(final Intent intent)	{
		// MATCH_DEFAULT_ONLY limits the query to activities with CATEGORY_DEFAULT, the ones an
		// implicit startActivity can pick.
		final List<ResolveInfo> activities = this.context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (activities.size() > 0)	{
			return true;
		}
		return false;
	}

	final void openMarket(final String url)	{
		final Uri uri = Uri.parse(url);
		final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try	{
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.context.startActivity(intent);
		} catch (final ActivityNotFoundException e)	{
			// no market app installed: open the store page in the browser instead
			Log.e("NBPMOBILEAD", "Market App Not Exist!!!");
			final StringBuilder builder = new StringBuilder("http://play.google.com/store/apps/");
			if (url.startsWith("market://"))	{
				builder.append(url.substring(9));
			} else	{
				builder.append(url.substring(7));
			}
			this.openBrowser(builder.toString());
		}
	}

	final void openAppLaunch(final String url, final boolean isAppLaunch, final String reportAppUrl, final String downloadUrl, final String reportDownloadUrl)	{
		// Always opens the SDK browser in app-launch mode, with the report and download URLs as
		// extras.
		this.openBrowserActivity(url, true, reportAppUrl, downloadUrl, reportDownloadUrl);
	}

	final void dial(final String url)	{
		final Uri uri = Uri.parse(url);
		// ACTION_DIAL opens the dialer with the number filled in and places no call. On failure it
		// shows a dialog and calls setAutoRefresh(true), which posts a restart only from STOP.
		final Intent intent = new Intent(Intent.ACTION_DIAL, uri);
		try	{
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.context.startActivity(intent);
		} catch (final ActivityNotFoundException e)	{
			Log.e("NBPMOBILEAD", "ERROR:" + e.getMessage());
			new AlertDialog.Builder(this.context).setMessage("TEL ERROR").setPositiveButton("OK", new DismissClickListener(this)).show();
			this.setAutoRefresh(true);
		}
	}

	// handles a message sent from the ad script
	final void handleMessage(final MessageType type, final String json) throws JSONException	{
		final JSONObject object = new JSONObject(json);
		switch (type)	{
			case REFRESH:
				// CookieSyncManager.getInstance throws IllegalStateException unless createInstance
				// was called earlier.
				CookieSyncManager.getInstance().sync();
				this.cancelRefresh();
				this.resultCode = object.optInt("ret");
				this.refreshInterval = object.optInt("interval");
				// Example: interval 15000 or a missing interval is raised to 30000; a successful
				// answer then waits 30000, any other waits 20000.
				if (this.refreshInterval < 30000)	{
					this.refreshInterval = 30000;
				}
				if (this.resultCode == MobileAdView.ERROR_SUCCESS)	{
					this.remainingDelay = this.refreshInterval;
				} else	{
					this.remainingDelay = 20000;
				}
				this.lastRequestTime = System.currentTimeMillis();
				// Only hard errors show the error view and retry; "no ads" and "wait for approval"
				// take the display path like success.
				if ((this.resultCode != MobileAdView.ERROR_SUCCESS) && (this.resultCode != MobileAdView.ERROR_NO_ADS) && (this.resultCode != MobileAdView.ERROR_WAIT_FOR_APPROVAL))	{
					this.mainHandler.post(new AdErrorRunnable(this));
					this.scheduleRefresh(this.remainingDelay);
				} else	{
					this.mainHandler.post(new ShowAdRunnable(this));
					// Only the first answer after REQUEST moves to RUNNING and schedules the next
					// refresh; in STOP or USERSTOP nothing is scheduled, so the paused cycle stays
					// paused.
					if (this.state == AdState.REQUEST)	{
						this.state = AdState.RUNNING;
						this.scheduleRefresh(this.remainingDelay);
					} else if ((this.state != AdState.STOP) && (this.state != AdState.USERSTOP))	{
						// already running: the pending refresh stays cancelled
					}
				}
				Log.d("NBPMOBILEAD", "onReceive(" + this.resultCode + ")");
				// The listener is told about every REFRESH, whatever the result.
				this.mainHandler.post(new ReceiveNotifyRunnable(this));
				break;
			case CLICK:
				// Any failure while reading or decoding is logged, and no click is handled.
				try	{
					this.adType = AdType.fromValue(object.optInt("type"));
					this.reportUrl = URLDecoder.decode(object.optString("report"), "UTF-8");
					this.reportDownloadUrl = URLDecoder.decode(object.optString("report_dn"), "UTF-8");
					this.landingUrl = URLDecoder.decode(object.optString("landing"), "UTF-8");
					this.downloadUrl = URLDecoder.decode(object.optString("download"), "UTF-8");
					if (MobileAdView.DEBUG)	{
						Log.d("NBPMOBILEAD", "click:" + this.landingUrl);
					}
					this.mainHandler.post(new ClickRunnable(this));
				} catch (final Exception e)	{
					e.printStackTrace();
					Log.e("NBPMOBILEAD", e.getMessage());
				}
				return;
			default:
				break;
		}
	}

	@SuppressWarnings("deprecation")
	final void collectDeviceInfo()	{
		this.params.deviceInfo.os = "Android";
		this.params.deviceInfo.osVersion = Build.VERSION.RELEASE;
		this.params.deviceInfo.locale = this.context.getResources().getConfiguration().locale.toString();
		this.params.deviceInfo.device = Build.MODEL;
		final TelephonyManager telephony = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
		this.params.deviceInfo.carrier = telephony.getNetworkOperatorName();
		final Display display = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		this.params.deviceInfo.resWidth = display.getWidth();
		this.params.deviceInfo.resHeight = display.getHeight();
		try	{
			final PackageInfo packageInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
			this.params.deviceInfo.packageName = packageInfo.packageName;
			this.params.deviceInfo.packageVersion = packageInfo.versionName;
		} catch (final PackageManager.NameNotFoundException e)	{
			e.printStackTrace();
		}
		this.params.deviceInfo.targetId = "";
	}

	@SuppressWarnings("deprecation")
	final void loadDefaultImages()	{
		try	{
			final InputStream backgroundStream = new ByteArrayInputStream(AdBackgroundImage.data);
			final Bitmap background = BitmapFactory.decodeStream(backgroundStream);
			backgroundStream.close();
			this.backgroundDrawable = new BitmapDrawable(background);
			final InputStream imageStream = new ByteArrayInputStream(AdDefaultImage.data);
			this.adImage = BitmapFactory.decodeStream(imageStream);
			imageStream.close();
			this.mainHandler.post(new DefaultImageRunnable(this));
		} catch (final IOException e)	{
			return;
		}
	}

	final void startRequest(final boolean autoStart)	{
		// Runs one request cycle through requestAd.
		this.requestAd();
	}

	@SuppressWarnings("deprecation")
	final void showDefaultImage()	{
		// Touches views, so it must run on the main thread; it leaves the WebViews as they are.
		this.imageView.setBackgroundDrawable(this.backgroundDrawable);
		this.imageView.setImageBitmap(this.adImage);
		this.imageView.setVisibility(View.VISIBLE);
		this.messageView.setVisibility(View.VISIBLE);
	}

	final void handleLoadFailure()	{
		// Shows the load failure and retries after 60 s.
		this.mainHandler.post(new LoadFailureRunnable(this));
		this.scheduleRefresh(60 * 1000);
	}

	final void resetRemainingDelay(final int code)	{
		// With 0 left, the next requestAd sends at once instead of deferring.
		this.remainingDelay = 0;
	}

	// brings the freshly loaded web view to the front
	final void swapWebViews()	{
		// Swapping the references makes repeated calls alternate the two views. Only the new front
		// view stays visible, and the fallback image and text are hidden.
		final WebView previous = this.frontWebView;
		this.frontWebView = this.backWebView;
		this.backWebView = previous;
		if (this.fadeIn)	{
			final Animation animation = new AlphaAnimation(0.0F, 1.0F);
			animation.setDuration(1000);
			this.frontWebView.startAnimation(animation);
		}
		this.frontWebView.setVisibility(View.VISIBLE);
		this.backWebView.setVisibility(View.GONE);
		this.imageView.setVisibility(View.GONE);
		this.messageView.setVisibility(View.GONE);
	}
}
