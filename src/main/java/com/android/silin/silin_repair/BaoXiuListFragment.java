package com.android.silin.silin_repair;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.silin.views.baoxiu.BaoXiuListView;

/**
 * One tab of the repair list: the repairs of the "status" argument; a row opens its details, and
 * the "Evaluated" broadcast (a repair reported or evaluated) reloads the first page.
 */
public class BaoXiuListFragment extends Fragment {

    private BaoXiuListView listView;

    private final BroadcastReceiver evaluated = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            listView.refreshData();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new BaoXiuListView(getActivity());
        listView.setStatus(getArguments().getString("status"));
        listView.setOnListItemClickListener(new BaoXiuItemClickListener(this));
        getActivity().registerReceiver(evaluated, new IntentFilter("Evaluated"));
        listView.refreshData();
        return listView;
    }

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(evaluated);
        super.onDestroyView();
    }
}
