/*
 * Inflates the recharge layout into mFragmentView, the field BaseFragment's empty-view helpers
 * search; with a null root, no parent supplies layout parameters for the layout's root.
 */
package com.evlebex.dlw.mystore_user.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.base.BaseFragment;

/**
 * 钱包里的充值页
 */
public class RechargeFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = View.inflate(mActivity, R.layout.fragment_recharge, null);
        return mFragmentView;
    }
}
