/*
 * Covers start-up: each splash variant runs its worker and then opens the home screen with a
 * starting flag, and the tests check home's sums, tiles, ads banner and lock prompt. launch starts
 * a splash, polls until it has started another activity, and then starts MainView from the
 * captured intent; other tests start MainView directly. cells and patternView are package-visible
 * so OtherScreensTest can draw lock patterns the same way. Tests that launch more than one splash
 * reset and set up the app state between launches.
 */
package com.galtato.moneymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtato.common.currency.Common;
import com.galtato.component.GridViewAdapter;
import com.galtato.moneymanager.model.Item;
import com.galtato.moneymanager.startup.AmazonAdsSplashView;
import com.galtato.moneymanager.startup.AmazonSplashView;
import com.galtato.moneymanager.startup.GooglePlayAdsSplashView;
import com.galtato.screens.ScreenOthers;
import com.galtato.view.currency.ScreenSelectCurrency;
import com.google.ads.AdView;
import com.liato.bankdroid.lockpattern.ConfirmLockPattern;
import com.liato.bankdroid.lockpattern.LockPatternUtils;
import com.liato.bankdroid.lockpattern.LockPatternView;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestBase {

	/** Starts a splash and returns the home screen it opens once its worker is done. */
	private MainView launch(Class<? extends Activity> splash) throws InterruptedException {
		final Activity activity = start(splash);
		// peek waits without consuming the intent; get then takes it so it can be checked and
		// started.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertTrue(next.getBooleanExtra("starting", false));
		assertEquals(MainView.class.getName(), next.getComponent().getClassName());
		return start(MainView.class, next);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static GridView grid(Activity activity) {
		return (GridView) activity.findViewById(R.id.grid_view);
	}

	@Test
	public void launchShowsHomeWithSumsAndStoresCurrency() throws Exception {
		// Income of 250 minus an expense of 40.25 gives a balance of 209.75; because the expense
		// is dated today, it counts as both today's and this month's expense.
		saveItem(Item.TYPE_INCOME, 2, "250", Calendar.getInstance());
		saveItem(Item.TYPE_EXPENSE, 12, "40.25", Calendar.getInstance());
		MainView home = launch(GooglePlayAdsSplashView.class);

		// With no stored currency, start-up stores the country and currency code; under the test
		// locale these are US and USD.
		assertEquals("US", pool().getCountry());
		assertEquals("USD", pool().getStringConfig("cached_currency_code", null));
		assertTrue(pool().isFormatorInitialized());
		assertEquals("209.75 $", text(home, R.id.lblBalanceAmount));
		assertEquals("-40.25 $", text(home, R.id.lblTodayExpenseAmount));
		assertEquals("-40.25 $", text(home, R.id.lblThisMonthExpenseAmount));
		GridView grid = grid(home);
		// Seven tiles with Others last, because this splash registers one other app; without any
		// registered app the grid has six.
		assertEquals(7, grid.getAdapter().getCount());
		assertEquals(R.string.lbl_others, ((GridViewAdapter.GridItem) grid.getAdapter().getItem(6)).labelId);
		// tiles take the white text style
		assertEquals(Color.WHITE, ((TextView) grid.getAdapter().getView(0, null, grid)).getCurrentTextColor());
	}

	@Test
	public void launchKeepsAStoredCurrency() throws Exception {
		// A code saved before launch is kept rather than replaced by the one start-up would store.
		pool().saveConfig("cached_currency_code", "EUR");
		launch(AmazonSplashView.class);
		assertEquals("EUR", pool().getStringConfig("cached_currency_code", null));
	}

	@Test
	public void eachHomeTileOpensItsScreen() {
		// One app is registered so the seventh tile exists; tiles are clicked in grid order, and
		// each started screen must match the class at that index and be able to start.
		ScreenOthers.addApp(ScreenOthers.APP_CURRENCY_EXCHANGE_FREE);
		MainView home = start(MainView.class);
		Class<?>[] screens = { AddItemView.class, ReportsView.class, CategoryView.class, TipCalculator.class,
			StatisticView.class, SettingsView.class, ScreenOthers.class };
		GridView grid = grid(home);
		for (int i = 0; i < screens.length; i++) {
			View tile = grid.getAdapter().getView(i, null, grid);
			grid.performItemClick(tile, i, grid.getAdapter().getItemId(i));
			Intent next = shadowOf(home).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			start(screens[i].asSubclass(Activity.class), next);
		}
	}

	@Test
	public void homeWithoutRegisteredAppsHasNoOthersTile() {
		assertEquals(6, grid(start(MainView.class)).getAdapter().getCount());
	}

	/** The cells of a 3x3 pattern view as touch points. */
	static float[][] cells(View view, int... cells) {
		// Maps cells 0 to 8 of a 3x3 grid, row by row, to cell centres: column c = cell % 3 and
		// row r = cell / 3 give (2c+1)/6 and (2r+1)/6 of the width. Cell 5, for example, is c = 2,
		// r = 1, giving 5/6 and 3/6 of the width; both axes use the width, so the view is treated
		// as square.
		float[][] points = new float[cells.length][];
		for (int i = 0; i < cells.length; i++)
			points[i] = new float[] { view.getWidth() * (2 * (cells[i] % 3) + 1) / 6f, view.getWidth() * (2 * (cells[i] / 3) + 1) / 6f };
		return points;
	}

	static LockPatternView patternView(Activity activity) {
		// The pattern view is the second child of the first child of the content frame; the first
		// child of that layout holds the prompt text.
		return (LockPatternView) ((LinearLayout) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
	}

	@Test
	public void storedPatternLocksTheLaunchUntilConfirmed() throws Exception {
		LockPatternUtils utils = new LockPatternUtils(RuntimeEnvironment.getApplication());
		// The stored pattern is 0,1,2,5, so 0,3,6,7 is wrong: the prompt starts with Wrong, and
		// back is ignored because the intent asks to disable the back key.
		utils.saveLockPattern(Arrays.asList(0, 1, 2, 5));
		utils.setLockPatternEnabled(true);
		MainView home = launch(GooglePlayAdsSplashView.class);

		Intent ask = shadowOf(home).getNextStartedActivity();
		assertEquals(ConfirmLockPattern.class.getName(), ask.getComponent().getClassName());
		assertTrue(ask.getBooleanExtra("com.liato.bankdroid.ConfirmLockPattern.disable_back_key", false));
		ConfirmLockPattern confirm = start(ConfirmLockPattern.class, ask);
		LockPatternView view = patternView(confirm);
		drag(view, cells(view, 0, 3, 6, 7));
		assertFalse(confirm.isFinishing());
		assertTrue(((TextView) ((LinearLayout) view.getParent()).getChildAt(0)).getText().toString().startsWith("Wrong"));
		confirm.onBackPressed();
		assertFalse(confirm.isFinishing());

		// a refused prompt is asked again
		shadowOf(home).receiveResult(ask, Activity.RESULT_CANCELED, null);
		assertEquals(ConfirmLockPattern.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// The right pattern finishes the prompt with RESULT_OK; once home receives that result, it
		// starts nothing more.
		drag(view, cells(view, 0, 1, 2, 5));
		assertTrue(confirm.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
		shadowOf(home).receiveResult(ask, Activity.RESULT_OK, null);
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void adsOnPutTheBannerInViewAds() {
		// showAds is static and read when home is built, so it is set before start.
		Common.showAds = true;
		LinearLayout ads = (LinearLayout) start(MainView.class).findViewById(R.id.view_ads);
		assertEquals(1, ads.getChildCount());
		assertTrue(ads.getChildAt(0) instanceof AdView);
		assertEquals(View.VISIBLE, ads.getChildAt(0).getVisibility());
	}

	@Test
	public void adsOffLeaveViewAdsEmpty() {
		assertEquals(0, ((LinearLayout) start(MainView.class).findViewById(R.id.view_ads)).getChildCount());
	}

	@Test
	public void eachSplashBuildSetsAdsAndOtherApps() throws Exception {
		launch(GooglePlayAdsSplashView.class);
		assertTrue(Common.showAds);
		assertEquals(Arrays.<Object>asList(ScreenOthers.APP_CURRENCY_EXCHANGE_FREE), new java.util.ArrayList<Object>(ScreenOthers.sOtherApps));
		// Between launches the app state is reset and set up again, so each assertion reflects
		// only the splash launched just before it.
		resetApp();
		setUpApp();

		launch(AmazonAdsSplashView.class);
		assertTrue(Common.showAds);
		assertEquals(Arrays.<Object>asList(ScreenOthers.APP_CURRENCY_EXCHANGE_FREE, ScreenOthers.APP_MONEY_MANAGER_AMAZON_PRO),
				new java.util.ArrayList<Object>(ScreenOthers.sOtherApps));
		resetApp();
		setUpApp();

		launch(AmazonSplashView.class);
		assertFalse(Common.showAds);
		assertEquals(Arrays.<Object>asList(ScreenOthers.APP_CURRENCY_EXCHANGE_FREE), new java.util.ArrayList<Object>(ScreenOthers.sOtherApps));
	}
}
