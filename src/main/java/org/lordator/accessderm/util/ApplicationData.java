package org.lordator.accessderm.util;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Patterns;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.lordator.accessderm.DummyScreen;
import org.lordator.accessderm.LoginScreen;
import org.lordator.accessderm.R;
import org.lordator.accessderm.data.LoginUserType;
import org.lordator.accessderm.settings.SettingItems;
import org.lordator.accessderm.settings.SharedPrefSettings;
import org.lordator.accessderm.xml.CaseListNode;

/**
 * App-wide state of the signed-in session and shared helpers. Everything is static.
 */
public final class ApplicationData {

	private ApplicationData() {
	}

	public static LoginUserType sUserType = null;
	public static String sUserID = null;
	public static String sUserName = null;
	public static String sUserRole = null;
	public static String sUserAgent = null;
	/** Session cookie (PHPSESSID); null until the server sets one. */
	public static String sCookieValue = null;

	public static String APP_TOKEN = "";
	public static String GCM_REG_ID = "";

	private static final String NOTIFICATION_CHANNEL = "AccessDerm";
	private static final int NOTIFICATION_ID = 0;

	/** The screen in front, used for dialogs raised from callbacks. */
	private static Context sContext = null;

	/** The last case list loaded from the server, shown when offline. */
	private static List<CaseListNode> sOfflineCaseListNode = new ArrayList<CaseListNode>();

	public static Context getsContext() {
		return sContext;
	}

	public static void setsContext(Context context) {
		sContext = context;
	}

	public static List<CaseListNode> getsOfflineCaseListNode() {
		return sOfflineCaseListNode;
	}

	public static void setsOfflineCaseListNode(List<CaseListNode> caseListNode) {
		sOfflineCaseListNode = (caseListNode == null) ? new ArrayList<CaseListNode>() : caseListNode;
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Runs at once on the main thread, otherwise posts to the main looper. */
	private static void runOnMainThread(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			new Handler(Looper.getMainLooper()).post(runnable);
		}
	}

	/** A dialog whose OK button only dismisses it. */
	private static void showOkDialog(final Context context, final int titleId, final String message) {
		runOnMainThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(context).setTitle(context.getString(titleId)).setMessage(message)
						.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
			}
		});
	}

	public static void showWaringDialog(Context context, String message) {
		showOkDialog(context, R.string.warning, message);
	}

	public static void showMessageDialog(Context context, String message) {
		showOkDialog(context, R.string.app_name, message);
	}

	public static void showSuccessMessageDialog(String message, Context context) {
		showOkDialog(context, R.string.successful, message);
	}

	/** The session has ended on the server: OK clears the screens and opens the login screen. */
	public static void showSessionTimeOutDialog(final Context context) {
		runOnMainThread(new Runnable() {
			public void run() {
				AlertDialog dialog = new AlertDialog.Builder(context).create();
				dialog.setTitle(context.getString(R.string.app_name));
				dialog.setMessage(context.getString(R.string.msg_session_expired));
				dialog.setCancelable(false);
				dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								Intent intent = new Intent(context, LoginScreen.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								context.startActivity(intent);
							}
						});
				dialog.show();
			}
		});
	}

	/** The smaller of the two rounded size ratios; 1 if the image already fits. */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			int heightRatio = Math.round((float) height / (float) reqHeight);
			int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	/**
	 * Decodes a file from the app's private files at a reduced size. Returns null if the file is
	 * missing or cannot be decoded.
	 */
	public static Bitmap getBitMapfromFile(String fileName, Context context, int reqHeight, int reqWidth) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = context.openFileInput(fileName);
			BitmapFactory.decodeStream(in, null, options);
			in.close();

			options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
			options.inJustDecodeBounds = false;
			in = context.openFileInput(fileName);
			bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
		} catch (Exception e) {
			Log.i(Constants.TAG, "getBitMapfromFile: " + e.getMessage());
		} catch (OutOfMemoryError e) {
			bitmap = null;
		}
		return bitmap;
	}

	public static String getVersionNumber(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			return "";
		}
	}

	/** This device's current offset from UTC in hours, e.g. "5.5" or "-8.0". */
	public static String getTimezoneOffsetHours() {
		int offsetMillis = TimeZone.getDefault().getOffset(System.currentTimeMillis());
		return Float.toString(offsetMillis / 3600000f);
	}

	public static boolean isEmailFormatValid(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/** Default settings on the first launch; FIRST_INSTALL marks them as written. */
	public static void initSettings(Context context) {
		SharedPrefSettings settings = SharedPrefSettings.getInstance(context);
		settings.set(SettingItems.FIRST_INSTALL.name(), "true");
	}

	/** Posts a notification with the message; tapping it brings the app back through DummyScreen. */
	public static void generateNotification(Context context, String message) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		String title = context.getString(R.string.app_name);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, DummyScreen.class),
				PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL, title,
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, NOTIFICATION_CHANNEL);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(title).setContentText(message)
				.setWhen(System.currentTimeMillis()).setContentIntent(pendingIntent).setAutoCancel(true);
		manager.notify(NOTIFICATION_ID, builder.build());
	}

	private static String format(String pattern, long millis) {
		return new SimpleDateFormat(pattern, new Locale("en")).format(new Date(millis));
	}

	public static String getCaseSubmitDate(long millis) {
		return format("MM/dd/yyyy", millis);
	}

	public static String getCaseSubmitTime(long millis) {
		return format("hh:mm a", millis);
	}

	public static String getCaseHistoryDateTime(long millis) {
		return format("MM/dd/yyyy hh:mm a", millis);
	}

	public static String getCaseHistoryDateTimeDerm(long millis) {
		return format("MMM dd, yyyy hh:mm a", millis);
	}

	/**
	 * Undoes the CDATA wrapping that the question rows' getValues adds, so a stored value is shown
	 * as typed. Any other value, null included, comes back unchanged.
	 */
	public static String unwrapCData(String value) {
		if (value != null && value.startsWith("<![CDATA[") && value.endsWith("]]>")) {
			value = value.substring(9, value.length() - 3).replace("]]]]><![CDATA[>", "]]>");
		}
		return value;
	}
}
