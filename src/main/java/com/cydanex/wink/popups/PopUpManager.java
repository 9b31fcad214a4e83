/*
 * Holds one instance of each popup type and shows them after a delay. Each public popup method
 * schedules a TriggerManager timeout. When the timeout fires, the popup is sent as a Message to
 * popUpHandler, whose handleMessage calls show. initPopUps must run before any popup method,
 * because the static fields start out null.
 */
package com.cydanex.wink.popups;

import android.os.Handler;
import android.os.Message;

import com.cydanex.wink.async.TimeoutTrigger;
import com.cydanex.wink.async.TriggerManager;

public class PopUpManager {
    private static DontWinkPopUp dontWink;
    private static TellFriendsPopUp tellFriends;
    private static NoCoinsPopUp noCoins;
    private static WelcomePopUp welcome;
    private static CarplateTakenPopUp carplateTaken;
    
    public void initPopUps() {
    	dontWink = new DontWinkPopUp();
    	tellFriends = new TellFriendsPopUp();
    	noCoins = new NoCoinsPopUp();
    	welcome = new WelcomePopUp();
    	carplateTaken = new CarplateTakenPopUp();
    }
    
    public static void popUpLogic() {
        double dontWinkRoll = Math.random();
        double tellFriendsRoll = Math.random();
        // Each roll is uniform in [0, 1), so each popup has about a 5% chance per call,
        // independently of the other; both can be scheduled in the same call.
        if (dontWinkRoll > 0.05 && dontWinkRoll < 0.1)
            dontWinkPopUp(1500);
        if (tellFriendsRoll > 0.05 && tellFriendsRoll < 0.1)
            tellFriendsPopUp(1500);
    }
    
    public static void carplateTakenPopUp(int delay) {
        popUpWithDelay(delay, carplateTaken);
    }
    
    public static void welcomePopUp(int delay) {
        popUpWithDelay(delay, welcome);
    }
    
    public static void dontWinkPopUp(int delay) {
        popUpWithDelay(delay, dontWink);
    }

    public static void tellFriendsPopUp(int delay) {
        popUpWithDelay(delay, tellFriends);
    }

    public static void noCoinsPopUp(int delay) {
        popUpWithDelay(delay, noCoins);
    }

    /**
     * show runs from handleMessage, on the thread this Handler is bound to.
     */
    private static Handler popUpHandler = new Handler() {
		@Override
        public void handleMessage(Message msg) {
        	PopUp popUp = (PopUp) msg.obj;
        	popUp.show();
        }
    };

    private static void popUpWithDelay(int delay, final PopUp popUp) {
    	// Each call creates its own trigger, so repeated calls schedule repeated shows; show skips
    	// a popup that is already shown.
    	new TriggerManager(new TimeoutTrigger() {
            @Override
            public void onTimeout() {
                Message msg = Message.obtain();
                msg.setTarget(popUpHandler);
                msg.obj = popUp;
                msg.sendToTarget();
            }
        }, delay).start();
    }

}
