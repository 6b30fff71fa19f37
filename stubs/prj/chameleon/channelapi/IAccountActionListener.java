// Stand-in for the channel SDK's account event listener, which can't be had here.
package prj.chameleon.channelapi;

import org.json.JSONObject;

public interface IAccountActionListener {
	void preAccountSwitch();

	void afterAccountSwitch(int resultCode, JSONObject data);

	void onAccountLogout();

	void onGuestBind(JSONObject data);
}
