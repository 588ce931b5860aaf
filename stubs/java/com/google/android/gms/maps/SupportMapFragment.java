package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Plain stand-in for the Play services map fragment, a map renderer that no registry here
 * serves. Its view is a plain empty one; getMap() returns the GoogleMap that keeps what the app
 * puts on the map.
 */
public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// An empty view, where Play services draws the map.
		return new View(getActivity());
	}

	public final GoogleMap getMap() {
		return map;
	}
}
