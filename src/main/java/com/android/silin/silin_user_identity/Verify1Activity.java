/*
 * Walks the user through picking an area, building, unit and house number with a chain of list
 * dialogs, then submits the chosen house for identity verification. Each pick fetches the next
 * level's list asynchronously through CommunityUtils into a field, and the adapters show those
 * fields in the next dialog. The label texts double as selection state: later clicks compare them
 * with their placeholder strings, and houseGuid is set only by a house pick. Submitting calls
 * HouseUtils; for an owner it refreshes role and permission in MainActivity and closes, otherwise
 * it opens Verify2Activity with the house and its mask.
 */
package com.android.silin.silin_user_identity;

import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.silin.Constant;
import com.android.silin.activitys.BaseActivity;
import com.android.silin.activitys.MainActivity;
import com.android.silin.beans.Area;
import com.android.silin.beans.Building;
import com.android.silin.beans.Community;
import com.android.silin.beans.HttpErrorResult;
import com.android.silin.beans.Unit;
import com.android.silin.beans.UserHouse;
import com.android.silin.beans.UserPermission;
import com.android.silin.beans.UserRole;
import com.android.silin.silin_utils.CommunityUtils;
import com.android.silin.silin_utils.HouseUtils;
import com.android.silin.silin_utils.PermissionUtils;
import com.android.silin.utils.LogUtils;
import com.silinkeji.dongya.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

/**
 * 选择区域、楼号、单元号、门牌号进行房间认证
 */
public class Verify1Activity extends BaseActivity{

	/**
	 * Set in initData and cleared in onDestroy; the permission callback in getVerifyHouseInfo
	 * finishes the activity through it when it is non-null.
	 */
	public static Verify1Activity instance;
	@ViewInject(R.id.tv_main_back)
	private TextView tv_main_back;
	@ViewInject(R.id.tv_main_title)
	private TextView tv_main_title;
	@ViewInject(R.id.lin_areaNum)
	private LinearLayout lin_areaNum;
	@ViewInject(R.id.lin_buildNum)
	private LinearLayout lin_buildNum;
	@ViewInject(R.id.lin_unitNum)
	private LinearLayout lin_unitNum;
	@ViewInject(R.id.lin_houseNum)
	private LinearLayout lin_houseNum;
	@ViewInject(R.id.btn_commitId)
	private Button btn_commitId;
	
	@ViewInject(R.id.tv_area)
	private TextView tv_area;
	@ViewInject(R.id.tv_build)
	private TextView tv_build;
	@ViewInject(R.id.tv_unit)
	private TextView tv_unit;
	@ViewInject(R.id.tv_house)
	private TextView tv_house;

	
	/**
	 * One list per level, each assigned only in its load callback; the lower three are reset to
	 * null when their parent is picked, so a dialog never shows children of an earlier parent.
	 */
	private List<Area> areaList;
	private List<Building> buildingList;
	private List<Unit> unitList;
	private List<UserHouse> houseList;
	
	/**
	 * Holds the picker dialog currently shown; each item click handler dismisses whatever dialog
	 * this field holds at that moment, and every new picker overwrites it.
	 */
	private Dialog dialog;
	public static String tag = "Verify1Activity";
	/**
	 * Non-empty only after a house with a usable number is picked; the submit branch refuses to
	 * send while it is null or empty.
	 */
	private String houseGuid;
	private Community community;
	private int type;
	
