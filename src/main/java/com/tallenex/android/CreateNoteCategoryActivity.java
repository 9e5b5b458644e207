/*
 * Shows the user's categories in a list and hands the chosen category's id and name back to the
 * screen that launched it. onCreate builds the list and adapter, loads the categories through the
 * database helper, and reads the starting selection from the launching intent, falling back to the
 * user's default category when no name was sent. Tapping a row updates the selection and the
 * adapter's static selectFlag. The back button and the hardware back key both return the selection
 * with RESULT_NOTEBOOK and finish. The create button opens a category-creation screen, and a
 * RESULT_CATEGORY reply from it reloads the list.
 */
package com.tallenex.android;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.telririo.database.telriRioDatabase;
import com.tallenex.android.main.TelririoBaseActivity;
import com.tallenex.data.Category;
import com.tallenex.database.DatabaseRobot;
import com.tallenex.ui.adapter.CategoryListAdapter;
import com.tallenex.utils.Setting;

import java.util.ArrayList;

public class CreateNoteCategoryActivity extends TelririoBaseActivity {
		 
	 /**
	  * Result code sent to the caller with the chosen category's id and name.
	  */
	 public static final int                  RESULT_NOTEBOOK                 = 11;
	 /**
	  * Result code from the creation screen that makes onActivityResult reload the categories.
	  */
	 public static final int                  RESULT_CATEGORY                 = 13;
	    
	 private static final String              TAG                             = "CreateNoteCategoryActivity";

	 protected static final int               REQUEST_CODE_LAUNCH_ACTIVITY    = 0;
	 
	 public static final String               LAUNCH_ACTION                   = "com.tallenex.android.CREATENOTECATEGORYACTIVITY";
	 
	 /**
	  * Static, but reassigned with a new helper on every onCreate.
	  */
	 private static DatabaseRobot                     idb                             = null;
	 
	 private ListView                         notebookView                    = null;
	 private CategoryListAdapter                     notebookAdapt                   = null;
	 /**
	  * Starts empty so setupState can build the adapter before the database load, then is replaced
	  * by the loaded list.
	  */
	 private ArrayList<Category>                notebooks                       = new ArrayList<Category>();
	 /**
	  * Both selection fields are overwritten by getCategoryFromCRE during onCreate.
	  */
	 private String                           selectedCategory                = "default";
	 private long                             selectedCategoryId              = Setting.DEFAULT_CATEGORY_ID;
	 /**
	  * The launching intent, kept so it can be reused as the result intent.
	  */
	 private Intent 						  intent 						  = null;
	 
	 private Button  				 			backButton					= null;
	 private ImageButton					create_new_category				= null;

	    /**
	     * REORDER_TO_FRONT brings an instance already in the task forward instead of stacking a
	     * new one.
	     */
	    public static Intent createIntent() {
	         Intent intent = new Intent(LAUNCH_ACTION);
	         intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	         return intent;
	    }
		 
		@Override
		public void onCreate(Bundle savedInstanceState) {
			 super.onCreate(savedInstanceState);
			 // Window features must be requested before setContentView, or the platform throws.
			 requestWindowFeature(Window.FEATURE_NO_TITLE);//remove title bar
			 requestWindowFeature(Window.FEATURE_PROGRESS);//progress bar
			 setContentView(R.layout.create_category);
	         // Must run before registerOnClickListener and refreshUi, which use the list view and
	         // adapter it creates.
	         setupState();
	         
	         telriRioApplication.getInstance().addActivity(this);
	         context = this;
	      // Fill Category objects here.
		     idb = new DatabaseRobot(telriRioDatabase.getInstance());
	         notebooks = idb.getCategories(Setting.USER_ID);
	         intent = getIntent();
	         getCategoryFromCRE(intent);
	         
	         registerListener();
	         registerOnClickListener(notebookView);
	         refreshUi(notebooks);
		 }
		 
		 private 
		void setSelect(){
	    	for(int i=0;i<notebooks.size();i++){
				if(notebooks.get(i).name.equals(selectedCategory))
					CategoryListAdapter.selectFlag = i;
			}
	    }
		 
		 @Override
		 protected void onDestroy() {
			 super.onDestroy();
		 }
		  
