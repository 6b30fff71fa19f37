// Stand-in for the channel SDK's entry class, which can't be had here: no sign-in, payment or
// network. Each call logs its name and arguments under the tag "Channel" and answers at once.
// The answers are the fields below, which tests may change; buy always answers unpaid.
package prj.chameleon.channelapi;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.Arrays;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelInterface {
	private static final String TAG = "Channel";
	private static final int BUY_UNPAID = 1;
	public static String channelId = "junhai";
	public static String gameChannelId = "1";
	public static String uid = "10001";
	public static int initCode = 0;
	public static int loginCode = 0;
	/** Given in place of the login answer built from uid and a new session id, when set. */
	public static JSONObject loginAnswer;
	public static int logoutCode = 22;
	public static int exitCode = 26;
	public static JSONObject exitAnswer = new JSONObject();
	/** The listener of the last login, which the channel's own UI reports account events to. */
	public static IAccountActionListener accountListener;

	private static void log(String call, Object... args) {
		Log.i(TAG, call + " " + Arrays.toString(args));
	}

	public static void onCreate(Activity activity) {
		log("onCreate");
	}

	public static void init(Activity activity, boolean landscape, IDispatcherCb cb) {
		log("init", landscape);
		cb.onFinished(initCode, new JSONObject());
	}

	public static String getChannelID() {
		return channelId;
	}

	public static String getGameChannelId() {
		return gameChannelId;
	}

	public static void login(Activity activity, IDispatcherCb cb, IAccountActionListener listener) {
		log("login");
		accountListener = listener;
		JSONObject answer = loginAnswer;
		if (answer == null) {
			try {
				answer = new JSONObject().put("uid", uid).put("session_id", UUID.randomUUID().toString());
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		cb.onFinished(loginCode, answer);
	}

	public static void onLoginRsp(String loginRsp) {
		log("onLoginRsp", loginRsp);
	}

	public static void logout(Activity activity, IDispatcherCb cb) {
		log("logout");
		cb.onFinished(logoutCode, new JSONObject());
	}

	public static void buy(Activity activity, String orderId, String roleId, String roleName, String serverId,
			String currencyName, String productId, String productName, int count, int price, String callbackUrl,
			IDispatcherCb cb) {
		log("buy", orderId, roleId, roleName, serverId, currencyName, productId, productName, count, price,
				callbackUrl);
		cb.onFinished(BUY_UNPAID, new JSONObject());
	}

	public static void uploadUserData(Activity activity, Map<String, Object> info) {
		log("uploadUserData", info);
	}

	public static void exit(Activity activity, IDispatcherCb cb) {
		log("exit");
		cb.onFinished(exitCode, exitAnswer);
	}

	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		log("onActivityResult", requestCode, resultCode, data);
	}

	public static void onDestroy(Activity activity) {
		log("onDestroy");
	}

	public static void onRestart(Activity activity) {
		log("onRestart");
	}

	public static void onPause(Activity activity) {
		log("onPause");
	}

	public static void onResume(Activity activity, IDispatcherCb cb) {
		log("onResume");
	}

	public static void onStop(Activity activity) {
		log("onStop");
	}

	public static void onStart(Activity activity) {
		log("onStart");
	}

	public static void onNewIntent(Activity activity, Intent intent) {
		log("onNewIntent", intent);
	}

	public static void onWindowFocusChanged(Activity activity, boolean hasFocus, IDispatcherCb cb) {
		log("onWindowFocusChanged", hasFocus);
	}
}
