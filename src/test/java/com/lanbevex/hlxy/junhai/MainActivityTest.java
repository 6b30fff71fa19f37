/*
 * Tests drive MainActivity under Robolectric and judge it only by log lines: the "Channel" tag
 * records each ChannelInterface call with its arguments, and the "Unity" tag records each message
 * sent to the game. The answers ChannelInterface gives are static fields, so setUp resets them
 * before every test, and tests change them before starting the activity or calling an entry point.
 * A security manager turns System.exit into a counted SecurityException, so quitting can be
 * asserted without ending the JVM. Delayed work is checked by idling the main looper by exact
 * milliseconds.
 */
package com.lanbevex.hlxy.junhai;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import java.security.Permission;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import prj.chameleon.channelapi.ChannelInterface;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Static so the anonymous SecurityManager can count into it; reset in setUp.
	 */
	private static int exits;

	@Before
	public void setUp() {
		ChannelInterface.initCode = 0;
		ChannelInterface.loginCode = 0;
		ChannelInterface.loginAnswer = null;
		// The tests treat logout code 22 as success, and exit code 26 as the case where the game
		// shows its own confirm dialog.
		ChannelInterface.logoutCode = 22;
		ChannelInterface.exitCode = 26;
		ChannelInterface.exitAnswer = new JSONObject();
		exits = 0;
		// System.exit is refused and counted, so that the test JVM goes on.
		System.setSecurityManager(new SecurityManager() {
			// Allows every other permission, so only exits are refused.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exits++;
				// SecurityException is a RuntimeException, so it propagates out of the activity
				// call; tests either catch it or expect RuntimeException.
				throw new SecurityException("exit " + status);
			}
		});
	}

	@After
	public void tearDown() {
		// Restores normal exits for later tests and the runner.
		System.setSecurityManager(null);
	}

	private static List<String> log(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
	}

	/** The first call of that name that reached the channel, or null. */
	private static String call(String name) {
		// The trailing space keeps one name from matching a longer one; lines read like "buy
		// [o1|…, r1, …]".
		return log("Channel").stream().filter(line -> line.startsWith(name + " ")).findFirst().orElse(null);
	}

	private static MainActivity start() {
		// setup() runs create, start and resume, so channel init has happened before this returns.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The start command: Android's launcher starts the manifest's MAIN/LAUNCHER activity. */
	@Test
	public void launch() throws Exception {
		ShadowLog.stream = System.out;
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Resolves the class named in the manifest's launcher intent rather than naming
		// MainActivity directly.
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
		assertTrue(activity instanceof MainActivity);
		assertTrue(log("JUNHAI_YOUYUN_TEST").contains("init ok"));
	}

	@Test
	public void failedInitEndsTheProcess() {
		ChannelInterface.initCode = 3;
		// The refused exit escapes from the lifecycle, and exactly one exit was attempted.
		assertThrows(RuntimeException.class, MainActivityTest::start);
		assertEquals(1, exits);
	}

	@Test
	public void initDoesNotStartTheChannelAgain() {
		// setup already called init once; a later Init() must not add a second "init " line.
		start().Init();
		assertEquals(1, log("Channel").stream().filter(line -> line.startsWith("init ")).count());
	}

	@Test
	public void loginSendsTheSessionAndUidOfThatLogin() throws Exception {
		ChannelInterface.loginAnswer = new JSONObject("{\"session_id\":\"s7\",\"uid\":\"u7\"}");
		start().Login();
		// session_id and uid come from the answer, channel_id and game_channel_id from
		// ChannelInterface's fields, game_id from SdkInfo.
		assertEquals(List.of("SDKManager.ON_LOGIN: r=junhai&session_id=s7&uid=u7&channel_id=junhai&game_channel_id=1&game_id=1001"),
				log("Unity"));
	}

	@Test
	public void failedOrIncompleteLoginSendsNothing() throws Exception {
		MainActivity activity = start();
		// The first login fails with code 5; the second succeeds but lacks a uid.
		ChannelInterface.loginCode = 5;
		activity.Login();
		ChannelInterface.loginCode = 0;
		ChannelInterface.loginAnswer = new JSONObject("{\"session_id\":\"s7\"}");
		activity.Login();
		assertEquals(List.of(), log("Unity"));
	}

	@Test
	public void accountLogoutFromTheChannelSendsLogout() {
		start().Login();
		ChannelInterface.accountListener.onAccountLogout();
		// Index 0 is the ON_LOGIN sent by the default login answer.
		assertEquals("SDKManager.ON_LOGOUT: ", log("Unity").get(1));
	}

	@Test
	public void loginOutSendsLogoutOnlyOnSuccess() {
		MainActivity activity = start();
		activity.LoginOut();
		ChannelInterface.logoutCode = 23;
		activity.LoginOut();
		assertEquals(List.of("SDKManager.ON_LOGOUT: "), log("Unity"));
	}

	@Test
	public void payBuysTenTimesTheRmbAndReportsUnpaid() {
		long before = System.currentTimeMillis();
		start().Pay("o1 r1 hero s1 p1 6");
		String buy = call("buy");
		// Strips "buy [" and the closing bracket, then splits on ", "; the product name's
		// full-width comma is not ", ", so it stays one argument.
		String[] args = buy.substring(5, buy.length() - 1).split(", ");
		// The order id is the game's order, "|", then a millisecond timestamp taken during the
		// call.
		assertEquals("o1", args[0].split("\\|")[0]);
		assertTrue(Long.parseLong(args[0].split("\\|")[1]) >= before);
		// From "o1 r1 hero s1 p1 6": price 6 gives count 60.
		assertEquals(List.of("r1", "hero", "s1", "元宝", "p1", "游戏道具，充值可得", "60", "6",
				"http://203.0.113.10/hhsy/api/junhai_callback.php"), List.of(args).subList(1, 10));
		// The channel always answers unpaid, which is logged as "buy FAIL".
		assertTrue(log("JUNHAI_YOUYUN_TEST").contains("buy FAIL"));
	}

	@Test
	public void updatePlayerInfoAnswersTheLoginThenUploadsAt200Ms() throws Exception {
		MainActivity activity = start();
		ChannelInterface.loginCode = 5;
		activity.Login();
		// token and uid are the last two fields; "a b" after partyName is not read here.
		activity.UpdatePlayerInfo("z1 zone r1 hero 12 3 900 guild a b tok u9");
		String rsp = call("onLoginRsp");
		// "onLoginRsp [" is 12 characters; the response carries the failed login's code 5.
		JSONObject json = new JSONObject(rsp.substring(12, rsp.length() - 1));
		assertEquals(5, json.getInt("code"));
		assertEquals("tok", json.getJSONObject("loginInfo").getString("token"));
		assertEquals("u9", json.getJSONObject("loginInfo").getString("uid"));
		// Idling 199 ms and then 1 ms pins the upload to exactly 200 ms.
		ShadowLooper.idleMainLooper(199, TimeUnit.MILLISECONDS);
		assertNull(call("uploadUserData"));
		ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
		String upload = call("uploadUserData");
		for (String field : new String[] { "action=1", "serverID=z1", "serverName=zone", "roleID=r1", "roleName=hero",
				"roleLevel=12", "vipLevel=3", "balance=900", "partyName=guild" }) {
			assertTrue(upload, upload.contains(field));
		}
	}

	@Test
	public void updateLevelUploadsTheNewLevel() {
		MainActivity activity = start();
		activity.UpdatePlayerInfo("z1 zone r1 hero 12 3 900 guild a b tok u9");
		// Clears the player-info upload so call() finds the level upload first.
		ShadowLog.reset();
		activity.UpdateLevel(13);
		// action is 1 for player info, 2 for a new role and 3 for a level change.
		assertTrue(call("uploadUserData").contains("action=3"));
		assertTrue(call("uploadUserData").contains("roleLevel=13"));
	}

	@Test
	public void createRoleUploadsAfter1000Ms() {
		start().CreateRole("z1 zone r2 newbie 1 0 0 none");
		// Same boundary check, at 1000 ms.
		ShadowLooper.idleMainLooper(999, TimeUnit.MILLISECONDS);
		assertNull(call("uploadUserData"));
		ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
		assertTrue(call("uploadUserData").contains("action=2"));
		assertTrue(call("uploadUserData").contains("roleID=r2"));
	}

	/** Asks to exit with the given answer; returns whether the game quit, releasing the channel first. */
	private boolean exitQuits(MainActivity activity, int code, int content) throws Exception {
		ChannelInterface.exitCode = code;
		ChannelInterface.exitAnswer = new JSONObject().put("content", content);
		try {
			activity.Exit();
		} catch (SecurityException e) {
			// onDestroy must be the last channel call, so the channel is released before the exit.
			assertEquals("onDestroy []", log("Channel").get(log("Channel").size() - 1));
			assertTrue(activity.isFinishing());
			return true;
		}
		return false;
	}

	@Test
	public void exitWithChannelUiFollowsContentAndOtherCodesQuit() throws Exception {
		// Code 25 quits only with content 34, not 33; code 27 quits whatever the content.
		assertFalse(exitQuits(start(), 25, 33));
		assertTrue(exitQuits(start(), 25, 34));
		assertTrue(exitQuits(start(), 27, 33));
	}

	@Test
	public void exitWithoutChannelUiAsksThePlayer() {
		MainActivity activity = start();
		activity.Exit();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("确定要退出游戏吗?", shadowOf(dialog).getMessage());
		// The positive button dismisses the dialog and keeps playing; the negative one quits.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
		assertEquals(0, exits);
		activity.Exit();
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The exit runs from a posted task, so it surfaces only when the looper idles.
		assertThrows(RuntimeException.class, ShadowLooper::idleMainLooper);
		assertEquals(1, exits);
		assertTrue(log("Channel").contains("onDestroy []"));
	}

	@Test
	public void lifecycleIsHandedToTheChannel() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.windowFocusChanged(true).newIntent(new Intent()).pause().stop().restart().start().resume();
		controller.get().onActivityResult(1, Activity.RESULT_OK, null);
		controller.pause().stop().destroy();
		List<String> calls = log("Channel").stream().map(line -> line.split(" ")[0]).collect(Collectors.toList());
		assertTrue(calls.containsAll(List.of("onWindowFocusChanged", "onNewIntent", "onPause", "onStop", "onRestart",
				"onStart", "onResume", "onActivityResult", "onDestroy")));
	}
}