		 // Mark the selected category and refresh the list.
		 private void refreshUi(ArrayList<Category> notebooks) {
		        
			// The selection is marked before the refresh so the redrawn list shows it.
			setSelect();	    
	        notebookAdapt.refresh(notebooks);
	    }
	    
	    private void setupState() {
	        notebookView = (ListView) findViewById(R.id.create_category_list);
	        notebookAdapt = new CategoryListAdapter(this, notebooks);
	        notebookView.setAdapter(notebookAdapt);
	    }
	    
	    
	    private void registerListener() {

			create_new_category = (ImageButton)findViewById(R.id.create_new_category);
	    	create_new_category.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
		
					Intent intent = new Intent();
					intent.setClass(CreateNoteCategoryActivity.this, CreateNewCategoryActivity.class);
					   
					// The reply comes back through onActivityResult, which only acts on
					// RESULT_CATEGORY.
					startActivityForResult(intent, REQUEST_CODE_LAUNCH_ACTIVITY);
						
				}
    		
			});
			
			backButton = (Button)findViewById(R.id.back_btn);
	        backButton.setOnClickListener(new View.OnClickListener() {    			
				@Override
				public void onClick(View v) {
					Log.e(TAG, selectedCategory);
						Bundle bundle = new Bundle();
						// The selection is added to the launching intent, so that intent's
						// original extras are returned along with these.
						bundle.putLong("notebookId", selectedCategoryId);
						bundle.putString("notebookName", selectedCategory);
						intent.putExtras(bundle);
						setResult(RESULT_NOTEBOOK, intent);
						finish();
				}
			});
	    }
	    
	    protected void registerOnClickListener(ListView lstv) {
			lstv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	                // The row position is used directly as an index into notebooks.
	                Category nb = getContextItemCategory(position);
	                if (nb == null) {
	                    Log.w(TAG, "Selected item not available.");
	                } else {
	                   selectedCategory = nb.name;
	                    selectedCategoryId = nb.cat_id;
	                    // Setting the static flag and then notifying the adapter redraws the list
	                    // with the tapped row marked.
	                    CategoryListAdapter.selectFlag = position;
	                    notebookAdapt.notifyDataSetChanged();
	                }
	            }
	        });
			
		}
	    
	    @Override
	    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
	    		// Gives the same result as the back button.
	    		if(keyCode == KeyEvent.KEYCODE_BACK ){
	    			Bundle bundle = new Bundle();
					bundle.putLong("notebookId", selectedCategoryId);
					bundle.putString("notebookName", selectedCategory);
					intent.putExtras(bundle);
					setResult(RESULT_NOTEBOOK, intent);
					finish();
	    		}
	    	return super.onKeyDown(keyCode, event);
	    };
	    
	    protected Category getContextItemCategory(int position) {
	    	
	    	// ArrayList.get throws for an out-of-range position, so the caller's null check only
	    	// covers null entries.
	    	return notebooks.get(position);
	    }
	    
	    protected void launchActivity(Intent intent) {
	        // Uses the same request code as the create button, so replies are handled the same
	        // way.
	        startActivityForResult(intent, REQUEST_CODE_LAUNCH_ACTIVITY);
	    }
	    
	    public String getCategoryName(){
	    	return selectedCategory;
	    }
	    
	    private void getCategoryFromCRE(Intent intent){
	    	 // Expects the launching intent to carry extras. getLong gives 0 when categoryId is
	    	 // absent.
	    	 Bundle bundle = intent.getExtras();
	    	 selectedCategoryId = bundle.getLong("categoryId");
	         String tempString = bundle
					.getString("categoryName");
	         // Without a name, the id just read is discarded: both id and name come from the
	         // user's default category instead.
	         if(tempString != null)
	        	 selectedCategory = tempString;
	         else{
	        	 selectedCategoryId = idb.getDefaultCategory(Setting.USER_ID); 
	        	 selectedCategory = idb.getCategoryName(selectedCategoryId);
	        }
	    }

	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	         // Switches on the result code, not the request code. Any other code leaves the list
	         // unchanged.
	         switch (resultCode) {
	              case RESULT_CATEGORY:
	                   notebooks.clear();
	                   // Reloads the categories, and refreshUi then marks the saved selection
	                   // again by name.
	                   notebooks = idb.getCategories(Setting.USER_ID);
	                   refreshUi(notebooks);
	                   break;
	         }
	    }
	    
	    
}
