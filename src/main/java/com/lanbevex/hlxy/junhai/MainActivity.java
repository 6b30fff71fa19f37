/*
 * Connects a Unity game to a channel SDK through ChannelInterface: Unity calls the overridden
 * Login, Pay, UpdatePlayerInfo, UpdateLevel, CreateRole and Exit hooks, each of which hops onto
 * the UI thread before calling the SDK. SDK results return through IDispatcherCb callbacks and go
 * back to Unity through U3DInterface.SendMessage. The code field is shared state: the login
 * callback stores the last login result in it, and SDKReturn later echoes it back to the SDK.
 * Activity lifecycle events are forwarded to ChannelInterface so the SDK sees the same lifecycle
 * as the activity.
 */
package com.lanbevex.hlxy.junhai;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.ijunhai.sdk.common.util.SdkInfo;
import com.unity3d.player.UnityPlayer;
import com.lanbevex.hlxy.CommonActivityWithJPush;
import com.lanbevex.hlxy.MessageType;
import com.lanbevex.hlxy.U3DInterface;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import prj.chameleon.channelapi.ChannelInterface;
import prj.chameleon.channelapi.IAccountActionListener;
import prj.chameleon.channelapi.IDispatcherCb;

public class MainActivity extends CommonActivityWithJPush {
	private static final String TAG = "JUNHAI_YOUYUN_TEST";
	/**
	 * Passed unchanged as the callback address argument of every ChannelInterface.buy call made by
	 * ShowPay.
	 */
	private String callbackUrl = "http://203.0.113.10/hhsy/api/junhai_callback.php"; 
	/**
	 * Holds the retCode of the most recent login callback, and 0 until a login finishes; SDKReturn
	 * reads it.
	 */
	private int code;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//API init
		ChannelInterface.onCreate(this);
		// Init runs after ChannelInterface.onCreate. Any nonzero retCode kills the process, so the
		// game never runs without a successfully initialised channel.
		ChannelInterface.init(MainActivity.this, true, new IDispatcherCb() {
			@Override
			public void onFinished(int retCode, JSONObject jsonObject) {
				Log.d(TAG, "init retCode:" + retCode);
				Log.d(TAG, "init json: " + jsonObject);
				Log.i(TAG, "after init, channel_id: " + ChannelInterface.getChannelID());
				Log.i(TAG, "after init, game_channel_id: " + ChannelInterface.getGameChannelId());

				if (retCode == 0) {
					Log.i(TAG, "init ok");
				} else {
					//游戏初始化异常，关闭渠道
					Log.w(TAG, "init fail");
					System.exit(0);
				}
			}
		});
		
	}
	
	@Override
	public void Init() {
		super.Init();
	}
	
	@Override
	public void Login() {
		super.Login();
		// The SDK login UI has to be started from the UI thread, and Unity calls this hook from
		// its own thread.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				ShowLogin();
			}
		});
	}
	
	@Override
	public void LoginOut() {
		super.LoginOut();
		//channel logout
		ChannelInterface.logout(MainActivity.this, new IDispatcherCb() {
            @Override
            public void onFinished(int code, JSONObject json_data) {
                // Only 22 notifies Unity of logout; 23 and any other code are just logged or
                // ignored.
                switch (code) {
                    case 22:
                        //登出成功,游戏根据自己的逻辑变成游客或者登陆状态
                        Log.d(TAG, "channel logout success");

                        U3DInterface.SendMessage(MessageType.ON_LOGOUT, null);

                        break;
                    case 23:
                        //登出失败
                        Log.d(TAG, "channel logout fail");
                        break;
                }
            }
        });
	}
	
	/**
	 * Reports the game's login result back to the SDK as {"code":<last login
	 * retCode>,"loginInfo":{"uid":...,"token":...}}. Any exception is swallowed, so a failure here
	 * leaves no trace in the log.
	 */
	private void SDKReturn(String token, String uid) {		
		try{
			JSONObject json = new JSONObject();
			JSONObject json_loginInfo = new JSONObject();
			json.put("code", code);
			json_loginInfo.put("uid", uid);
			json_loginInfo.put("token", token);
			json.put("loginInfo", json_loginInfo);		
			ChannelInterface.onLoginRsp(json.toString());
			Print(json.toString());
		} catch (Exception e) {
		}
	}

	private void ShowLogin() {
		ChannelInterface.login(this, new IDispatcherCb() {

			@Override
			public void onFinished(int retCode, JSONObject json_data) {
				Log.d(TAG, "login finished, retCode=" + retCode);
				Log.d(TAG, "login finished, json: " + json_data);
				// Stored before the success check so that SDKReturn also echoes failed codes.
				code = retCode;
				try {
					if (retCode == 0) {
						Log.d(TAG, "login SUCCESS");
						// Builds a query-style string for Unity, for example
						// r=junhai&session_id=S&uid=U&channel_id=C&game_channel_id=G&game_id=N. A
						// missing session_id or uid throws JSONException, and a non-string value
						// throws ClassCastException; both are caught below and no ON_LOGIN is
						// sent.
						String token_exLoginInfo = "r=junhai&session_id=" + (String) json_data.get("session_id") + "&uid=" + (String) json_data.get("uid") + "&channel_id=" + ChannelInterface.getChannelID()+ "&game_channel_id=" + ChannelInterface.getGameChannelId() + "&game_id=" + SdkInfo.getInstance().getGameId();
						U3DInterface.SendMessage(MessageType.ON_LOGIN, token_exLoginInfo);
					} else {
						Log.d(TAG, "login fail");
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Log.e(TAG, "parse login response exception");
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, " login  exception");
				}
			}
		}, new IAccountActionListener() {
            @Override
            public void preAccountSwitch() {
                //用户账号即将切换
                Log.d(TAG, "preAccountSwitch");
            }

            @Override
            public void afterAccountSwitch(int resultCode, JSONObject data) {
                //账号切换完毕
                Log.d(TAG, "afterAccountSwitch");
            }

            @Override
            public void onAccountLogout() {
//返回登录界面
                Log.d(TAG, "onAccountLogout");
                // An SDK-side logout from the account UI is reported to Unity the same way as a
                // logout started by LoginOut.
                U3DInterface.SendMessage(MessageType.ON_LOGOUT, null);
            }

            @Override
            public void onGuestBind(JSONObject data) {
                //游客账号绑定账户
                Log.d(TAG, "onGuestBind");
            }
        });
	}
	
	@Override
	public void Pay(String payInfo) {
		super.Pay(payInfo);
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				ShowPay(payInfo);
			}
		});
	}
	
	private void ShowPay(String payInfo) {
		// payInfo is space-separated and needs at least six tokens. Token 5 must be an integer, or
		// parseInt throws. Repeated spaces produce empty tokens and shift the indexes.
		String[] info = payInfo.split(" ");
        int rmb = Integer.parseInt(info[5]);
		// The order id is token 0 plus the current millis, so repeated purchases of the same item
		// get distinct ids. The amount passed twice is rmb*10 and rmb, for example token 5 = "6"
		// gives 60 and 6.
		ChannelInterface.buy(this, info[0] + "|" + System.currentTimeMillis(), info[1], info[2], info[3], "元宝", info[4], "游戏道具，充值可得", rmb * 10, rmb, callbackUrl, new IDispatcherCb() {
            @Override
            public void onFinished(int retCode, JSONObject json_data) {
                Log.d(TAG, "buy return Code: " + retCode);
                Log.d(TAG, "buy json: " + json_data);
                if (retCode == 0) {
                    Log.i(TAG, " buy SUCCESS");
                } else {
                    Log.i(TAG, "buy FAIL");
                }
            }
        });
	}
	
	@Override
	public void UpdatePlayerInfo(String playerInfo) {
		super.UpdatePlayerInfo(playerInfo);
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				// playerInfo needs at least twelve space-separated tokens: index 10 is sent as the
				// token and index 11 as the uid.
				String[] info = playerInfo.split(" ");
				SDKReturn(info[10], info[11]);
				// new Handler() binds to the UI thread's looper because this runs inside
				// runOnUiThread. Submit(1) therefore runs on the UI thread 200 ms after the login
				// response has been sent.
				new Handler().postDelayed(new Runnable() {			
					@Override
					public void run() {
						Submit(1);
					}
				}, 200);
			}
		});
	}

	@Override
	public void UpdateLevel(int level) {
		super.UpdateLevel(level);
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				// Reports action 3 with whatever the inherited role fields hold at that moment.
				// The level argument is not placed into the report here.
				Submit(3);
			}
		});
	}

	@Override
	public void CreateRole(String roleData) {
		super.CreateRole(roleData);
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				// The creation report (action 2) is delayed by 1000 ms on the UI thread rather
				// than sent at once.
				new Handler().postDelayed(new Runnable() {			
					@Override
					public void run() {
						Submit(2);
					}
				}, 1000);
			}
		});
	}
	
	/**
	 * Reads the inherited zone, role, vip, balance and party fields at call time. The values
	 * reported are whatever those fields hold when the delayed or posted runnable fires, not when
	 * the hook was called.
	 */
	private void Submit(int action) {	
		//向渠道上报数据
		HashMap<String, Object> info = new HashMap<String, Object>();
		info.put("action", action);//1 更新角色信息, 2 创建角色, 3 角色信息变化更新 
		info.put("serverID", zoneId);
		info.put("serverName", zoneName);
		info.put("roleID", roleId);
		info.put("roleName", roleName);
		info.put("roleLevel", roleLevel);
		info.put("vipLevel", vip);
		info.put("balance", balance);
		info.put("partyName", partyName);
		
		// Both timestamps are sent as -1 rather than real times.
		info.put("role_create_time",-1);
		info.put("role_update_time",-1);
		Log.d(TAG, "uploadUserInfo params: " + info);
		ChannelInterface.uploadUserData(MainActivity.this, info);
	}
	
	@Override
	public void Exit() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				ShowExit();
			}
		});
	}
	
	private void ShowExit() {
		//调用exit接口
		ChannelInterface.exit(this, new IDispatcherCb() {
			@Override
			public void onFinished(int retCode, JSONObject json_data) {
				Log.i(TAG, "exit, retCode: " + retCode + ", json: " + json_data);

                switch (retCode) {
                    case 25:
//渠道有退出界面，游戏根据content字段判断用户是否要退出游戏
                        Log.d(TAG, "渠道有退出UI，游戏根据 content 的判断用户的选择");
                        final int PAGE_CONTINUE_GAME = 33;
                        // A missing content value defaults to 33, which is treated as "continue".
                        // Any other value quits, for example content 34 calls destroyGame.
                        int content = json_data.optInt("content", PAGE_CONTINUE_GAME);
                        if (content != PAGE_CONTINUE_GAME) {//确认退出
                            Log.i(TAG, "quit game");
                            destroyGame();
                        } else {//继续游戏
                            Log.i(TAG, "continue game");
                        }
                        break;
                    case 26:
//渠道没有退出界面，游戏需要提供退出界面
                        Log.d(TAG, "渠道没有退出UI，游戏需要提供退出界面");

                        // The game supplies its own confirmation dialog. Only the negative button
                        // ends the process, and dismissing or continuing leaves the game running.
                        AlertDialog.Builder no_ui_builder = new AlertDialog.Builder(MainActivity.this);
                        no_ui_builder.setPositiveButton("继续游戏", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                destroyGame();
                            }
                        }).setMessage("确定要退出游戏吗?").create().show();
                        break;
                    default:
                        // Any unrecognised exit code ends the game immediately, with no
                        // confirmation.
                        destroyGame();
                        break;
                }
			}
		});
	}
	
	/**
	 * Tells the SDK to tear down, closes the activity, then terminates the process so no Unity or
	 * SDK threads keep running.
	 */
	private void destroyGame() {
        Log.d(TAG, "destroyGame");
		ChannelInterface.onDestroy(this);
		finish();
		System.exit(0);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "mainactivty onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are forwarded so that SDK-launched screens such as login or payment can
        // deliver their outcome.
        ChannelInterface.onActivityResult(this, requestCode, resultCode, data);


    }
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "mainactivity onDestroy");
        ChannelInterface.onDestroy(this);
    }

    @Override
    protected void onRestart() {
        Log.d(TAG, "mainactivity onRestart");
        super.onRestart();
        ChannelInterface.onRestart(this);
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "mainactivity onPause");
        // In onPause and onStop the SDK is notified before super, while the other lifecycle hooks
        // notify it after super.
        ChannelInterface.onPause(this);
        super.onPause();

    }

    @Override
    protected void onResume() {
        Log.d(TAG, "mainactivity onResume");
        super.onResume();


        // The resume callback is left empty, so the result of the SDK's resume handling is
        // ignored.
        ChannelInterface.onResume(MainActivity.this, new IDispatcherCb() {
            @Override
            public void onFinished(int code, JSONObject json_data) {
            }
        });
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "mainactivity onStop");
        ChannelInterface.onStop(this);
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        ChannelInterface.onStart(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ChannelInterface.onNewIntent(this, intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Every focus change is forwarded to the SDK, and its callback only logs.
        ChannelInterface.onWindowFocusChanged(this, hasFocus, new IDispatcherCb() {
            @Override
            public void onFinished(int code, JSONObject json_data) {
                Log.e(TAG, "MainActivity returned");
            }
        });
    }
}
