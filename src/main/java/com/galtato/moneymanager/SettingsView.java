/*
 * Android settings screen for choosing date and amount display formats, the currency and whether
 * it is shown, turning a lock pattern on or off, and backing up, restoring or wiping data through
 * dataPool. The spinners and the show-currency checkbox are rebuilt from stored settings every
 * time the screen resumes, and any selection is saved at once. Backup, restore and wipe share one
 * path: invokeBackround records the action and its message resource ids, shows a progress dialog
 * and starts a thread on this object's run, which reports to mHandler. Lock pattern changes go
 * through separate activities and come back in onActivityResult, where a flag suppresses the
 * checkbox event caused by resetting the box.
 */
package com.galtato.moneymanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.galtato.common.currency.Currency;
import com.galtato.common.currency.CurrencyList;
import com.galtato.component.SelectImportAdapter;
import com.galtato.moneymanager.core.R;
import com.galtato.moneymanager.util.CurrencyFormator;
import com.galtato.moneymanager.util.DateFormator;
import com.galtato.moneymanager.util.Formator;
import com.galtato.moneymanager.util.Util;
import com.galtato.view.currency.ScreenSelectCurrency;
import com.liato.bankdroid.lockpattern.ChooseLockPattern;
import com.liato.bankdroid.lockpattern.ConfirmLockPattern;
import com.liato.bankdroid.lockpattern.LockPatternUtils;

import java.util.Calendar;
import java.util.List;

public class SettingsView extends CommonActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener, Runnable {

    /**
     * Progress dialog shown while a background action runs; mHandler dismisses it and clears the
     * reference.
     */
    private ProgressDialog mDialog = null;
    /**
     * ACTION_NONE (-1) also serves as the failure message code sent to mHandler, while success is
     * sent as the literal 0.
     */
    protected static final int ACTION_NONE = -1;
    protected static final int ACTION_BACKUP = 0;
    protected static final int ACTION_RESTORE = 1;
    protected static final int ACTION_WIPE = 2;
    /**
     * Written on the UI thread before the worker thread starts, then read by run on that thread.
     */
    protected int action = ACTION_NONE;
    /**
     * String resource ids chosen by invokeBackround for the current action; they stay 0 until the
     * first call.
     */
    protected int msg_confirm = 0;
    protected int msg_inprogress = 0;
    protected int msg_failed = 0;
    protected int msg_success = 0;
    /**
     * Backup path picked in the import dialog; it must be set before ACTION_RESTORE is started.
     */
    protected String fileToImport = null;
    
    /**
     * Created on the UI thread, so handleMessage runs there and can touch dialogs; the progress
     * dialog is closed before the outcome is reported.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if(mDialog!=null && mDialog.isShowing())
                mDialog.dismiss();
            mDialog = null;

            // A message with any other what value only closes the dialog.
            switch (msg.what) {
                case 0:
                    // background task succeeded
                    Toast.makeText(SettingsView.this.getApplicationContext(),msg_success, Toast.LENGTH_LONG).show();
                    break;
                case ACTION_NONE:
                    showError(getString(msg_failed));
                    break;
            }
        }
    };
    private LockPatternUtils mLockPatternUtils;

    private static final int REQ_CHOOSE_LOCKPATTERN = 0;
    private static final int REQ_CLEAR_LOCKPATTERN = 1;

    /**
     * Kept so that onItemSelected can turn a spinner position back into a formatter identifier;
     * list order matches the adapter's item order.
     */
    List<DateFormator> listDateFormator;
    List<CurrencyFormator> listNumberFormator;

    private Spinner spinnerDate;
    private Spinner spinnerNumber;
    private Button buttonCurrency;
    private CheckBox chkShowCurrency;
    private Button buttonBackup;
    private Button buttonRestore;
    private Button buttonWipe;
    private CheckBox chkLockPattern;

