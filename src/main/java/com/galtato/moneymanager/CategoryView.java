/*
 * Shows enabled categories, optionally filtered to expense or income, and edits them in a dialog.
 * `onResume` and every change rebuild the list through `setupMode`. Tapping a row or the add
 * button opens the dialog on `editingCat`, whose buttons are routed back to this activity's
 * `onClick`. Save and save-and-more read the dialog into `editingCat`, check it with `verify`, and
 * store it through `dataPool`. Remove only marks the category as unused.
 */
package com.galtato.moneymanager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.galtato.moneymanager.core.R;
import com.galtato.moneymanager.model.Category;
import com.galtato.moneymanager.model.Item;

import java.util.ArrayList;
import java.util.List;

public class CategoryView extends CommonActivity  implements View.OnClickListener, AdapterView.OnItemClickListener
{
	
	private ListView listView = null;
	// -1 = all, 0 = expense, 1 = income
	protected int typeFilter = -1;
	/**
	 * Must be the same list the adapter shows, since `onItemClick` indexes it by row position.
	 */
	protected List<Category> catList = new ArrayList<Category>();
    /**
     * Most recently opened add/edit dialog; its button ids are handled in `onClick` along with the
     * screen's own buttons.
     */
    private Dialog dlgAECat = null;
    private Category editingCat = null;
    // 0 = add, 1 = edit
    private int editMode = 0; 
    AlertDialog alertDialog = null;    	    

    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {                                            
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.categoryview);    
        
        ((ImageButton)findViewById(R.id.categoryViewAdd)).setOnClickListener(this);
        ((ImageButton)findViewById(R.id.categoryViewMode)).setOnClickListener(this);
        
