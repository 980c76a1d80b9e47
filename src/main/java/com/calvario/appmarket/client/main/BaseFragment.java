/*
 * Support-library fragment base adding an empty onBaseReflush hook for subclasses and a nested
 * OnLoadListener for load start and failure notices.
 */
package com.calvario.appmarket.client.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public void onBaseReflush() {

	}

	public interface OnLoadListener {
		/**
		 * Called when loading starts.
		 * 
		 */
		void startLoad();

		/**
		 * Called when loading fails.
		 * 
		 */
		void loadFail();

	}
}
