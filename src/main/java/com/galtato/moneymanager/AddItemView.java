/*
 * Screen for adding a new Item or editing a stored one. onCreate picks the mode from the intent
 * extras and wires the views, and onResume runs setupType, which sets the delete button and type
 * toggle for the mode. setupType then calls onTypeChanged, which redraws the title, toggle and,
 * for expense or income, the category, date, amount and description from the working item. Typed
 * values flow back into the item through collectUserInput before a type switch, the calculator, or
 * a save. A save checks that the amount is above zero and then writes through dataPool.updateItem.
 */
package com.galtato.moneymanager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.galtato.component.DatePickerChangeListener;
import com.galtato.component.IOSDatePicker;
import com.galtato.component.ToggleGroup;
import com.galtato.moneymanager.core.R;
import com.galtato.moneymanager.model.Category;
import com.galtato.moneymanager.model.DataPool;
import com.galtato.moneymanager.model.Item;
import com.galtato.moneymanager.util.Formator;

import java.util.Calendar;
import java.util.List;

public class AddItemView extends CommonActivity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, DatePickerChangeListener, View.OnTouchListener {

    public static final int MM_MODE_ADD = 0;

    public static final int MM_MODE_EDIT = 1;

    /**
     * Starts as add, becomes edit in onCreate only when the itemid extra resolves to a stored
     * item, and goes back to add after saveNMore.
     */
    protected int mode = MM_MODE_ADD;

    /**
     * When true, save finishes this screen instead of opening MainView.
     */
    protected boolean hasBack = false;

    /**
     * Working copy that the form reads from in setupAddExpenseOrIncome and writes into in
     * collectUserInput and onDateChange.
     */
    protected Item item = new Item();

    /**
     * Parallel to typeIds: typeNames[i] is the title for typeIds[i], and toggle options 1 and 2
     * map to indexes 0 and 1.
     */
    protected String[] typeNames;

    protected int[] typeIds;

    /**
     * Rebuilt in setupCategory for the current type; spinner position i is cats.get(i).
     */
    protected List<Category> cats;

    protected Bundle extra;

    Spinner spinCat = null;

    EditText txtDate = null;

    EditText txtAmount = null;

    EditText txtDesc = null;

    ImageButton buttonDel = null;

    ImageButton buttonDatePicker = null;

    protected ToggleGroup rowType = null;

    protected IOSDatePicker datePicker = null;

    protected LinearLayout layoutRowDate;

