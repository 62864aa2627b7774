/*
 * Wraps either a vertical ListView or a HorizontalListView behind one set of calls, so callers can
 * set an adapter, read it back or jump to a position without knowing the orientation. putView must
 * be called first. If both kinds have been put, every method uses the ListView.
 */
package com.tortafen.ui.widget;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.tortafen.widget.KmptRouteNodeAdapter;

public class MultiDirectionListView {

	ListView mListView;
	HorizontalListView mHorizontalListView;

	public void setAdapter(KmptRouteNodeAdapter adapter){
		if( mListView != null ){
			mListView.setAdapter(adapter);
		} else if( mHorizontalListView != null ){
			mHorizontalListView.setAdapter(adapter);
		}
	}
	
	public void putView(View view){
		if( view != null ){
			if ( view instanceof ListView ){
				this.mListView = (ListView) view;
			} else if( view instanceof HorizontalListView ){
				this.mHorizontalListView = (HorizontalListView) view;
			}
		}
	}
	
	public void setSelection(final int POSITION_INPUT){
		// Negative positions are ignored. Positions from 1 upward move back by one so the item
		// before the target stays in view: 3 selects 2, while 0 stays 0.
		if( POSITION_INPUT  > -1){
            boolean bMoveToNextTwoItem = true;
            if( POSITION_INPUT < 1 ){
                bMoveToNextTwoItem = false;
            }

            final int POSITION = ( bMoveToNextTwoItem )? POSITION_INPUT - 1 : POSITION_INPUT;
            
            if( mListView != null ){
            	mListView.requestFocusFromTouch();
            	mListView.clearFocus();

            	// The selection is posted to run later on the UI thread, after the focus calls
            	// above have been handled.
            	mListView.post(new Runnable() {
					public void run() {
	            		mListView.setSelection(POSITION);
	            	}
	            });
            } else if( mHorizontalListView != null ){
            	mHorizontalListView.requestFocusFromTouch();
            	mHorizontalListView.clearFocus();
            	
            	mHorizontalListView.post(new Runnable() {
					public void run() {
						mHorizontalListView.scrollTo(HorizontalListView.getItemWidthofListView(mHorizontalListView, POSITION));
					}
				});            	
            }            
        }
	}
	
	public ListAdapter getAdapter(){
		if( mListView != null ){
			return mListView.getAdapter();
		} else if( mHorizontalListView != null ){
			return mHorizontalListView.getAdapter();
		}
		// Null when no supported view has been put yet.
		return null;
	}
	
	
	
}
