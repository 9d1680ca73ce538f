/*
 * Hosts three tabs, each backed by an activity resolved from its class name, with custom indicator
 * views coloured gray for the selected tab and light gray for the rest. onCreate builds the tabs
 * and sets the starting colours. It also replaces the click handling of the first two tabs, so
 * tapping them resets the group activity behind them through its static instance. onTabChanged
 * hides the keyboard and recolours the indicators on every switch, and onResume rebuilds each
 * indicator's contents.
 */
package it.ralbevel.android;

import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

public class TabHostActivity extends TabActivity implements TabHost.OnTabChangeListener{

	public static TabHost tabs;
	public static TabWidget tabWidget;
	/**
	 * TABS, TAB_NAMES and the indicator layouts are matched by index; TABS entries serve both as
	 * tab tags and as class names in this package.
	 */
	private static final String[] TABS = { "RegistratiGroupActivity", "ListaGroupActivity", "FlashCouponFragment" };
	private static final String[] TAB_NAMES = { "Contatti", "Lista", "Flash coupon" };
	protected Bitmap roundedImage;
	public boolean checkTabsListener = false; 
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_tab_host);

        tabs = getTabHost();
		tabWidget = tabs.getTabWidget();
		tabs.setOnTabChangedListener(this);
       
        for(int i = 0; i<TABS.length; i++){
          
        	TabHost.TabSpec tab = tabs.newTabSpec(TABS[i]); 
        	
        	// Example: "ListaGroupActivity" resolves to it.ralbevel.android.ListaGroupActivity.
        	ComponentName oneActivity = new ComponentName("it.ralbevel.android", "it.ralbevel.android."+TABS[i]);
        	
        	Intent intent = new Intent().setComponent(oneActivity); 
        	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	tab.setContent(intent); 
        	  
        	// Indicator ids are one-based, so tab 0 gets id 1 and the tab_registrati layout.
        	MyTabIndicator myTab = new MyTabIndicator(this, TAB_NAMES[i], i+1); 
        	tab.setIndicator(myTab);
        	  
        	tabs.addTab(tab);
        }
        
        checkTabsListener = true;
        
        // Starting colours: all tabs light gray, then tab 0, the current tab after building, gray.
        for (int i = 0; i < tabs.getTabWidget().getChildCount(); i++) {
	
        		tabs.getTabWidget().getChildAt(i).setBackgroundColor(Color.LTGRAY);

        }
        tabs.getTabWidget().getChildAt(0).setBackgroundColor(Color.GRAY);
        
        // This listener takes over the tab's click, so it must select the tab itself.
        tabWidget.getChildAt(0).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The group is rebuilt only when it holds more than one child; with just its first
				// screen (size 1) it is left as it is.
				if( RegistratiGroupActivity.RegistratiGroupStack != null
						&& RegistratiGroupActivity.RegistratiGroupStack.mIdList.size() > 1) {
					
					// The old child activities, ids, intents and views are all cleared before the
					// first child starts again, so nothing from the old stack survives the
					// restart.
					RegistratiGroupActivity.RegistratiGroupStack.getLocalActivityManager().removeAllActivities();
					RegistratiGroupActivity.RegistratiGroupStack.mIdList.clear();
					RegistratiGroupActivity.RegistratiGroupStack.mIntents.clear();
					RegistratiGroupActivity.RegistratiGroupStack.mAnimator.removeAllViews();
					
					RegistratiGroupActivity.RegistratiGroupStack.startChildActivity("RegistratiGroupActivity",
							new Intent(RegistratiGroupActivity.RegistratiGroupStack, FilteredListFragment.class));
					
				}
				tabWidget.setCurrentTab(0);
				tabs.setCurrentTab(0);
				tabs.getTabWidget().getChildAt(0).setBackgroundColor(Color.GRAY);
			}
		});
        tabWidget.getChildAt(1).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Unlike tab 0, any child at all triggers the rebuild, so tapping this tab, even
				// while it is showing, recreates ListaFragment and downloads the categories again.
				if( ListaGroupActivity.ListaGroupStack != null
						&& ListaGroupActivity.ListaGroupStack.mIdList.size() > 0) {
					
					ListaGroupActivity.ListaGroupStack.getLocalActivityManager().removeAllActivities();
					ListaGroupActivity.ListaGroupStack.mIdList.clear();
					ListaGroupActivity.ListaGroupStack.mIntents.clear();
					ListaGroupActivity.ListaGroupStack.mAnimator.removeAllViews();
					
					ListaGroupActivity.ListaGroupStack.startChildActivity("ListaGroupActivity",
							new Intent(ListaGroupActivity.ListaGroupStack, ListaFragment.class));
					
				}
				tabWidget.setCurrentTab(1);
				tabs.setCurrentTab(1);
				tabs.getTabWidget().getChildAt(1).setBackgroundColor(Color.GRAY);
			}
		});
        
	}
	
	/**
	 * Inflates a tab layout chosen by the one-based tabId, labels it, and adds it centred at a
	 * fixed 80 by 55 size.
	 */
	public class MyTabIndicator extends LinearLayout { 
		public MyTabIndicator(Context context, String label, int tabId) { 
			super(context); 
		
		  	setGravity(Gravity.CENTER); 
		
		  	LinearLayout tab = null;
		  	
		  	if(tabId == 1){
		  		tab = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.tab_registrati, null);
		  		TextView tv = (TextView) tab.findViewById(R.id.tab_label);
			  	tv.setText(label);
		  	}else if(tabId == 2){
		  		tab = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.tab_lista, null);
		  		TextView tv = (TextView) tab.findViewById(R.id.tab_label);
			  	tv.setText(label);
		  	}else if(tabId == 3){
		  		tab = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.tab_flashcoupon, null);
		  		TextView tv = (TextView) tab.findViewById(R.id.tab_label);
			  	tv.setText(label);
		  	}
		
		  	// LayoutParams take pixels, so the indicator size does not scale with screen density.
		  	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(80, 55); 
		  	addView(tab, params); 
	  } 
	} 
	
	  @Override 
	  public void onTabChanged(String tabId) {
		  
		  final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		  // Hides the soft keyboard on every tab switch, so input opened in one tab does not stay
		  // over another.
		  imm.hideSoftInputFromWindow(tabs.getApplicationWindowToken(), 0);
		  
		  for(int i = 0; i < tabs.getTabWidget().getChildCount(); i++){ 
			  // Tags are matched case-insensitively against TABS, indexed like the widget
			  // children; the match turns gray and all others light gray.
			  if(tabId.equalsIgnoreCase(TABS[i])) {
				  tabs.getTabWidget().getChildAt(i).setBackgroundColor(Color.GRAY);
				 
			  } else { 
			  	tabs.getTabWidget().getChildAt(i).setBackgroundColor(Color.LTGRAY);
			  } 
		  } 
	  } 

	  
	  @Override 
	  public void onResume() { 
		  super.onResume();
		  reDesignTabViews();  
		  
	  } 
	  
	  @Override 
	  public void onPause() { 
		  super.onPause();
		  
	  } 
	  
	  
	  /**
	   * Replaces each indicator's contents with a freshly inflated layout, labelled with its
	   * TAB_NAMES entry. Index 0 to 2 maps to the same layouts as tab ids 1 to 3. Every widget
	   * child must be a MyTabIndicator or the cast fails.
	   */
	  public void reDesignTabViews() { 
		  for(int i = 0; i < tabWidget.getChildCount(); i++){ 
				  
			  MyTabIndicator myIndicator = (MyTabIndicator) tabWidget.getChildAt(i);
			  LinearLayout layout; // new layout for tab 
			  // Old content is removed first, so each resume replaces the layout rather than
			  // adding another.
			  myIndicator.removeAllViews(); 
		  
			  switch (i) { 
				  case 0:
					  layout = (LinearLayout) LayoutInflater.from(getApplicationContext()).
							  inflate(R.layout.tab_registrati, null); 
					  myIndicator.addView(layout);
					  break; 
				  case 1:
					  layout = (LinearLayout) LayoutInflater.from(getApplicationContext()).
							  inflate(R.layout.tab_lista, null); 
					  myIndicator.addView(layout); 
					  break; 
				  case 2:
					  layout = (LinearLayout) LayoutInflater.from(getApplicationContext()).
							   inflate(R.layout.tab_flashcoupon, null); 
					  myIndicator.addView(layout); 
					  break; 
				  default:
					  break;
			  } 
			  ((TextView) myIndicator.findViewById(R.id.tab_label)).setText(TAB_NAMES[i]);
		  }
	  } 
	 
}
