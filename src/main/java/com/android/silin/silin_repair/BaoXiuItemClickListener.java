/*
 * Opens the detail screen for a tapped repair item and passes its task GUID under "taskGuid". The
 * held fragment supplies both the context and the startActivity call, so it must be attached to an
 * activity when a click arrives.
 */
package com.android.silin.silin_repair;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.android.silin.beans.BaoXiuData;
import com.android.silin.interfaces.OnListItemClickListener;

class BaoXiuItemClickListener implements OnListItemClickListener<BaoXiuData>{
	
	final BaoXiuListFragment fragment;
	BaoXiuItemClickListener(BaoXiuListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onListItemClick(AdapterView parent, View view,int position, BaoXiuData data) {
		 Intent intent=new Intent(fragment.getActivity(), BaoXiuInfoActivity.class);
         intent.putExtra("taskGuid", data.getTaskGuid());
         fragment.startActivity(intent);
	}
	
}
