package com.cydanex.wink.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.cydanex.wink.Constants;
import com.cydanex.wink.OnElementSelectedListener;

import java.util.List;

/**
 * This class servers as base for the custom adapters for our ListViews.
 * 
 * To inherit from it do the following:
 * 
 *  1. Implement the "createViewFromResource" method to provide the appropriate view inflation.
 *  2. Implement the "setViewListeners" method to define the appropriate listeners.
 *  3. If the filtering of the ListView is going to be performed by a Filter object, override getCount
 *  	to signal the amount of elements to display.
 */
public abstract class WinkAdapter<T> extends ArrayAdapter<T>{
	
	/* Inflater used to create views from xml */
	protected LayoutInflater mInflater;
	/* Layout resource used for each row of the list */
    protected int mResource;
	/* All elements on the ListView */
	protected List<T> objects;
	protected OnElementSelectedListener mCallback; 

	/**
	 * The context must implement OnElementSelectedListener. Otherwise construction fails with a
	 * ClassCastException naming the context.
	 */
	public WinkAdapter(Context context, int textViewResourceId, List<T> objects) {
		super(context, textViewResourceId, objects);
		// Keeps the caller's list reference, the one also passed to super.
		this.objects = objects;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mResource = textViewResourceId;
        try{
    		mCallback = (OnElementSelectedListener) context;
    	}catch(ClassCastException e){
    		throw new ClassCastException(context.toString()+" must implement OnElementSelectedListener");
    	}
	}
	
	public void setList(List<T> objects){
		// Only replaces the reference returned by getList. The list handed to the superclass
		// constructor is unchanged.
		this.objects = objects;
	}
	
	public List<T> getList(){
		return objects;
	}
	
	public OnElementSelectedListener getCallback(){
		return mCallback;
	}
	
	abstract protected View createViewFromResource(int position, View convertView, ViewGroup parent, int resource);
	
	/**
	 * Use this method to define the appropriate listeners for the given view on the list. 
	 * @param view to modify.
	 */
	abstract protected void setViewListeners(View view, int position);

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		View view = createViewFromResource(position, convertView, parent, mResource);
		
		// Layout params are non-null here because the subclasses inflate rows with their parent.
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// Row height follows window width: 640 px wide gives 640 × 0.2046875 = 131 px. The cast
		// truncates.
		params.height = (int) (Constants.windowWidth * 0.2046875);
		view.setLayoutParams(params);
		
		// Listeners are set again on every bind, because recycled views still hold the listener of
		// their previous row.
		setViewListeners(view, position);
		
		return view;
	}
}
