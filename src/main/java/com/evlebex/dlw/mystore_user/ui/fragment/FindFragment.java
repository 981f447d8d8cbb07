/*
 * Inflates fragment_find as the fragment's view and stores it in mFragmentView; it loads no data
 * and registers no listeners or handlers.
 */
package com.evlebex.dlw.mystore_user.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.base.BaseFragment;

public class FindFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = View.inflate(mActivity, R.layout.fragment_find, null);
        return mFragmentView;
    }
}