	@Override
	public void onClick(View v) {
		// Each picker branch first checks that its list has loaded and that every higher label has
		// left its placeholder, so levels must be chosen top-down.
		switch (v.getId()) {
		case R.id.tv_main_back:
			finish();
			break;
		case R.id.btn_commitId:
			if(houseGuid == null || "".equals(houseGuid)){
				toast("请选择房间信息");
				return;
			}
			getVerifyHouseInfo(); 
			break;
			
		case R.id.lin_areaNum://区域
			// Any change above the house level clears houseGuid, so the submit check above
			// forces a fresh house pick before verification can be sent.
			houseGuid="";
			if(areaList == null || areaList.size() == 0){
				toast("没有区域");
				return;
			}
			
			// Resetting the lower labels to their placeholders makes the later click checks reject
			// them until they are picked again under the new area.
			tv_build.setText("请选择楼号");
			tv_build.setTextColor(getResources().getColor(R.color.text_light));
			tv_unit.setText("请选择单元号");
			tv_unit.setTextColor(getResources().getColor(R.color.text_light));
			tv_house.setText("请选择门牌号");
			tv_house.setTextColor(getResources().getColor(R.color.text_light));
			
			View areaView = LayoutInflater.from(this).inflate(R.layout.view_list, null);
			ListView areaListView = (ListView) areaView.findViewById(R.id.lvId);
			areaListView.setAdapter(new AreaAdapter());
			areaListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					String areaName = areaList.get(position).getAreaName();
					// A null, empty or "无" name leaves the label on its placeholder, yet the
					// building list is still loaded; the building click then stops with "请选择区域"
					// even though buildingList is filled.
					if(areaName != null && !"".equals(areaName) && !"无".equals(areaName)){
						tv_area.setText(areaName);
						tv_area.setTextColor(getResources().getColor(R.color.text));
					}
					int areaId = areaList.get(position).getId();
					//获取楼栋列表
					getBuildingList(areaId);
					
					dialog.dismiss();
				}
				
			});
			// A fresh Dialog is built on every click, so each open picker reflects the list
			// contents at that moment.
			dialog = new Dialog(this, R.style.dialog);
			dialog.setContentView(areaView);
			dialog.show();
			break;
		case R.id.lin_buildNum://楼号
			houseGuid="";
			// buildingList is emptied when a new area is picked, until the getBuildingList
			// response for that area fills it.
			if(buildingList == null || buildingList.size() == 0){
				toast("没有楼栋");
				return;
			}
			// Compares with the placeholder set in the area branch or by the layout; only a real
			// area pick changes this text.
			if("请选择区域".equals(tv_area.getText())){
				toast("请选择区域");
				return;
			}
			
			tv_unit.setText("请选择单元号");
			tv_unit.setTextColor(getResources().getColor(R.color.text_light));
			tv_house.setText("请选择门牌号");
			tv_house.setTextColor(getResources().getColor(R.color.text_light));
			
			View buildView = LayoutInflater.from(this).inflate(R.layout.view_list, null);
			ListView buildListView = (ListView) buildView.findViewById(R.id.lvId);
			buildListView.setAdapter(new BuildAdapter());
			buildListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					String buildingName = buildingList.get(position).getBuildingName();
					// Same rule as the area pick: an unusable name still triggers getUnitList with
					// this id, but the build label stays on its placeholder and blocks the unit
					// picker.
					if(buildingName != null && !"".equals(buildingName) && !"无".equals(buildingName)){
						tv_build.setText(buildingName);
						tv_build.setTextColor(getResources().getColor(R.color.text));
					}
					int buildId = buildingList.get(position).getId();
					LogUtils.e(tag, "buildId-->"+buildId);
					//获取单元列表
					getUnitList(buildId);
					
					dialog.dismiss();
				}
				
			});
			dialog = new Dialog(this, R.style.dialog);
			dialog.setContentView(buildView);
			dialog.show();
			break;
		case R.id.lin_unitNum://单元号
			// Unlike the area and building branches, unitList is not checked for staleness here;
			// the label checks below are what keep an old unit list from being used after a higher
			// level changed.
			houseGuid="";
			if(unitList == null || unitList.size() == 0){
				toast("没有单元");
				return;
			}
			if("请选择区域".equals(tv_area.getText())){
				toast("请选择区域");
				return;
			}
			if("请选择楼号".equals(tv_build.getText())){
				toast("请选择楼号");
				return;
			}
			
			tv_house.setText("请选择门牌号");
			tv_house.setTextColor(getResources().getColor(R.color.text_light));
			
			View unitView = LayoutInflater.from(this).inflate(R.layout.view_list, null);
			ListView unitListView = (ListView) unitView.findViewById(R.id.lvId);
			unitListView.setAdapter(new UnitAdapter());
			unitListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					String unitName = unitList.get(position).getUnitName();
					if(unitName != null && !"".equals(unitName) && !"无".equals(unitName)){
						tv_unit.setText(unitName);
						tv_unit.setTextColor(getResources().getColor(R.color.text));
					}
					int unitId = unitList.get(position).getId();
					//获取门牌列表
					getHouseList(unitId);
					
					dialog.dismiss();
				}
				
			});
			dialog = new Dialog(this, R.style.dialog);
			dialog.setContentView(unitView);
			dialog.show();
			break;
		// This branch does not clear houseGuid, so closing the dialog without a pick keeps an
		// earlier house choice in place.
		case R.id.lin_houseNum://门牌号
			if(houseList == null || houseList.size() == 0){
				toast("没有房间");
				return;
			}
			if("请选择区域".equals(tv_area.getText())){
				toast("请选择区域");
				return;
			}
			if("请选择楼号".equals(tv_build.getText())){
				toast("请选择楼号");
				return;
			}
			if("请选择单元号".equals(tv_unit.getText())){
				toast("请选择单元号");
				return;
			}
			View houseView = LayoutInflater.from(this).inflate(R.layout.view_list, null);
			ListView houseListView = (ListView) houseView.findViewById(R.id.lvId);
			houseListView.setAdapter(new HouseAdapter());
			houseListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					String houseNo = houseList.get(position).getHouseNo();
					if(houseNo != null && !"".equals(houseNo) && !"无".equals(houseNo)){
						tv_house.setText(houseNo);
						tv_house.setTextColor(getResources().getColor(R.color.text));
						// The only assignment of a usable houseGuid; a house whose number is null,
						// empty or "无" leaves houseGuid as it was.
						houseGuid = houseList.get(position).getHouseGuid();
					}
					
					dialog.dismiss();
				}
				
			});
			dialog = new Dialog(this, R.style.dialog);
			dialog.setContentView(houseView);
			dialog.show();
			break;
		default:
			break;
		}
	}

	/**
	 * Sends houseGuid for verification; the JSON reply's isHouseOwner flag decides between
	 * finishing here as owner and moving on to Verify2Activity.
	 */
	private void getVerifyHouseInfo() {
		HouseUtils.loadVerifyHouseInfo(houseGuid, new HouseUtils.VerifyHouseCallback(){

			@Override
			public void onSuccess(String resultString) {
				LogUtils.e(tag, "getVerifyHouseInfo--onSuccess-->"+resultString);
				
				try {
					JSONObject obj = new JSONObject(resultString);
					// getBoolean throws JSONException when the key is missing; the catch below
					// then shows "获取房间信息失败" and the user stays on this screen.
					boolean isHouseOwner = obj.getBoolean("isHouseOwner");
					if(isHouseOwner){//是业主
						JSONObject roleJson = obj.getJSONObject("role");//获取角色
						UserRole role = JSON.parseObject(roleJson.toString(), UserRole.class);
						LogUtils.e(tag, "doVerifyHouse--role-->"+role);
						
						// The role is pushed to MainActivity before permissions are fetched, and
						// homePage is only touched when MainActivity is alive.
						MainActivity.onRefreshRole(role); //使用角色信息刷新主页面
						if(MainActivity.instance != null){//角色刷新，首页刷新房间状态为默认
							MainActivity.homePage = 1;
						}
						//获取权限
						PermissionUtils.loadPermissionByCommunityGuid(Constant.getCommunityGuid(), role.getHouseGuid(), new PermissionUtils.PermissionCallback(){

							@Override
							public void onSuccess(String resultString) {//成功，获取权限
								LogUtils.e(tag, "getVerifyHouseInfo-loadPermissionByCommunityGuid--onSuccess-->"+resultString);
								toast("房间认证成功");
								
								UserPermission to_permission = JSON.parseObject(resultString, UserPermission.class);
								if(to_permission!= null){
									MainActivity.onRefreshPermission(to_permission);
								}
								
								// Finishes the static instance as well as this activity; when both
								// are the same object, the second finish has no further effect.
								if(Verify1Activity.instance != null){
									Verify1Activity.instance.finish();
								}
								
								finish();//结束选择实名认证房间
							}

							@Override
							public void onError(HttpErrorResult result) {
								LogUtils.e(tag, "getVerifyHouseInfo-loadPermissionByCommunityGuid--onError-->"+result.toString());
							}
							
						});
						
					}else{//不是业主
						// getString throws JSONException when the key is missing, and the catch
						// below shows "获取房间信息失败".
						String mask = obj.getString("mask");//获取掩码
						LogUtils.e(tag, "getVerifyHouseInfo--onSuccess-mask->"+mask);
						
						// This activity is not finished here, so it stays under Verify2Activity;
						// the owner path above can later close it through instance.
						Intent intent = new Intent(Verify1Activity.this, Verify2Activity.class);
						intent.putExtra("houseGuid", houseGuid);
						intent.putExtra("mask",mask);
						startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					toast("获取房间信息失败");
				}
				
			}

			@Override
			public void onError(HttpErrorResult result) {
				LogUtils.e(tag, "getVerifyHouseInfo--onError-->"+result.toString());
				// Prefers the server's message and falls back to a fixed text when the error
				// carries none.
				if(result.getMessage() != null){
					toast(result.getMessage());
				}else{
					toast("获取房间信息失败");
				}
			}
			
		});
	}

	@Override
	public int initLayoutView() {
		return R.layout.activity_verify;
	}

	@Override
	public void initViewListener() {
		// All six views share this activity's onClick, which switches on the view id.
		tv_main_back.setOnClickListener(this);
		lin_areaNum.setOnClickListener(this);
		lin_buildNum.setOnClickListener(this);
		lin_unitNum.setOnClickListener(this);
		lin_houseNum.setOnClickListener(this);
		
		btn_commitId.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// Without the "communityInfo" extra no area list is requested, so areaList stays null and
		// the area picker only shows "没有区域"; type defaults to 0 when absent.
		instance = this;
		tv_main_title.setText("认证（3／4）");
		btn_commitId.setText("提 交");
		community = (Community) getIntent().getSerializableExtra("communityInfo");
		type = getIntent().getIntExtra("type", 0);
		
		if(community != null){
			LogUtils.e(tag, "community-->"+community.getCommunityGuid());
			getAreaList();
		}
	}
	
	//区域适配器
	class AreaAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return areaList.size();
		}

		@Override
		public Object getItem(int position) {
			return areaList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions serve as ids, and the click handlers index the list by position as well.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated for every call and convertView is not reused; the other three
			// adapters do the same.
			View view = LayoutInflater.from(Verify1Activity.this).inflate(R.layout.item_text, null);
			TextView v = (TextView) view.findViewById(R.id.tvId);
			v.setText(areaList.get(position).getAreaName());
			return view;
		}

	}
	//楼栋适配器
	class BuildAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return buildingList.size();
		}

		@Override
		public Object getItem(int position) {
			return buildingList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(Verify1Activity.this).inflate(R.layout.item_text, null);
			TextView v = (TextView) view.findViewById(R.id.tvId);
			v.setText(buildingList.get(position).getBuildingName());
			return view;
		}

	}
	//单元适配器
	class UnitAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return unitList.size();
		}

		@Override
		public Object getItem(int position) {
			return unitList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(Verify1Activity.this).inflate(R.layout.item_text, null);
			TextView v = (TextView) view.findViewById(R.id.tvId);
			v.setText(unitList.get(position).getUnitName());
			return view;
		}

	}
	//房号适配器
	class HouseAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return houseList.size();
		}

		@Override
		public Object getItem(int position) {
			return houseList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(Verify1Activity.this).inflate(R.layout.item_text, null);
			TextView v = (TextView) view.findViewById(R.id.tvId);
			v.setText(houseList.get(position).getHouseNo());
			return view;
		}

	}
	
	
	//获取区域列表
	private void getAreaList() {
		// The reply is parsed into an Area wrapper whose getAreas supplies the list; an empty or
		// missing list is stored as is and reported with a toast.
		CommunityUtils.loadAreaListByCommunityGuid(community.getCommunityGuid(), new CommunityUtils.AreaCallback(){

			@Override
			public void onSuccess(String resultString) {
				LogUtils.e(tag, "getAreaList  onSuccess--->"+resultString);
				Area areas = JSON.parseObject(resultString, Area.class);
				LogUtils.e(tag, "getAreaList areaList --->"+areas);
				areaList = areas.getAreas();
				LogUtils.e(tag,"getAreaList areaList-areaList --->"+String.valueOf(areaList));
				if(areaList== null || areaList.size() == 0){
					toast("没有区域");
				}
				
			}

			@Override
			public void onError(HttpErrorResult result) {
				LogUtils.e(tag, "getAreaList  onError--->"+result.toString());
				toast(result.getMessage());
			}
			
		});
		
	}
	//获取楼栋列表
	private void getBuildingList(int areaId){
		// Cleared before the request so that, until the reply arrives, the building picker shows
		// "没有楼栋" instead of the previous area's buildings.
		buildingList = null;
		CommunityUtils.loadBuildingByAreaId(areaId, new CommunityUtils.BuildingCallback(){

			@Override
			public void onSuccess(String resultString) {
				LogUtils.e(tag, "getBuildingList-onSuccess-"+resultString);
				Building builds = JSON.parseObject(resultString, Building.class);
				buildingList = builds.getBuildings();
				LogUtils.e(tag,"getBuildingList-buildingList-"+String.valueOf(buildingList));
				if(buildingList== null || buildingList.size() == 0){
					toast("没有楼栋");
				}
				
			}

			@Override
			public void onError(HttpErrorResult result) {
				LogUtils.e(tag, "getBuildingList-onError-"+result.toString());
				toast(result.getMessage());
			}
			
		});
		
	}
	//获取单元列表
	private void getUnitList(int buildId){
		// Same reset as in getBuildingList: the unit picker reports "没有单元" until this building's
		// units arrive.
		unitList = null;
		CommunityUtils.loadUnitListByBuildId(buildId, new CommunityUtils.UnitCallback(){

			@Override
			public void onSuccess(String resultString) {
				LogUtils.e(tag, "getUnitList-onSuccess-"+resultString);
				Unit units = JSON.parseObject(resultString, Unit.class);
				unitList = units.getUnits();
				LogUtils.e(tag,"getUnitList-unitList-"+String.valueOf(unitList));
				if(unitList== null || unitList.size() == 0){
					toast("没有单元");
				}
				
			}

			@Override
			public void onError(HttpErrorResult result) {
				LogUtils.e(tag, "getUnitList-onError-"+result.toString());
				toast(result.getMessage());
			}
			
		});
		
	}
	//获取房间列表
	private void getHouseList(int unitId){
		// Same reset: the house picker reports "没有房间" until this unit's houses arrive.
		houseList = null;
		CommunityUtils.loadHouseByUnitId(unitId, new CommunityUtils.HouseCallback(){

			@Override
			public void onSuccess(String resultString) {
				LogUtils.e(tag, "getHouseList-onSuccess-"+resultString);
				UserHouse house = JSON.parseObject(resultString, UserHouse.class);
				houseList = house.getHouses();
				LogUtils.e(tag,"getHouseList-houseList-"+String.valueOf(houseList));
				if(houseList== null || houseList.size() == 0){
					toast("没有房间");
				}
				
			}

			@Override
			public void onError(HttpErrorResult result) {
				LogUtils.e(tag, "getHouseList-onError-"+result.toString());
				toast(result.getMessage());
			}
			
		});
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the static reference lets the permission callback's null check skip a destroyed
		// activity and stops the field from holding it.
		instance = null;
	}
}
