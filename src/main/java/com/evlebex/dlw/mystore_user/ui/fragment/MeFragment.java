/*
 * Builds a personal-center screen whose entries each open another screen when tapped.
 * setOnClicklistener is called once from onCreateView, after the layout is inflated, and attaches
 * six listeners. Three of them start the account, order and finance activities directly. The other
 * three open WebviewActivity and pass it a page address under the extra key url.
 */
package com.evlebex.dlw.mystore_user.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.base.BaseFragment;
import com.evlebex.dlw.mystore_user.ui.activity.AccountMangerActivity;
import com.evlebex.dlw.mystore_user.ui.activity.FinancialRecordActivity;
import com.evlebex.dlw.mystore_user.ui.activity.OrderListActivivity;
import com.evlebex.dlw.mystore_user.ui.activity.WebviewActivity;

public class MeFragment extends BaseFragment {




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must be inflated into mFragmentView first, because setOnClicklistener looks
        // up every entry inside it.
        mFragmentView = View.inflate(mActivity, R.layout.fragment_me, null);
        setOnClicklistener();
        return  mFragmentView;
    }

    /**
     * Each lookup expects its id to be present in fragment_me; a new Intent is built on every tap,
     * so nothing is shared between taps.
     */
    private void setOnClicklistener() {
        mFragmentView.findViewById(R.id.acountmanger).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity,AccountMangerActivity.class));
            }
        });
        mFragmentView.findViewById(R.id.wddd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity,OrderListActivivity.class));
            }
        });
        mFragmentView.findViewById(R.id.wdqb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity,FinancialRecordActivity.class));
            }
        });
        mFragmentView.findViewById(R.id.lxwm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The web view screen is told which page to load through the url extra; the two
                // entries below follow the same pattern with pages on the site.
                Intent intent = new Intent(mActivity, WebviewActivity.class);
                intent.putExtra("url","https://static.meiqia.com/dist/standalone.html?eid=MEIQIA_EID");
                startActivity(intent);
            }
        });
        mFragmentView.findViewById(R.id.gydl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, WebviewActivity.class);
                intent.putExtra("url","http://web.shop.example/News/Detail/8");
                startActivity(intent);
            }
        });
        mFragmentView.findViewById(R.id.bzwm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, WebviewActivity.class);
                intent.putExtra("url","http://web.shop.example/News/Index");
                startActivity(intent);
            }
        });
    }
}
