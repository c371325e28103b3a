/*
 * Shows P2P network details, local and internet address and port, NAT type, network type, MAC,
 * netmask and a log, in a scrolling view. onCreateView finds the text fields and builds a
 * P2pInfoReceiver for the INFO and NATINFO actions; the receiver is registered on the activity in
 * onResume and unregistered in onPause, so it listens only while the fragment is in the
 * foreground.
 */
package com.telraria.smarthome.ui.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.telraria.smarthome.R;

import unnamed.P2pInfoReceiver;

public class P2pInfoFragment extends Fragment {
    public static final String TAG = "P2pInfoFragment";
    public TextView tvLocalIP;
    public TextView tvLocalPort;
    public TextView tvInternetIP;
    public TextView tvInternetPort;
    public TextView tvNATStyle;
    public TextView tvNetType;
    public TextView tvMAC;
    public TextView tvNetMask;
    public TextView tvLog;
    public View parentView;
    public ScrollView scroll;
    public LinearLayout inner;
    public BroadcastReceiver brReceiver;
    public IntentFilter mFilter;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public P2pInfoFragment()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_p2p_info, parent, false);
        tvLocalIP = (TextView) parentView.findViewById(R.id.tvLocalIP);
        tvLocalPort = (TextView) parentView.findViewById(R.id.tvLocalPort);
        tvInternetIP = (TextView) parentView.findViewById(R.id.tvInternetIP);
        tvInternetPort = (TextView) parentView.findViewById(R.id.tvInternetPort);
        tvNATStyle = (TextView) parentView.findViewById(R.id.tvNATStyle);
        tvNetType = (TextView) parentView.findViewById(R.id.tvNetType);
        tvMAC = (TextView) parentView.findViewById(R.id.tvMAC);
        tvNetMask = (TextView) parentView.findViewById(R.id.tvNetMask);
        tvLog = (TextView) parentView.findViewById(R.id.tvLog);
        scroll = (ScrollView) parentView.findViewById(R.id.scroll);
        inner = (LinearLayout) parentView.findViewById(R.id.inner);

        // Both broadcast actions go to the same receiver, which is given this fragment.
        mFilter = new IntentFilter();
        mFilter.addAction("INFO");
        mFilter.addAction("NATINFO");
        brReceiver = new P2pInfoReceiver(this);

        return parentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        /**友盟统计*/
        MobclickAgent.onPageEnd("P2pInfoFragment");
        // Matches the register in onResume; onCreateView runs before onResume, so brReceiver and
        // mFilter exist when this pairing begins.
        getActivity().unregisterReceiver(brReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        /**友盟统计*/
        MobclickAgent.onPageStart("P2pInfoFragment"); //Umeng onResume
        // Registered again on every resume, since onPause removes it each time.
        getActivity().registerReceiver(brReceiver, mFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
