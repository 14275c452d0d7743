/*
 * Base for fragments: onCreateView inflates the subclass layout into rootView, and onViewCreated
 * then hands that view to initFragmentViews, so subclasses set up views only after inflation.
 */
package com.melririo.android.view.Base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

    protected abstract int getLayoutId();
    protected abstract void initFragmentViews(Bundle savedInstanceState, View v);
    protected View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (isAdded() && getActivity() != null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            rootView = inflater.inflate(getLayoutId(), container, false);
            setHasOptionsMenu(true);
        }

        // When the fragment is not added or has no activity, nothing is inflated and rootView
        // keeps its earlier value, null on first creation.
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initFragmentViews(savedInstanceState, view);
    }
}