    AlertDialog alertDialog = null;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.additemview);

        typeNames = dataPool.getTypeName();
        typeIds = dataPool.getTypeIds();

        // get extra data
        extra = getIntent().getExtras();
        if (extra != null) {
            hasBack = extra.getBoolean("hasBack", false);
            // -1 when no itemid extra is given; if dataPool.getItem returns null for it, the
            // screen falls to add mode with fields preset from the extras.
            int iid = extra.getInt("itemid", -1);
            Item itm = dataPool.getItem(iid);
            if (itm != null) {
                item = itm;
                mode = MM_MODE_EDIT;
            }
            else {
                mode = MM_MODE_ADD;
                item = new Item();
                item.fromBundle(extra);
            }
        }

        // find views
        if (spinCat == null) {
            spinCat = (Spinner) findViewById(R.id.addItemCat);
            txtDate = (EditText) findViewById(R.id.addItemDate);
            txtAmount = (EditText) findViewById(R.id.addItemAmount);
            txtDesc = (EditText) findViewById(R.id.addItemDesc);
        }

        spinCat.setOnItemSelectedListener(this);

        Button save = (Button) findViewById(R.id.addItemSave);
        save.setOnClickListener(this);

        Button saveNMore = (Button) findViewById(R.id.addItemSaveNMore);
        saveNMore.setOnClickListener(this);

        rowType = new ToggleGroup(this, R.id.rowTypeTwoOptions,
                R.id.tglOption1, R.id.tglOption2);
        rowType.setOnClickListener(this);

        buttonDel = (ImageButton) findViewById(R.id.buttonDel);
        buttonDel.setOnClickListener(this);

        ImageButton calc = (ImageButton) findViewById(R.id.addItemCalc);
        calc.setOnClickListener(this);

        // for date
        buttonDatePicker = (ImageButton) findViewById(R.id.addItemDatePicker);
        buttonDatePicker.setOnClickListener(this);
        txtDate.setOnClickListener(this);
        txtDate.setOnTouchListener(this);

        // The wheels start at the item's date; changes come back through onDateChange.
        datePicker = new IOSDatePicker(this, R.id.wheelYear, R.id.wheelMonth,
                R.id.wheelDay, item.getCalendar());
        datePicker.setOnDatePickerChangeListener(this);

        layoutRowDate = (LinearLayout) findViewById(R.id.rowDate);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the form is redrawn from the working item each time the screen
        // returns.
        setupType();

        gaPage("AddItem"); // support google analytics
    }

    public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
            int position, long id) {
        // get selected category
        Category selected = cats.get(position);
        item.catId = selected.catId;
    }

    public void onNothingSelected(AdapterView<?> parentView) {
        // switch type
        onTypeChanged();
    }

    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.tglOption1) {
            // Typed amount and description are stored first, because onTypeChanged rewrites those
            // fields from the item.
            collectUserInput();
            item.type = typeIds[0];
            onTypeChanged();
        }
        else if (viewId == R.id.tglOption2) {
            collectUserInput();
            item.type = typeIds[1];
            onTypeChanged();
        }
        else if (viewId == R.id.buttonDel) { // delete item
            // Only reachable in edit mode; setupType disables this button in add mode.
            dataPool.deleteItem(item.itemId);
            finish();
        }
        else if (viewId == R.id.addItemSave) {
            save();
        }
        else if (viewId == R.id.addItemSaveNMore) {
            saveNMore();
        }
        else if (viewId == R.id.addItemDatePicker) {
            // Toggles between the text date field and the wheel picker row, swapping the icon to
            // match.
            if (layoutRowDate.getVisibility() != View.GONE) {
                layoutRowDate.setVisibility(View.GONE);
                txtDate.setVisibility(View.VISIBLE);

                buttonDatePicker.setImageResource(R.drawable.icon_calendar);
            }
            else {
                txtDate.setVisibility(View.GONE);
                layoutRowDate.setVisibility(View.VISIBLE);

                buttonDatePicker
                        .setImageResource(R.drawable.icon_calendar_close);
            }
        }
        else if (viewId == R.id.addItemDate) {
            // Tapping the date field only opens the picker; closing is left to the calendar
            // button.
            if (layoutRowDate.getVisibility() == View.GONE) {
                txtDate.setVisibility(View.GONE);
                layoutRowDate.setVisibility(View.VISIBLE);

                buttonDatePicker
                        .setImageResource(R.drawable.icon_calendar_close);
            }
        }
        else if (viewId == R.id.addItemCalc) { // calculator
            collectUserInput();

            // The item is handed to the calculator through a static field; on dismiss, setupType
            // reloads the form from the item.
            DataPool.editingItem = item;
            CalculatorDialog cd = new CalculatorDialog(this);
            cd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    setupType();
                }
            });
            cd.show();

            gaPage("CalculatorDialog");
        }
    }

    public boolean onTouch(View view, MotionEvent event) {
        int viewId = view.getId();
        if (viewId == R.id.addItemDate) {
            if (layoutRowDate.getVisibility() == View.GONE) {
                txtDate.setVisibility(View.GONE);
                layoutRowDate.setVisibility(View.VISIBLE);

                buttonDatePicker
                        .setImageResource(R.drawable.icon_calendar_close);
            }
        }
        // Returning false leaves the event unconsumed, so the field's normal touch handling still
        // runs.
        return false;
    }

    public void onDateChange(IOSDatePicker source, Calendar cal) {
        // Keeps the item time and the visible date text in step with the wheels.
        item.setTimeMiliSeconds(cal.getTimeInMillis());
        txtDate.setText(Formator.getDateFormator().formatFullDate(
                item.getTime()));
    }

    protected boolean verify() {
        // The amount is the only check; a value that is not above zero shows an error and blocks
        // saving.
        if (!item.amount.moreThanZero()) {
            showError(getString(R.string.title_info),
                    getString(R.string.msg_error_emptyamount));
            return false;
        }
        return true;
    }

    protected void showError(String title, String msg) {
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(msg);
        // The button has no action of its own; pressing it just closes the dialog.
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

    protected boolean saveOrUpdateItem() {
        // One call serves both adding and updating; mode only chooses which toast to show.
        if (dataPool.updateItem(item) == true) {
            if (mode == MM_MODE_ADD) {
                Toast.makeText(getApplicationContext(),
                        R.string.msg_add_sucess, Toast.LENGTH_LONG).show();
            }
            else {
                Toast.makeText(getApplicationContext(),
                        R.string.msg_update_sucess, Toast.LENGTH_LONG).show();
            }

            return true;
        }
        else {
            if (mode == MM_MODE_ADD) {
                Toast.makeText(getApplicationContext(),
                        R.string.msg_add_failed, Toast.LENGTH_LONG).show();
            }
            else {
                Toast.makeText(getApplicationContext(),
                        R.string.msg_update_failed, Toast.LENGTH_LONG).show();
            }
            return false;
        }
    }

    protected void save() {
        collectUserInput();
        if (verify() && saveOrUpdateItem()) {
            // Edits, and adds opened with hasBack, return to the caller; other adds open MainView.
            if (mode == MM_MODE_EDIT || hasBack) {
                finish();
            }
            else {
                // open main view
                Intent intent = new Intent(this, MainView.class);
                startActivity(intent);
            }
        }
    }

    protected void saveNMore() {
        collectUserInput();
        if (verify() && saveOrUpdateItem()) {
            // clear and continue add item
            Item newItem = new Item();
            // After similarTo, the working item is replaced by a new Item and setupType redraws
            // the form from it, keeping the screen open for another entry.
            item.similarTo(newItem);
            item = newItem;

            // change mode to add
            mode = MM_MODE_ADD;

            // set up UI
            setupType();
        }
    }

    protected void setupType() {
        if (mode == MM_MODE_ADD) {
            // Alpha 0 hides the button but keeps its place in the layout; disabling stops taps on
            // it.
            buttonDel.setAlpha(0);
            buttonDel.setEnabled(false);
            rowType.setVisibility(View.VISIBLE);
        }
        else {
            buttonDel.setAlpha(255);
            buttonDel.setEnabled(true);
            // In edit mode the type toggle is hidden, so a stored item's type cannot be switched
            // here.
            rowType.setVisibility(View.GONE);
        }

        onTypeChanged();
    }

    protected void onTypeChanged() {
        // set view title
        TextView title = (TextView) findViewById(R.id.lblTitle);
        // The title is left unchanged if the item's type matches no entry in typeIds.
        for (int i = 0; i < typeIds.length; i++) {
            if (typeIds[i] == item.type) {
                title.setText(typeNames[i]);
                break;
            }
        }

        // The toggle is synced only when there are exactly two types; any type other than
        // typeIds[0] selects the second option.
        if (typeNames.length == 2) {
            if (typeIds[0] == item.type) {
                rowType.setSelectedIndex(0);
            }
            else {
                rowType.setSelectedIndex(1);
            }
        }

        // type specific setup: expense or income
        switch (item.type) {
        case Item.TYPE_EXPENSE:
        case Item.TYPE_INCOME:
            setupAddExpenseOrIncome();
            break;
        }
    }

    protected void setupAddExpenseOrIncome() {
        LinearLayout refRow = (LinearLayout) findViewById(R.id.addItemReferRow);
        refRow.setVisibility(View.GONE);

        LinearLayout dueRow = (LinearLayout) findViewById(R.id.addItemDueRow);
        dueRow.setVisibility(View.GONE);

        // setup categories
        setupCategory();

        // setup date
        setupDate();

        // setup amount
        if (item.amount.moreThanZero()) {
            String amount = Formator.getCurrencyFormator().formatNumber(
                    item.amount, false);
            txtAmount.setText(amount);
            txtAmount.setSelection(amount.length());
        }
        else {
            txtAmount.setText("");
        }

        // setup desc
        txtDesc.setText("" + item.desc);
    }

    protected void setupCategory() {
        // The adapter is attached first and then filled, and the spinner is moved to the entry
        // whose catId matches the item; if none matches, no selection is set here.
        cats = dataPool.getEnabledCategoryList(item.type);
        ArrayAdapter<CharSequence> catAdp = new ArrayAdapter<CharSequence>(this,
                android.R.layout.simple_spinner_item);
        catAdp
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinCat.setAdapter(catAdp);

        for (int i = 0; i < cats.size(); i++) {
            Category cat = cats.get(i);
            catAdp.add(cat.getName());

            if (cat.catId == item.catId) {
                spinCat.setSelection(i);
            }
        }
    }

    protected void setupDate() {
        // setup date
        txtDate.setText(Formator.getDateFormator().formatFullDate(
                item.getTime()));
        // Keeps the wheel picker on the item's date as well as the text field.
        datePicker.setDate(item.getCalendar());
    }

    protected void collectUserInput() {
        // collect amount
        item.amount.fromString(txtAmount.getText().toString());

        // collect desc
        item.desc = txtDesc.getText().toString();
        // Keeps desc non-null for later use.
        if (item.desc == null) {
            item.desc = "";
        }
    }
}
