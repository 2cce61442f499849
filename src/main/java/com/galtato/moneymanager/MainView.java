/*
 * Home screen: a grid of commands, each a GridItem whose id picks the activity to launch on click.
 * It also shows the current balance, today's expense and this month's expense, reloaded from the
 * DataPool on every resume. When a lock pattern is enabled and the launching intent has
 * starting=true, it opens the pattern check with the back key disabled. It reopens the check after
 * every result other than RESULT_OK, so the grid stays covered until the pattern is confirmed.
 */
package com.galtato.moneymanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.galtato.component.GridViewAdapter;
import com.galtato.component.GridViewAdapter.GridItem;
import com.galtato.moneymanager.core.R;
import com.galtato.moneymanager.util.Amount;
import com.galtato.moneymanager.util.CurrencyFormator;
import com.galtato.moneymanager.util.Formator;
import com.galtato.screens.ScreenOthers;
import com.liato.bankdroid.lockpattern.ConfirmLockPattern;
import com.liato.bankdroid.lockpattern.LockPatternUtils;

import java.util.ArrayList;

public class MainView extends CommonActivity implements AdapterView.OnItemClickListener {

	private static final int CMD_ADDITEM = 0;
	private static final int CMD_REPORTS = 1;
	private static final int CMD_CATLIST = 2;
	private static final int CMD_TOOLS = 3;
	private static final int CMD_TIP_CALCULATOR = 4;
	private static final int CMD_STATISTIC = 5;
	private static final int CMD_SETTINGS = 6;
	private static final int CMD_OTHER_APPS = 7;

	private GridView mGridView;
	private GridViewAdapter mGridViewAdapter;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_main);
		
		mGridView = (GridView) findViewById(R.id.grid_view);
		ArrayList<GridItem> gil = new ArrayList<GridViewAdapter.GridItem>();
		// Ids added here must match the cases in onItemClick. The other-apps entry is added only
		// when ScreenOthers reports apps.
		gil.add(new GridItem(CMD_ADDITEM, R.drawable.icon_additem, R.string.lbl_add_item));
		gil.add(new GridItem(CMD_REPORTS, R.drawable.icon_reports, R.string.lbl_reports));
		gil.add(new GridItem(CMD_CATLIST, R.drawable.icon_categories, R.string.lbl_cat_list));
		gil.add(new GridItem(CMD_TIP_CALCULATOR, R.drawable.icon_tipcalc, R.string.lbl_tip_calculator));
		gil.add(new GridItem(CMD_STATISTIC, R.drawable.icon_statistic, R.string.lbl_statistic));
		gil.add(new GridItem(CMD_SETTINGS, R.drawable.icon_settings, R.string.lbl_settings));
		if (ScreenOthers.hasApps()){
			gil.add(new GridItem(CMD_OTHER_APPS, R.drawable.icon_others, R.string.lbl_others));
		}
		
		mGridViewAdapter =  new GridViewAdapter(this, gil);
		
		mGridView.setAdapter(mGridViewAdapter);
		mGridView.setOnItemClickListener(this);
		mGridView.clearFocus();
		
		// The pattern check runs only from onCreate and only for an intent marked starting, so
		// coming back from child screens does not ask again.
		mLockPatternUtils = new LockPatternUtils(this);
        if (mLockPatternUtils.isLockPatternEnabled()) {
            // check for extras
            Intent intent = getIntent();
            if (intent != null) {
                boolean starting = intent.getBooleanExtra("starting", false);
                if (starting) {
                    startConfirmLockPattern();
                }
            }
        }
	}

	@Override
	public void onResume() {
		super.onResume();
		
		gaPage("MainView");
		gaDispatch();
		
		// Any failure in this block, such as the pool being unavailable, leaves the labels as they
		// were.
		try {
			
			CurrencyFormator cf = Formator.getCurrencyFormator();
			// balance
			Amount balance = dataPool.getCurrentBalance();
			TextView txtBalance = (TextView) findViewById(R.id.lblBalanceAmount);
			// A negative balance is shown in expense format on the expense background. Zero or
			// positive balances use the income style.
			if (balance.lessThanZero()) {
				txtBalance.setText(cf.formatExpense(balance, true));
				txtBalance
						.setBackgroundResource(R.drawable.background_expense);
			} else {
				txtBalance.setText(cf.formatNumber(balance, true));
				txtBalance.setBackgroundResource(R.drawable.background_income);
			}

			// today expense
			String tdayExpense = cf.formatExpense(
					dataPool.getTodayExpense(), true);
			((TextView) findViewById(R.id.lblTodayExpenseAmount))
					.setText(tdayExpense);

			// this month expense
			String tmonthExpense = cf.formatExpense(
					dataPool.getThisMonthExpense(), true);
			((TextView) findViewById(R.id.lblThisMonthExpenseAmount))
					.setText(tmonthExpense);
		} catch (Throwable t) {
			// may happen when dataPool is not availble
		}
	}
	
    private static final int REQ_CONFIRM_LOCKPATTERN = 0;
    private LockPatternUtils mLockPatternUtils;

     @Override
     public void onStart() {
         super.onStart();
         // clear focus on mGridView
         mGridView.clearFocus();
     }

     private void startConfirmLockPattern() {
         Intent intent = new Intent(this, ConfirmLockPattern.class);
         intent.putExtra("com.liato.bankdroid.ConfirmLockPattern.disable_back_key", true);
         startActivityForResult(intent, REQ_CONFIRM_LOCKPATTERN);
     }

     @Override
     protected void onActivityResult(int requestCode, int resultCode, Intent data) {
         if (requestCode == REQ_CONFIRM_LOCKPATTERN) {
             // A cancelled or failed check relaunches itself, so the user cannot reach the grid
             // without confirming.
             if (resultCode != RESULT_OK) {
                 startConfirmLockPattern();
             }
         }
     }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Dispatch relies on each cell view carrying its GridItem as the tag. A cell without one
		// is ignored.
		Object obj = view.getTag();
		if (obj instanceof GridItem){
			GridItem gi = (GridItem) obj;
			int gid = gi.id;
			switch (gid){
			case CMD_ADDITEM:
				// hasBack is false from the home screen, while ReportsView passes true.
				Intent ii = IntentHelper.createAddExpense(this, false);
				startActivity(ii);
				break;

			case CMD_REPORTS:
				Intent ir = new Intent(this, ReportsView.class);
				startActivity(ir);
				
				break;

			case CMD_CATLIST:
				Intent ic = new Intent(this, CategoryView.class);
				startActivity(ic);
				break;
			case CMD_TIP_CALCULATOR:
				Intent tipCalIntent = new Intent(this, TipCalculator.class);
				// The tip calculator is dropped from the back stack once the user leaves it.
				tipCalIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(tipCalIntent);
				break;
			case CMD_STATISTIC:
				Intent is = new Intent(this, StatisticView.class);
				startActivity(is);
				break;
			case CMD_OTHER_APPS:
				Intent os = new Intent(this, ScreenOthers.class);
				startActivity(os);
				break;
			case CMD_SETTINGS:
				Intent it = new Intent(this, SettingsView.class);
				startActivity(it);
				break;
			}
		}
	}
    
}