    /**
     * Set just before onActivityResult resets the lock checkbox in code, so that the resulting
     * change event does not launch another pattern activity.
     */
    private boolean mShouldIgnoreNextLockPatternEvent = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_view);

        // Must exist before the lock checkbox reads the stored enabled state below.
        mLockPatternUtils = new LockPatternUtils(this);

        spinnerDate = (Spinner) findViewById(R.id.spinDateFormat);
        spinnerDate.setOnItemSelectedListener(this);

        spinnerNumber = (Spinner) findViewById(R.id.spinExpenseFormat);
        spinnerNumber.setOnItemSelectedListener(this);

        buttonBackup = (Button) findViewById(R.id.btnBackup);
        buttonBackup.setOnClickListener(this);
        
        buttonRestore = (Button) findViewById(R.id.btnRestore);
        buttonRestore.setOnClickListener(this);
        
        buttonWipe = (Button) findViewById(R.id.btnWipe);
        buttonWipe.setOnClickListener(this);
        
        buttonCurrency = (Button)findViewById(R.id.btnCurrency);
        buttonCurrency.setOnClickListener(this);
        
        chkShowCurrency = (CheckBox)findViewById(R.id.chkShowCurrency);
        chkShowCurrency.setOnCheckedChangeListener(this);

        chkLockPattern = (CheckBox)findViewById(R.id.chk_lockpattern);
        // The box is checked before its listener is attached, so showing the saved state does not
        // start a lock pattern activity.
        chkLockPattern.setChecked(mLockPatternUtils.isLockPatternEnabled());
        chkLockPattern.setOnCheckedChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Running setup on every resume makes a currency chosen in ScreenSelectCurrency appear
        // when the user comes back.
        setup();

        gaPage("SettingsView");
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        // btnClose belongs to the import dialog, which registers this activity as its click
        // listener.
        if(viewId == R.id.btnCurrency){
            Intent i = new Intent(this,ScreenSelectCurrency.class);
            startActivity(i);
        } else if(viewId == R.id.btnBackup){
        	invokeBackround(ACTION_BACKUP);
        } else if(viewId == R.id.btnRestore){
        	showSelectFileToImportDialog();
        } else if(viewId == R.id.btnWipe){
        	invokeBackround(ACTION_WIPE);
        } else if(viewId == R.id.btnClose){
            if(dlgSelectFile!=null){
                dlgSelectFile.dismiss();
                dlgSelectFile = null;
            }
        }
    }

    /**
     * Picks the confirm, progress, failure and success messages for the action. Restore starts at
     * once because choosing a file already confirms it; backup and wipe first ask yes or cancel,
     * and the thread starts only on yes.
     */
    private void invokeBackround(int act){
    	action = act;
    	if(action == ACTION_BACKUP){
    		msg_confirm = R.string.msg_saving_confirm;
    		msg_inprogress = R.string.msg_saving_inprogress;
    		msg_failed = R.string.msg_saving_failed;
    		msg_success = R.string.msg_saving_success;
    	} else if(action == ACTION_RESTORE){
    		msg_confirm = R.string.msg_restore_confirm;
    		msg_inprogress = R.string.msg_restore_inprogress;
    		msg_failed = R.string.msg_restore_failed;
    		msg_success = R.string.msg_restore_success;
    	} else if(action == ACTION_WIPE){
    		msg_confirm = R.string.msg_wipe_confirm;
    		msg_inprogress = R.string.msg_wipe_inprogress;
    		msg_failed = R.string.msg_wipe_failed;
    		msg_success = R.string.msg_wipe_success;
    	}
    	
    	if(action == ACTION_RESTORE){
	        mDialog = ProgressDialog.show(SettingsView.this, "", getText(msg_inprogress), true);
	        Thread th = new Thread(this);
	        th.start(); 
    	} else {
	        // Not cancelable, so the user must press one of the two buttons to close it.
	        final AlertDialog.Builder builder = new AlertDialog.Builder(SettingsView.this);  
	        builder.setMessage(msg_confirm)  
	               .setCancelable(false)  
	               .setPositiveButton(getString(R.string.btn_yes), new DialogInterface.OnClickListener(){ public void onClick(DialogInterface dialog, int id) 
			     {
			        mDialog = ProgressDialog.show(SettingsView.this, "", getText(msg_inprogress), true);
		     	    Thread th = new Thread(SettingsView.this);
		     	    th.start(); 
			     }  
			})  
	          .setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) {  
	                dialog.cancel();	  
	            }});  
	        final AlertDialog alert = builder.create();  
	        alert.show();
    	}
    }

    /**
     * Runs on the worker thread. A null backup path or a false result from importFromXml is
     * reported as failure, and any Throwable is caught and reported the same way.
     */
    public void run() {
        try{
        	if(action == ACTION_BACKUP){
		        String path = Util.getDefaultBackupFile();
		        if(path == null){
			        mHandler.sendEmptyMessage(ACTION_NONE);
			        return;
		        }
	        	dataPool.exportToXml(path);
        	} else if(action == ACTION_RESTORE){
        		if(fileToImport == null)
        			return;
        		if(!dataPool.importFromXml(fileToImport)){
        			mHandler.sendEmptyMessage(ACTION_NONE);
        			return;
        		}
        	} else if(action == ACTION_WIPE){
        		dataPool.wipeData();
        	}
        } catch(final Throwable t){
	        mHandler.sendEmptyMessage(ACTION_NONE);
	        return;
        }
        
        // Reached only when no branch returned early, so success is sent at most once per run.
        mHandler.sendEmptyMessage(0);
    }

    /**
     * The OK button's listener is empty; pressing it simply closes the dialog.
     */
    protected void showError(String msg){
        AlertDialog alertDialog = new AlertDialog.Builder(SettingsView.this).create();
        alertDialog.setTitle(R.string.title_info);
        alertDialog.setMessage(msg);
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

    /**
     * Show-currency changes are saved and the currency section is redrawn. For the lock pattern,
     * the requested state is compared with the stored one, and only a mismatch opens an activity:
     * confirming the old pattern to disable, or choosing a new one to enable.
     */
    public void onCheckedChanged(CompoundButton comp, boolean checked) {
        if(comp.getId() == R.id.chkShowCurrency){
            dataPool.saveShowCurrency(checked);
            setupCurrency();
        } else if(comp.getId() == R.id.chk_lockpattern){
            if (!mShouldIgnoreNextLockPatternEvent) {
                boolean enabled = mLockPatternUtils.isLockPatternEnabled();

                if (enabled && !checked) {
                    // disable lock pattern confirmation
                    Intent intent = new Intent(SettingsView.this, ConfirmLockPattern.class);
                    intent.putExtra("com.liato.bankdroid.ConfirmLockPattern.disable_back_key", true);
                    startActivityForResult(intent, REQ_CLEAR_LOCKPATTERN);
                } else if (!enabled && checked) {
                    // enable lock pattern
                    startActivityForResult(new Intent(SettingsView.this, ChooseLockPattern.class), REQ_CHOOSE_LOCKPATTERN);
                }
            }
            // Cleared on every lock checkbox event, so only one event after a reset is skipped.
            mShouldIgnoreNextLockPatternEvent = false;
        }
    }

    public void onNothingSelected(AdapterView<?> parentView) {
    }

    /**
     * Position indexes the list built by setup or setupCurrency, filled in the same order as the
     * adapter.
     */
    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
        if(parentView==spinnerDate){
            dataPool.saveDateFormatorIdentifier(listDateFormator.get(position).getIdentifier());
        } else if(parentView==spinnerNumber){
            dataPool.saveNumberFormatorIdentifier(listNumberFormator.get(position).getIdentifier());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For the chooser, RESULT_OK or RESULT_FIRST_USER counts as success; any other result
        // unchecks the box without reopening the chooser.
        if (requestCode == REQ_CHOOSE_LOCKPATTERN) {
            if (resultCode != Activity.RESULT_OK && resultCode != Activity.RESULT_FIRST_USER) {
                // User was not able to verify his/her pattern so re-disable
                // the checkbox,
                // but ignore the event so we don't start the dialog again.
                mShouldIgnoreNextLockPatternEvent = true;
                chkLockPattern.setChecked(false);
            }
        } else if (requestCode == REQ_CLEAR_LOCKPATTERN) {
            // Only a confirmed old pattern disables the lock and saves a null pattern; otherwise
            // the box is checked again.
            if (resultCode == Activity.RESULT_OK) {
                // remove lock pattern
                mLockPatternUtils.setLockPatternEnabled(false);
                mLockPatternUtils.saveLockPattern(null);
            }  else {
                // User was not able to confirm old pattern..
                // uncheck again
                mShouldIgnoreNextLockPatternEvent = true;
                chkLockPattern.setChecked(true);
            }
        }
    }

    /**
     * Each amount formatter is shown by formatting the sample 100.2, and the entry whose
     * identifier matches the current formatter is selected. The currency button shows "symbol -
     * name" for the stored code.
     */
    private void setupCurrency(){
        //expense format
        CurrencyFormator currentNumberFormator = Formator.getCurrencyFormator();
        listNumberFormator = CurrencyFormator.listAllCurrencyFormator();
        ArrayAdapter<CharSequence> numberAdp = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item);
        numberAdp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerNumber.setAdapter(numberAdp);
        CurrencyFormator cf;
        for(int i=0;i<listNumberFormator.size();i++){
            cf = listNumberFormator.get(i);
            numberAdp.add(cf.formatExpense(100.2,true));
            if(cf.getIdentifier()==currentNumberFormator.getIdentifier()){
                spinnerNumber.setSelection(i);
            }
        }

        //currency
        String ccode = dataPool.getCurrencyCode();
        Currency curr = CurrencyList.getCurrency(ccode);
        buttonCurrency.setText(curr.getSymbol(this)+" - "+curr.getName(this));
        // setChecked raises a change event only when the value differs; that event saves the same
        // value and calls this method again, and on that second pass the box already matches, so
        // it stops.
        if(dataPool.shouldShowCurrency()){
            chkShowCurrency.setChecked(true);
        } else {
            chkShowCurrency.setChecked(false);
        }
    }

    /**
     * Each date format is shown by formatting today's date, and the entry matching the current
     * date formatter is selected before the currency section is built.
     */
    private void setup() {
        listDateFormator = DateFormator.listAllDateFormator();
        Calendar today = Calendar.getInstance();
        DateFormator currentDateFormator = Formator.getDateFormator();
        ArrayAdapter<CharSequence> dateAdp = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item);
        dateAdp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDate.setAdapter(dateAdp);
        DateFormator df;
        for(int i=0;i<listDateFormator.size();i++){
            df = listDateFormator.get(i);
            dateAdp.add(df.formatFullDate(today.getTime()));
            if(df.getIdentifier()==currentDateFormator.getIdentifier()){
                spinnerDate.setSelection(i);
            }
        }
        
        setupCurrency();
    }
    
    /**
     * show dialog to select file for import 
     */
    private Dialog dlgSelectFile = null;
    public void showSelectFileToImportDialog(){
    	List<String> files = Util.searchForBackupFile();
    	// With no backup files found, an error is shown instead of an empty list.
    	if(files.size()<=0){
            showError(getString(R.string.msg_error_nofiletoimport));
            return;
    	}

        dlgSelectFile = new Dialog(this);
        dlgSelectFile.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlgSelectFile.setContentView(R.layout.dialog_itemlist);
        ListView listView = (ListView) dlgSelectFile.findViewById(R.id.lstItemList);
        ImageButton btnClose = (ImageButton) dlgSelectFile.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(this);
        TextView lblTitle = (TextView) dlgSelectFile.findViewById(R.id.lblTitle);
        lblTitle.setText(R.string.lbl_select_file);

        listView.setAdapter(new SelectImportAdapter(this,files));
        dlgSelectFile.show();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only a String tag on the tapped row is acted on; it is taken as the file path to
                // restore.
                Object obj = view.getTag();
                if(obj instanceof String){
                    // The list dialog is dismissed before restore starts its progress dialog.
                    dlgSelectFile.dismiss();
                    fileToImport = (String) obj;
                    invokeBackround(ACTION_RESTORE);
                }
            }
        }); 
    }
}
