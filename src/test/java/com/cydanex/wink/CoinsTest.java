/*
 * Robolectric tests of the coins screen. The balance shown comes from the server, a purchase the
 * billing helper refuses adds nothing, and a paid purchase adds its coins and is consumed even if
 * the user leaves the screen first. A paid purchase left in the inventory is credited when the
 * screen opens. Helpers open the screen through the bottom menu, buy a named row through its
 * confirmation dialog, read the server balance and query the billing inventory.
 */
package com.cydanex.wink;

import static com.cydanex.wink.WinkTestSupport.*;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cydanex.wink.fragments.CoinsFragment;
import com.cydanex.wink.util.IabHelper;
import com.cydanex.wink.util.Inventory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CoinsTest {
	@Before
	public void setUp() throws Exception {
		reset();
	}

	@Test
	public void showsBalanceAndBuysOnlyWhatIsPaid() throws Exception {
		register("1001", "COIN1", "Spain");
		// Seeds a balance of 30 so the later sum can be checked: 30 plus 50 gives 80.
		api("1001", "add_coins", "coins", "30", "pass", "x");
		MainActivity activity = login("t-ana");
		ListView list = openCoins(activity);
		TextView coins = (TextView) list.findViewById(R.id.coinsText);
		waitUntil(() -> coins.getText().toString().equals("30"));
		// Leaving and coming back must not add a second list header, hence the count of 1 below.
		leaveAndReturn();
		assertEquals(1, list.getHeaderViewsCount());
		waitUntil(() -> list.getChildCount() > 4);

		buy(list, "20 coins");
		// An item that is not marked paid fails, and the balance stays at 30.
		waitUntil(() -> ("" + ShadowToast.getTextOfLatestToast()).startsWith("Error purchasing: "));
		assertEquals(30, coins());

		// Paid, then straight to the Winks screen before the server answers.
		IabHelper.markPaidForTest("coins50");
		buy(list, "50 coins");
		((ViewGroup) ((ViewGroup) activity.findViewById(R.id.bottomMenu)).getChildAt(1)).getChildAt(0).performClick();
		// The toast and the balance of 80 show the coins were credited although the coins screen
		// was replaced. The null purchase afterwards shows it was consumed, so it cannot be
		// credited twice.
		waitUntil(() -> "Coins added!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(80, coins());
		assertNull(inventory().getPurchase("coins50"));
	}

	@Test
	public void aPurchaseLeftInTheInventoryIsAddedWhenTheScreenOpens() throws Exception {
		register("1001", "COIN2", "Spain");
		MainActivity activity = login("t-ana");
		IabHelper.markPaidForTest("coins150");
		// Completing the purchase flow outside the coins screen leaves an unconsumed purchase,
		// which opening the screen must pick up.
		Utils.getIabHelper().launchPurchaseFlow(activity, "coins150", 10001, (r, p) -> {}, "");
		ListView list = openCoins(activity);
		waitUntil(() -> ((TextView) list.findViewById(R.id.coinsText)).getText().toString().equals("150"));
		assertNull(inventory().getPurchase("coins150"));
	}

	/** Clicks the coins button, the first of the menu's right panel, and gives the list. */
	private static ListView openCoins(MainActivity activity) throws Exception {
		((ViewGroup) ((ViewGroup) activity.findViewById(R.id.bottomMenu)).getChildAt(3)).getChildAt(0).performClick();
		waitUntil(() -> activity.getCurrentFragment() instanceof CoinsFragment);
		ListView list = ((CoinsFragment) activity.getCurrentFragment()).getListView();
		// Waits for the shop rows to be laid out, not only the header.
		waitUntil(() -> list.getChildCount() > 4);
		return list;
	}

	/** Buy on the row whose text starts with item, then Buy in the dialog. */
	private static void buy(ListView list, String item) throws Exception {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = (TextView) list.getChildAt(i).findViewById(R.id.shopItemText);
			// The trailing space keeps "20 coins" from matching a row such as "200 coins".
			if (text != null && text.getText().toString().startsWith(item + " ")) {
				list.getChildAt(i).findViewById(R.id.buttonBuy).performClick();
				waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
				ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				return;
			}
		}
		fail("no row " + item);
	}

	private static int coins() throws Exception {
		// Reads the balance from the server rather than the screen, so the check covers what was
		// stored.
		return api("1001", "get_coins").getInt("coins");
	}

	private static Inventory inventory() throws Exception {
		Inventory[] inv = new Inventory[1];
		// The listener writes into a one-element array because a lambda can capture only
		// effectively final locals. waitUntil then polls for the asynchronous result.
		Utils.getIabHelper().queryInventoryAsync((r, i) -> inv[0] = i);
		waitUntil(() -> inv[0] != null);
		return inv[0];
	}
}
