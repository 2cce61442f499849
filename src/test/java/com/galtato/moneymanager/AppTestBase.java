/*
 * Base for Robolectric screen tests. setUpApp gives Formator and DataPool the test application
 * before each test, and resetApp tears the pool down and restores the static state that screens
 * change. The helpers start activities through their lifecycle, follow the intents they fire, and
 * drive taps and touches. They drain the main looper after each step, so posted work is done
 * before assertions run.
 */
package com.galtato.moneymanager;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.galtato.common.currency.Common;
import com.galtato.moneymanager.model.DataPool;
import com.galtato.moneymanager.model.Item;
import com.galtato.moneymanager.util.Amount;
import com.galtato.moneymanager.util.CurrencyFormator;
import com.galtato.moneymanager.util.DateFormator;
import com.galtato.moneymanager.util.Formator;
import com.galtato.screens.ScreenOthers;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Screens started as Android starts them, with the process-wide state of the app reset between
 * tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	@Before
	public void setUpApp() {
		Formator.setContext(RuntimeEnvironment.getApplication());
		DataPool.init(RuntimeEnvironment.getApplication());
	}

	@After
	public void resetApp() {
		DataPool.uninit();
		// These static fields outlive a single test; each is put back to its default here.
		DataPool.editingItem = null;
		Common.showAds = false;
		ScreenOthers.sOtherApps.clear();
		Formator.setDateFormator(DateFormator.DEFAULT_DATEFORMATOR_IDENTIFIER);
		Formator.setNumberFormator(CurrencyFormator.DEFAULT_CURRENCY_FORMATOR_IDENTIFIER);
	}

	protected static DataPool pool() {
		return DataPool.getInstance();
	}

	protected static <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start and resume and makes it visible before
		// the looper is drained.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/** Starts the activity that the given one asked for last, and checks its class. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
		// Reads the next recorded start from the activity's shadow and fails if none was recorded;
		// the intent is then started as is, extras included.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", next);
		org.junit.Assert.assertEquals(expected.getName(), next.getComponent().getClassName());
		return start(expected, next);
	}

	/** Runs what the main thread has queued, a layout pass included. */
	protected static void idle() {
		// Advances the main looper clock by 50 ms, so tasks posted with a delay inside that window
		// run as well.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
	}

	/** Runs the main looper until the condition holds, while a worker thread finishes. */
	protected static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// At most 400 rounds of a 25 ms sleep, about 10 seconds, after which it returns whether or
		// not the condition holds.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			idle();
		}
	}

	protected static void tap(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull(view);
		view.performClick();
		idle();
	}

	/** A finger going down at each point in turn and lifting at the last. */
	protected static void drag(View view, float[][] points) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < points.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			// All events share the down time t and follow each other 10 ms apart; e.g. three
			// points give DOWN at t, MOVEs at t+10 and t+20, and UP at t+30 on the last point.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, points[i][0], points[i][1], 0));
		}
		float[] last = points[points.length - 1];
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + points.length * 10, MotionEvent.ACTION_UP, last[0], last[1], 0));
		idle();
	}

	protected static Item saveItem(int type, int catId, String amount, Calendar date) {
		Item item = new Item();
		item.type = type;
		item.catId = catId;
		item.amount = new Amount(amount);
		item.setTimeMiliSeconds(date.getTimeInMillis());
		// Fails the test at once if the pool refuses the item.
		org.junit.Assert.assertTrue(pool().updateItem(item));
		return item;
	}
}