        listView = (ListView)findViewById(R.id.list_view);
        listView.setOnItemClickListener(this);      
        
    }     
    

    @Override
    public void onResume()
    {
        super.onResume();
        // The list is rebuilt each time the activity resumes.
        setupMode();

        gaPage("CategoryView");
    }    
          
    

    /**
     * One handler serves the screen buttons and the dialog buttons, because `setupCatAddEdit`
     * registers this activity on the latter.
     */
    public void onClick(View v) 
    {    	
    	int id = v.getId();

	    if(id == R.id.categoryViewAdd)
		{  		    	
	    	showAddEditCategory(null);
		}
    	else if(id == R.id.categoryViewMode)	
    	{
    		onChangeMode();
    	}
    	else if(id == R.id.btnRemove)
    	{
    		// The dialog is dismissed before the removal, so the rebuilt list is not behind an
    		// open dialog.
    		if(dlgAECat != null)
    		{
    			dlgAECat.dismiss();
    		}
    		if(editingCat != null)
    		{
    			// Removing only marks the category as unused; the list is then rebuilt without it.
    			dataPool.markCategoryAsUnuse(editingCat);
    			Toast.makeText(getApplicationContext(), 
    					R.string.msg_cat_disabled, 
    					Toast.LENGTH_LONG).show();
    			setupMode();
    		}
    	}
    	else if(id == R.id.btnSave)
    	{
    		save();
    	}
    	else if(id == R.id.btnSaveNMore)
    	{
    		saveNMore();
    	}
	}
	

    
    protected void onChangeMode()
    {    	
        // Label order must match the switch below: 0 expense, 1 income, 2 all (-1).
        final CharSequence[] items = {"Expense Only", "Income Only", "All"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int item) 
            {
            	switch(item)
            	{
            	case 0:
            		typeFilter = Item.TYPE_EXPENSE;
            		break;
            	case 1:
            		typeFilter = Item.TYPE_INCOME;
            		break;
            	case 2:
            		typeFilter = -1;
            		break;
            	default:
            		break;
            	}
            	setupMode();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }  
    
    
    
    
    protected void setupMode()
    {   
    	// Replaces both the list and the adapter together, so positions stay aligned with
    	// `catList`.
    	catList = dataPool.getEnabledCategoryList(typeFilter);
    	listView.setAdapter(new ItemAdapter(this, catList));    
    }    

    

    
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)    //implements AdapterView.OnItemClickListener 
    {
        Category cat = catList.get(position);
        showAddEditCategory(cat);
    }
    
    
    
    
    
    private void showAddEditCategory(Category cat)
    {
    	// A new dialog is built on each open; the field then points at it, so later button
    	// handling targets this one.
    	dlgAECat = new Dialog(this);    	
    	dlgAECat.requestWindowFeature(Window.FEATURE_NO_TITLE);    	
    	dlgAECat.setCancelable(true);
    	dlgAECat.setContentView(R.layout.dialog_addcategory);
    	dlgAECat.getWindow().setLayout( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); 
    	editingCat = cat;
    	if(editingCat != null)
    	{
    		editMode = 1;
    	}
    	else
    	{
    		editMode = 0;
    		// Adding starts from a fresh `Category`, so `editingCat` is never null once the dialog
    		// is shown.
    		editingCat = new Category();
    	}
    	
    	setupCatAddEdit();
    	
    	dlgAECat.show();    	
    } 
    
    
    
    
    private void setupCatAddEdit()
    {
		TextView lblTitle = (TextView)dlgAECat.findViewById(R.id.lblTitle);
		ImageButton btnRemove = (ImageButton)dlgAECat.findViewById(R.id.btnRemove);
		// These listeners send remove, save and save-and-more back to `onClick`.
		btnRemove.setOnClickListener(this);
		((Button)dlgAECat.findViewById(R.id.btnSave)).setOnClickListener(this);
		((Button)dlgAECat.findViewById(R.id.btnSaveNMore)).setOnClickListener(this);
        View viewType = dlgAECat.findViewById(R.id.rowType);
		
		if(editMode == 0)
		{
			lblTitle.setText(R.string.title_add_cat);
			btnRemove.setVisibility(View.GONE);
			// only show the specific type when adding new category
			viewType.setVisibility(View.VISIBLE);
		}
		else
		{
			lblTitle.setText(R.string.title_edit_cat);
			btnRemove.setVisibility(View.VISIBLE);
			// hide the type row when editing
			viewType.setVisibility(View.GONE);
		}

    	EditText name = (EditText)dlgAECat.findViewById(R.id.txtName);  	
    	if(editingCat != null)
    	{
    		name.setText(editingCat.getName());
    		// Only expense and income set a radio button; any other type leaves the radios as they
    		// are.
    		switch(editingCat.typeFilter)
    		{
    		case Item.TYPE_EXPENSE:
    			((RadioButton)dlgAECat.findViewById(R.id.radioExpense)).setChecked(true);
    			break;
    		case Item.TYPE_INCOME:
    			((RadioButton)dlgAECat.findViewById(R.id.radioIncome)).setChecked(true);
    			break;
    		default:
    			break;
    		}
    	}
    	else
    	{
    		name.setText("");
    		((RadioButton)dlgAECat.findViewById(R.id.radioExpense)).setChecked(true);
    	}	
    } 
    
    
    
    
    
    protected void save()
    {
    	// Must run before `verify`, which checks the name just read from the dialog.
    	collectUserInfo();  
        		
		if(verify() == true)
		{
			dataPool.updateCategory(editingCat);
			if(dlgAECat != null)
			{
				dlgAECat.dismiss();
			}
			
			setupMode();
		}
    }       
    
    
    
    
    /**
     * A non-blank name is valid (with an "added" toast only when adding). A blank name is still
     * valid if the category has a non-blank default name, shown with a notice. Otherwise an error
     * dialog opens and nothing is saved.
     */
    protected boolean verify()
    {
    	boolean valid = true;
        if(editingCat.catName != null && editingCat.catName.trim().length() != 0)
        {
        	if(editMode == 0)
        	{
                Toast.makeText(getApplicationContext(), 
                		R.string.msg_cat_added, 
    					Toast.LENGTH_LONG).show();
        	}
        }
        else if( editingCat.defCatName != null && editingCat.defCatName.trim().length() > 0)
        {
            Toast.makeText(getApplicationContext(), 
            		R.string.msg_cat_usedef, 
					Toast.LENGTH_LONG).show();
        }
    	else
        {
        	showMsg(getString(R.string.title_info), getString(R.string.msg_error_emptyname));
        	valid = false;
        }
        
    	return valid;
    }
    
        
    
    
	protected void showMsg(String title, String msg)
    {        	
    	alertDialog = new AlertDialog.Builder(this).create();
    	alertDialog.setTitle(title);
    	alertDialog.setMessage(msg);
    	// The listener does nothing; pressing the button just closes the dialog.
    	alertDialog.setButton("OK", new DialogInterface.OnClickListener() 
    	{
    		public void onClick(DialogInterface dialog, int which) 
    		{
    		}
    	});
    	alertDialog.show();
    }             
    
    
    
    protected void collectUserInfo()
    {
    	if(dlgAECat != null)
    	{  		
    		EditText namefield = (EditText)dlgAECat.findViewById(R.id.txtName);
    		String catName = namefield.getText().toString();
    		// Stored untrimmed; `verify` trims only for its emptiness check.
    		editingCat.catName = catName;
    		// If neither radio is checked, the previous type is kept.
    		if(((RadioButton)dlgAECat.findViewById(R.id.radioExpense)).isChecked())
    		{
    			editingCat.typeFilter= Item.TYPE_EXPENSE;
    		}
    		else if(((RadioButton)dlgAECat.findViewById(R.id.radioIncome)).isChecked())
    		{
    			editingCat.typeFilter= Item.TYPE_INCOME;
    		}
    	}
    }     
    
    
    
    protected void saveNMore()
    {
    	collectUserInfo();
    	
		if(verify() == true)
		{
			// before we initialize the category, we keep the original type
			dataPool.updateCategory(editingCat);			
			// The dialog stays open for another add. The new category inherits the saved type, so
			// a run of additions keeps the chosen type. The list behind the dialog is rebuilt.
			Category cat = new Category();
			cat.typeFilter = editingCat.typeFilter;
			editingCat = cat;
			editMode = 0;
			// Reuses the open dialog, re-registering its listeners and refilling it from the new
			// category in add mode.
			setupCatAddEdit();
			setupMode();
		}    	
    }
    
    
    
    
    private static class ItemAdapter extends BaseAdapter
	{

    	public List<Category> itemList = null;
    	private LayoutInflater mInflater;
	
		/**
		 * Shows the given list as is; `setupMode` builds a new adapter on each change rather than
		 * updating this one.
		 */
		public ItemAdapter(Context context, List<Category> list)
		{
			mInflater = LayoutInflater.from(context);
			itemList = list;
		}
	
	
		public int getCount(){return itemList.size();}	
	    public Object getItem(int position){return itemList.get(position);}	
	    /**
	     * Row ids are positions, matching how `onItemClick` looks up `catList`.
	     */
	    public long getItemId(int position){return position;}	
	
	
		/**
		 * Builds each row from a fresh inflate and ignores `convertView`, so a missing drawable
		 * leaves the layout's default icon and the amount column is blanked.
		 */
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			Category item = itemList.get(position);
		    ViewHolder holder;
		    holder = new ViewHolder();
	
		    convertView = mInflater.inflate(R.layout.common_item, null);
	
		    holder.text = (TextView) convertView.findViewById(R.id.text);
			holder.amount = (TextView) convertView.findViewById(R.id.amount);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			if(item.catImgDrawable != null)
			{
				holder.icon.setImageDrawable(item.catImgDrawable);
			}
		    
		    convertView.setTag(holder);
		    holder.text.setText(item.getName());

		    holder.amount.setText("");

		    return convertView;
		}
	
		
		static class ViewHolder 
		{	
			TextView amount;
			ImageView icon;
		    TextView text;
		}   	
	}
    
}
