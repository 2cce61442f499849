package com.galtato.moneymanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtato.moneymanager.model.DataPool;
import com.galtato.moneymanager.model.Item;
import com.galtato.moneymanager.util.Amount;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android would (not part of the plain test run):
 * mvn test -Dtest=Launch [-Dlauncher=com.galtato.moneymanager.startup.AmazonSplashView]
 * [-Ditems=expense:12.50,income:100]. It starts the manifest's launcher activity (or the named
 * one), lets the splash's worker finish, follows each activity started until the home screen
 * shows, prints the texts on screen and writes target/launch.png. Items given with -Ditems are
 * entered for today, before the launch, in the first category of their type.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	@Test
	public void launch() throws Exception {
		enterItems(System.getProperty("items", ""));
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		String launcher = System.getProperty("launcher", "");
		if (launcher.isEmpty()) {
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0).get(0);
			launcher = info.activityInfo.name;
		}
		intent.setClassName(RuntimeEnvironment.getApplication(), launcher);
		Activity activity = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), intent).setup().get();
		System.out.println("Started " + launcher);
		for (int i = 0; i < 10 && !(activity instanceof MainView); i++) {
			Intent next = waitForStart(activity);
			if (next == null)
				break;
			activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
			System.out.println("Started " + activity.getClass().getName());
		}
		Intent locked = shadowOf(activity).getNextStartedActivity();
		if (locked != null) {
			activity = Robolectric.buildActivity(Class.forName(locked.getComponent().getClassName()).asSubclass(Activity.class), locked)
					.setup().get();
			System.out.println("Started " + activity.getClass().getName());
		}
		View root = activity.getWindow().getDecorView();
		printTexts(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/launch.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	private static void enterItems(String items) {
		if (items.isEmpty())
			return;
		DataPool.init(RuntimeEnvironment.getApplication());
		for (String entry : items.split(",")) {
			String[] parts = entry.split(":");
			Item item = new Item();
			item.type = parts[0].trim().equals("income") ? Item.TYPE_INCOME : Item.TYPE_EXPENSE;
			item.catId = DataPool.getInstance().getEnabledCategoryList(item.type).get(0).catId;
			item.amount = new Amount(parts[1].trim());
			DataPool.getInstance().updateItem(item);
		}
	}

	/** Runs the main looper until the activity starts another one, for at most ten seconds. */
	private static Intent waitForStart(Activity activity) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null)
				return next;
			Thread.sleep(50);
		}
		return null;
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
