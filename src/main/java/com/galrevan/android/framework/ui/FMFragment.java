package com.galrevan.android.framework.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galrevan.android.framework.activity.FMFragmentActivity;
import com.galrevan.android.framework.dataobject.DataObject;

/**
 * Fragment that inflates layoutResId and, unless hasNavigationBar is false, wraps the result in a
 * column with an FMFragmentBar on top.
 */
public class FMFragment extends Fragment{
	private boolean isNew = true;
	private int layoutResId = 0;
	public String title = new String();
	public Object object = null;
	public FMFragmentBar fragmentBar = null;
	public boolean hidesBackButton = false;
	public ViewGroup view = null;
	private DataObject data = new DataObject();
	
	/**
	 * The value to show whether the fragment has the navigation bar on the top of the fragment.
	 * The default value is true.
	 */
	public boolean hasNavigationBar = true;
	
	public FMFragment setLayoutResourceId(int resid){
		this.layoutResId  = resid;
		return this;
	}
	
	/**
	 * Same effect as setLayoutResourceId; it must be called before onCreateView, because inflating
	 * resource 0 fails.
	 */
	public FMFragment initWithLayoutResourceId(int resid){
		this.layoutResId = resid;
		return this;
	}
	
	public FMFragmentActivity getFragmentActivity(){
		return (FMFragmentActivity) this.getActivity();
	}
	
	/**
	 * Fixed id so the bar can be found with findViewById; it must not clash with ids elsewhere in
	 * the same hierarchy.
	 */
	private static final int fragmentBarId = 70391143;
	
	private ViewGroup addFragmentBarWithView(ViewGroup v){
		FMFragmentActivity activity = (FMFragmentActivity) this.getActivity();
		LinearLayout ll = new LinearLayout(activity);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		FMFragmentBar navigationBar = new FMFragmentBar(activity);
		// With zero height and weights 44 to 387, the bar gets 44/431 of the column, about 10%.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 44);
		navigationBar.setId(FMFragment.fragmentBarId);
		navigationBar.setLayoutParams(lp);
		if(!this.hidesBackButton){
			// A null title gives a back button with no text, whose click pops the fragment back
			// stack.
			FMButton btn = navigationBar.createFragmentButton(null, new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// dismiss the fragment
					FragmentManager fg = FMFragment.this.getActivity().getSupportFragmentManager();
					fg.popBackStack();
				}
			});

			navigationBar.setLeftButton(btn);
		}
		
		ll.addView(navigationBar);
		this.fragmentBar = navigationBar;
		
		// setup view
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 387);
		v.setLayoutParams(lp1);
		ll.addView(v);
		return ll;
	}
	
	
	@Override
	public void onResume(){
		super.onResume();
		this.viewDidAppear(this.view);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated without attaching, because the view may be reparented into the bar wrapper
		// first.
		ViewGroup v =  (ViewGroup)inflater.inflate(this.layoutResId, container, false);
		
		if(this.hasNavigationBar) {
			v = this.addFragmentBarWithView(v);
		}
		
		this.view = v;
		
		// viewDidLoad runs on every view creation of this instance, also when the view is made
		// again on returning from the back stack.
		this.viewDidLoad(v, container, savedInstanceState);
		this.isNew = false;
		
		return v;
	}
	
	protected void viewDidLoad(ViewGroup view, ViewGroup container, Bundle savedInstanceState){
	}
	
	/**
	 * this method will be called when the view is added into the root view.
	 * @param view: the view which is the root view in the fragment. if the navigation bar is valid, 
	 * the view is the parent view;
	 */
	protected void viewDidAppear(ViewGroup view){}
	
	public void setVariable(String name, Object value){
		this.data.setVariable(name, value);
	}
	
	public Object getVariable(String name){
		return this.data.getVariable(name);
	}
	
	public void removeVariable(String name){
		this.data.removeVariable(name);
	}
	
	@Override
	public void onDestroyView(){
		super.onDestroyView();
	}
}
