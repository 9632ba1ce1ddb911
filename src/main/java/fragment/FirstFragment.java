/*
 * Shows the ordering menu: when the fragment becomes visible it rebuilds the list of ordering
 * modes from stored user info, then requests the menu from the server. The returned foods are
 * grouped by type into a category list and an expandable list whose pinned header keeps the two in
 * sync. Add and remove buttons in rows and in the details dialog go through the shared
 * ShoppingCart singleton, then refresh the rows and the activity's cart badge. The type field
 * switches between personal and company ordering, which changes the price used and the row layout.
 * The company popup reorders the stored company list so the chosen company comes first.
 */
package fragment;

import activity.MainActivity_v2;
import activity.MyDialog;

import adapter.FoodsExpandableListView;
import adapter.GroupAdapter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import bean.Food;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.evrolix.urundc.R;
import com.zxing.activity.ScanActivity;

import core.MyToast;
import core.ParseNetData;
import core.Util;

import tallaVel.cache.ImageLoader;
import tallaVel.util.FileManager;

import http.ApiConfig;
import http.GeneralNet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import login.userInfo.UserLocalInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shoppingcart.Goods;
import shoppingcart.ShoppingCart;

/**
 * Lint is silenced because of the extra constructors. Fragment recreation goes through the
 * no-argument one; onCreateView then takes context, m_main and mImageLoader from the activity.
 */
@SuppressLint("ValidFragment")
public class FirstFragment  extends BaseFragment implements OnClickListener,OnItemClickListener{
	/**
	 * Root view inflated in onCreateView; every widget lookup in the fragment starts from it.
	 */
	private View mFirstFragmet;
	private TextView tv_main_course,tv_describe,top_food_name,food_price,tv_edt,food_name;
	private ImageView img,iv_add,iv_reduction,close,share,icon_collection,dialog_iv_xin,
	dialog_iv_jian,dialog_iv_Chili,dialog_iv_middleChili,dialog_iv_bigChili,img_but_refresh;
	private ListView fragment_first_list_category;
	/**
	 * 0 means personal ordering, any other value company ordering. It picks food.price or
	 * food.companyPrice in the cart methods and the dialog, switches the row layout, and decides
	 * whether CusCompanyId is sent with the menu request.
	 */
	public  int  type=0;      //记录点击的选项
	/**
	 * Set from the popup choice. While it is true, getCompany keeps type at 0 even when company
	 * names are stored.
	 */
	private boolean personalPicked;//用户选了个人订餐

	/**
	 * Rebuilt by paserData from the key set of childs, so index i here matches group i in the
	 * expandable adapter and row i of the category list.
	 */
	private ArrayList<Group> groups = new ArrayList<>();
	/**
	 * Keyed by the JSON of a Group. Insertion order is kept, so groups appear in the order in
	 * which each food type is first seen in the response.
	 */
	private LinkedHashMap<String, List<Food>> childs = new LinkedHashMap<>();
	private MyexpandableListAdapter adapter;
	private CategoryAdapter categoryAdapter;
	private FoodsExpandableListView fragment_first_list_detail;
	/**
	 * Taken from the timestamp field of each menu response.
	 */
	private long timestamp;
	/**
	 * Stays false while a details dialog is loading its image, so repeated taps cannot start a
	 * second dialog. MyAsyncTask sets it back to true once the dialog is shown.
	 */
	private boolean dialogFlag=true;
	private Bitmap bitmap=null;
	private ProgressDialog progressDialog;
	private MyDialog dialog;
	MainActivity_v2 m_main;
	/**
	 * Entry 0 is always the personal-ordering label and the company names follow in stored order.
	 * A popup position p > 0 therefore matches entry p-1 of the stored CusCompanyId list.
	 */
	private ArrayList<String> grps=new ArrayList<String>();//获取公司
	private View pop_list;
	private PopupWindow popupWindow;

	private TextView tv_type; //弹出菜单
	private ListView lv_group;
	private ImageView img_but_scan;//扫描二维码
	private Context context;
	private ImageLoader mImageLoader;
	/**菜单*/
	private JSONArray days;
	private JSONArray mFoods;
	private ImageView iv_arrows;//箭头
	private JSONArray settingArray;
	Animation operatingAnim;//refresh动画

	public FirstFragment() {
	}
	/**
	 * The 0 passed to ImageLoader is kept as is by every construction path in this class.
	 */
	public FirstFragment(Context mcontext){
		context=mcontext;
		mImageLoader=new ImageLoader(context, 0);
	}
	public FirstFragment(Context mcontext,MainActivity_v2 main){
		m_main=main;
		context=mcontext;
		mImageLoader=new ImageLoader(context, 0);
	}
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void onDestroy() {
		// The cart is a process-wide singleton, so it is emptied here; otherwise chosen dishes
		// would outlive this menu.
		ShoppingCart.getInstance().clearCart();//清空购物车
		super.onDestroy();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// These fields are null when the fragment was built through the no-argument constructor.
		// The cast below requires the host activity to be a MainActivity_v2.
		if(context==null){
			context=getActivity();
		}
		if(m_main==null){
			m_main=(MainActivity_v2) getActivity();
		}
		if(mImageLoader==null){
			mImageLoader=new ImageLoader(context, 0);
		}
		// Turning off child clipping lets child views draw beyond their own bounds and past the
		// padding.
		mFirstFragmet = inflater.inflate(R.layout.fragment_first, container, false);
		((ViewGroup)mFirstFragmet).setClipChildren(false);
		((ViewGroup)mFirstFragmet).setClipToPadding(false);
		fragment_first_list_category = (ListView) mFirstFragmet.findViewById(R.id.fragment_first_list_category);
		fragment_first_list_category.setOnItemClickListener(this);
		fragment_first_list_detail = (FoodsExpandableListView) mFirstFragmet.findViewById(R.id.fragment_first_list_detail);
		fragment_first_list_detail.setClipToPadding(false);
		tv_type=(TextView)mFirstFragmet.findViewById(R.id.tv_type);
		img_but_refresh=(ImageView)mFirstFragmet.findViewById(R.id.img_but_refresh);
		img_but_scan=(ImageView)mFirstFragmet.findViewById(R.id.img_but_scan);
		iv_arrows=(ImageView)mFirstFragmet.findViewById(R.id.iv_arrows);

		// A linear interpolator keeps the rotation at a constant speed. The animation is started
		// by the refresh button and cleared when a menu response or failure arrives.
		operatingAnim = AnimationUtils.loadAnimation(getActivity(),R.anim.anim_refresh);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);//设置匀速旋转

		iv_arrows.setOnClickListener(this);
		img_but_refresh.setOnClickListener(this);
		img_but_scan.setOnClickListener(this);
		tv_type.setOnClickListener(this);
		return mFirstFragmet;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * The order matters: getCompany recomputes grps and type first, so getDish sends the right
	 * company parameter. A failure reading user info is only printed, and the menu is still
	 * requested.
	 */
	@Override
	public void onVisible() {

		try {
			getCompany(UserLocalInfo.getJsonUserLocalInfo(context));
		} catch (Exception e) {
			e.printStackTrace();

		}

		getDish();
		super.onVisible();
	}
	/**
	 * Does nothing unless the fragment is visible to the user. In company mode it sends the first
	 * CusCompanyId, which modifyLocalCompanys has just moved to the front. For example, stored
	 * "7,9" with the second company chosen becomes "9,7", so "9" is sent.
	 */
	private void getDish(){

		if (getUserVisibleHint()) {
			Bundle bundle=new Bundle();
			bundle.putString("CustomerId", UserLocalInfo.getJsonUserLocalInfo(context).optString("CustomerId"));
			bundle.putString("CompanyId", UserLocalInfo.getJsonUserLocalInfo(context).optString("CompanyId"));
			if(type!=0)bundle.putString("CusCompanyId", UserLocalInfo.getJsonUserLocalInfo(context).optString("CusCompanyId").split(",")[0]);
			Util.showSystemLog("bundle:" + bundle.toString());
            String serviceIP = Util.getServiceIP();
            GeneralNet.generalNetProcess(getActivity(), serviceIP+ApiConfig.menuDetails, bundle,
					new GeneralNet.AfterAction() {
						@Override
						public void onResponse(JSONObject response)
								throws JSONException {
							super.onResponse(response);
							// getLong throws a JSONException when timestamp is missing, so the
							// rest of this callback is skipped in that case.
							timestamp = response.getLong("timestamp");
							if (statusCode == 200) {
								days = (JSONArray)ParseNetData.getFromObject(response, "Days");
								mFoods = (JSONArray)ParseNetData.getFromObject(response, "Foods");
								// A successful reply without a Foods array leaves the current
								// lists untouched.
								if(mFoods == null){
									MyToast.showToast(getActivity(), "菜单返回出错", Toast.LENGTH_LONG);
									return;
								}
								showDish(mFoods);
							}else{
								img_but_refresh.clearAnimation();
								MyToast.showToast(getActivity(), this.msg, Toast.LENGTH_LONG);
							}
						}
						@Override
						public void onFailure() {
							img_but_refresh.clearAnimation();
						}
					});
		}

	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
	@Override
	public void onResume() {
		// Redraws the rows so that quantities changed in the cart while the fragment was paused
		// are shown.
		if(adapter!=null){
			adapter .notifyDataSetChanged();
		}
		super.onResume();
	}
	/**
	 * 布置菜单
	 * @throws JSONException
	 */
	private void showDish(JSONArray dish) throws JSONException {
		img_but_refresh.clearAnimation();//停止动画
		paserData(dish);
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
		categoryAdapter = new CategoryAdapter(getActivity(), 0, groups);
		fragment_first_list_category.setAdapter(categoryAdapter);

		adapter = new MyexpandableListAdapter(getActivity(), childs);
		fragment_first_list_detail .setAdapter(adapter);
		// The list view is appended to the cart's shared list on every call.
		ShoppingCart.getInstance().list.add(fragment_first_list_detail);
		// All groups are expanded. The group click listener below consumes clicks, so they cannot
		// be collapsed afterwards.
		for(int i = 0;i<adapter.getGroupCount();i++)
		{
			fragment_first_list_detail.expandGroup(i);
		}

		expandaListSetting();
		tv_type.setText(type>0?(grps.size()>1?grps.get(1):grps.get(0)):grps.get(0));//设置默认选择类型
	}
	/**设置悬停的分组头部和列表点击监听*/
	public void expandaListSetting(){
		fragment_first_list_detail
		.setOnHeaderUpdateListener(new FoodsExpandableListView.OnHeaderUpdateListener() {
			@Override
			public View getPinnedHeader() {
				View headerView = (ViewGroup) getActivity().getLayoutInflater()
						.inflate(R.layout.item_exlist_foods_groups, null);
				headerView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT));
				return headerView;
			}

			@Override
			public void updatePinnedHeader(View headerView, int firstVisibleGroupPos) {
				// Highlights the category row whose index equals the first visible group.
				// Scrolling the foods therefore moves the selection in the left list.
				categoryAdapter.setCurrenCategory(firstVisibleGroupPos);
				Group firstVisibleGroup = (Group)adapter.getGroup(firstVisibleGroupPos);
				TextView textView = (TextView) headerView.findViewById(R.id.group_tv_title);
				textView.setText(firstVisibleGroup.typeName);
			}
		});

		fragment_first_list_detail
		.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent,
					View v, int groupPosition, int childPosition,
					long id) {
				// Returning false leaves the child click unhandled here. Taps are handled by the
				// listeners on the name, image and buttons instead.
				return false;
			}
		});
		fragment_first_list_detail
		.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent,
					View v, int groupPosition, long id) {
				// Returning true consumes the group click, so a header tap never collapses its
				// group.
				return true;
			}
		});
	}
	class GroupHolder {
		TextView textView;
	}
	/**
	 * Holds one row view, stored as that view's tag. Each getter looks up its widget on the first
	 * call and caches it, so recycled rows skip repeated findViewById calls.
	 */
	class ChildHolder {
		private View view;
		public ChildHolder(View view) {
			this.view= view;
		}
		private ImageView img,fresh,recommend,chili,decrease,addition;
		private TextView original_price,foodName,tvPrice,num,tv_personage_price;
		private LinearLayout ll_company_price,ll_personage;
		public TextView getTv_personage_price() {
			if(tv_personage_price==null){
				tv_personage_price=(TextView)view.findViewById(R.id.tv_personage_price);
			}
			return tv_personage_price;
		}
		public LinearLayout getLl_company_price() {
			if(ll_company_price==null){
				ll_company_price=(LinearLayout)view.findViewById(R.id.ll_company_price);
			}
			return ll_company_price;
		}
		public LinearLayout getLl_personage() {
			if(ll_personage==null){
				ll_personage=(LinearLayout)view.findViewById(R.id.ll_personage);
			}
			return ll_personage;
		}
		public ImageView getImg() {
			if(img==null){
				img=(ImageView)view.findViewById(R.id.curtail_img);
			}
			return img;
		}
		public TextView getOriginal_price() {
			if(original_price==null){
				original_price=(TextView)view.findViewById(R.id.original_price);
			}
			return original_price;
		}
		public ImageView getFresh() {
			if(fresh==null){
				fresh=(ImageView)view.findViewById(R.id.xin);
			}
			return fresh;
		}
		public ImageView getRecommend() {
			if(recommend==null){
				recommend=(ImageView)view.findViewById(R.id.jian);
			}
			return recommend;
		}
		public ImageView getChili() {
			if(chili==null){
				chili=(ImageView)view.findViewById(R.id.first_iv_chili);
			}
			return chili;
		}
		public TextView getItemText() {
			if(foodName==null){
				foodName=(TextView)view.findViewById(R.id.item_text);
			}
			return foodName;
		}
		public TextView getTvPrice() {
			if(tvPrice==null){
				tvPrice=(TextView)view.findViewById(R.id.price);
			}
			return tvPrice;
		}
		public ImageView getBtn1() {
			if(addition==null){
				addition=(ImageView)view.findViewById(R.id.addbt);
			}
			return addition;
		}
		public ImageView getBtn2() {
			if(decrease==null){
				decrease=(ImageView)view.findViewById(R.id.reductionbt);
			}
			return decrease;
		}
		public TextView getEdt() {
			if(num==null){
				num=(TextView)view.findViewById(R.id.edt);
			}
			return num;
		}
	}

	/**
	 * The popup is inflated once and reused. grps is refilled on every opening, and the adapter
	 * marks the entry whose name matches the current label. Choosing an entry empties the cart,
	 * because prices differ between modes, and resets the badge to "0". For a company it then
	 * reorders the stored lists and reloads through onVisible; for personal ordering it only
	 * reloads the menu.
	 */
	public void changeType(View v){
		String name=tv_type.getText().toString();
		if(popupWindow==null){
			pop_list= LayoutInflater.from(context).inflate(R.layout.pop_list, null);
			// grps is replaced by a new list the first time the popup is built; getCompany below
			// fills it.
			grps = new ArrayList<String>();
			lv_group=(ListView) pop_list.findViewById(R.id.lvGroup);
			//创建一个PopuWidow对象  
			popupWindow = new PopupWindow(pop_list, AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		}

		getCompany(UserLocalInfo.getJsonUserLocalInfo(context));

		GroupAdapter groupAdapter=new GroupAdapter(context, grps);//公司
		groupAdapter.setSelectedName(name);
		lv_group.setAdapter(groupAdapter);

		popupWindow.setFocusable(true);// 使其聚集  
		popupWindow.setOutsideTouchable(true);// 设置允许在外点击消失  

		// 这个是为了点击“返回Back”也能使其消失  
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		popupWindow.showAsDropDown(v);
		lv_group.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				ShoppingCart.getInstance().clearCart();//清空购物车
				((MainActivity_v2) context).popupWindowShow("0");
				tv_type.setText(grps.get(position));
				if(position==0){//表示个人订餐
					type=position;
				}else{
					type=1;
				}
				// Recorded before onVisible runs, because getCompany reads it to decide type.
				personalPicked=position==0;

				// Read before the reorder, so the ids still line up with the popup order that grps
				// was built from.
				String[] companyID = UserLocalInfo.getJsonUserLocalInfo(context).optString("CusCompanyId").split(",");
				if(position != 0){//不是个人
					try {
						//把当前公司调整到最前面展示  修改本地信息
						modifyLocalCompanys(companyID[position-1]);//列表第0项是个人订餐，偏移为1
						// onVisible calls getCompany again. Because personalPicked is false, type
						// becomes 1 whenever any company name is stored.
						onVisible();  
					} catch (JSONException e) {
						e.printStackTrace();
					}


				}else{//个人订餐
					type=0;
					getDish();
				}
				if (popupWindow != null) {
					popupWindow.dismiss();
				}

			}
		});

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_type://点击切换公司
			changeType(view);
			break;
		// The arrow opens the same popup, anchored under the type label.
		case R.id.iv_arrows://点击箭头
			changeType(tv_type);
			break;
		// A refresh empties the cart and resets the badge before reloading, so quantities never
		// refer to a menu that may have changed.
		case R.id.img_but_refresh://刷新
			if(operatingAnim!=null){
				img_but_refresh.startAnimation(operatingAnim);
			}
			ShoppingCart.getInstance().clearCart();//清空购物车
			m_main.popupWindowShow("0");
			onVisible();
			break;
		case R.id.img_but_scan://点击扫描二维码
			Intent intent  = new Intent(context,ScanActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	//获取公司
	public void getCompany(JSONObject jo){
		grps.clear();
		grps.add("个人订餐");
		String[] companyName = UserLocalInfo.getJsonUserLocalInfo(context).optString("CusCompanyName").split(",");
		for(int i=0;i<companyName.length;i++){
			String str=companyName[i];
			if(str!=null && str.length()>0){
				grps.add(companyName[i]);
			}
		}

		// type is derived here: 1 when at least one company name exists and personal ordering was
		// not picked, otherwise 0. Every onVisible call goes through this.
		if(grps.size()<=1||personalPicked){
			type=0;
		}else{
			type=1;
		}

	}
	/**
	 * 更改本地用户信息的公司名称和id，使得选中的公司显示第一位
	 * @param companyId   选中的公司ID
	 * @throws JSONException
	 */
	private void modifyLocalCompanys(String companyId) throws JSONException{
		/**0.先获取本地公司名字和ID*/
		String[] companyName = UserLocalInfo.getJsonUserLocalInfo(context).optString("CusCompanyName").split(",");
		String[] companyID = UserLocalInfo.getJsonUserLocalInfo(context).optString("CusCompanyId").split(",");
		int index=0;
		String tempName=null,tempId=null;
		List<String> names = new ArrayList<String>(Arrays.asList(companyName));
		List<String> ids=  new ArrayList<String>(Arrays.asList(companyID));
		/**1、先把选中的公司放到数组的第一个---先在现有的数组中移除该元素，然后再放到数组的第一位*/
		int len = ids.size();
		for(int i=0;i<len;i++){
			if(ids.get(i).equals(companyId)){
				//获取公司名称和ID
				index=i;
				tempName=names.get(i);
				tempId=ids.get(i);
				break;
			}
		}

		names.remove(index);
		ids.remove(index);
		names.add(0, tempName);
		ids.add(0, tempId);

		/**3、重新整合上传到本地 */
		StringBuffer namesBuffer = new StringBuffer();// 设置字符串拼接的问题
		StringBuffer idsBuffer = new StringBuffer();
		// A comma is appended after every entry except the last, so the output splits back into
		// the same number of entries.
		for(int i = 0;i<len;i++){
			namesBuffer.append(names.get(i));
			idsBuffer.append(ids.get(i));
			if(i != len-1){//不是最后一个添加，
				namesBuffer.append(",");
				idsBuffer.append(",");
			}
		}

		UserLocalInfo.updateUserLocalInfo(getActivity(), "CusCompanyName", namesBuffer.toString());
		UserLocalInfo.updateUserLocalInfo(getActivity(), "CusCompanyId", idsBuffer.toString());
	}
	/**
	 * 加载图片获取数据
	 */
	public void showDetailsDialog(final Food food){
		View imgEntryView = LayoutInflater.from(context).inflate(R.layout.diy_dialog1, null);
		img=(ImageView)imgEntryView.findViewById(R.id.food_img);

		food_name=(TextView)imgEntryView.findViewById(R.id.food_name);
		top_food_name=(TextView)imgEntryView.findViewById(R.id.top_food_name);
		food_price=(TextView)imgEntryView.findViewById(R.id.tv_price);
		tv_edt=(TextView)imgEntryView.findViewById(R.id.tv_edt);
		tv_main_course=(TextView)imgEntryView.findViewById(R.id.tv_main_course);
		tv_describe=(TextView)imgEntryView.findViewById(R.id.tv_describe);

		iv_reduction=(ImageView)imgEntryView.findViewById(R.id.iv_reduction);
		iv_add=(ImageView)imgEntryView.findViewById(R.id.iv_add);

		dialog_iv_xin=(ImageView)imgEntryView.findViewById(R.id.dialog_iv_xin);
		dialog_iv_jian=(ImageView)imgEntryView.findViewById(R.id.dialog_iv_jian);

		dialog_iv_Chili=(ImageView)imgEntryView.findViewById(R.id.dialog_iv_chili);
		dialog_iv_middleChili=(ImageView)imgEntryView.findViewById(R.id.dialog_iv_middleChili);
		dialog_iv_bigChili=(ImageView)imgEntryView.findViewById(R.id.dialog_iv_bigChili);

		share=(ImageView)imgEntryView.findViewById(R.id.share);
		icon_collection=(ImageView)imgEntryView.findViewById(R.id.icon_collection);
		close=(ImageView)imgEntryView.findViewById(R.id.close);

		// The starting quantity comes from the cart: the count is shown when the food is already
		// in it, and the minus button and count are hidden otherwise.
		Goods goods = ShoppingCart.getInstance().findGoods(food.foodId);

		if (goods!= null) {
			iv_reduction.setVisibility(View.VISIBLE);
			tv_edt.setVisibility(View.VISIBLE);
			tv_edt.setText(String.valueOf(goods.goodsNum));
		} else {
			iv_reduction.setVisibility(View.INVISIBLE);
			tv_edt.setVisibility(View.INVISIBLE);
			tv_edt .setText("0");
		}

		//加
		iv_add.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addGoodsData(food);
				// The cart is read again after adding, because addGoodsData refuses the add when
				// the limit is reached.
				Goods goods = ShoppingCart.getInstance().findGoods(food.foodId);    
				if (goods!= null) {
					iv_reduction.setVisibility(View.VISIBLE);
					tv_edt.setVisibility(View.VISIBLE);    
					tv_edt.setText(String.valueOf(goods.goodsNum));      
				} else {
					iv_reduction.setVisibility(View.INVISIBLE);
					tv_edt.setVisibility(View.INVISIBLE);   
					tv_edt .setText("0");         
				}


			}
		});
		//减
		iv_reduction.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				takeGoodsData(food);
				// After removing one, the goods may be gone from the cart entirely. findGoods then
				// gives null and the controls are hidden.
				Goods goods = ShoppingCart.getInstance().findGoods(food.foodId);    
				if (goods!= null) {
					iv_reduction.setVisibility(View.VISIBLE);
					tv_edt.setVisibility(View.VISIBLE);    
					tv_edt.setText(String.valueOf(goods.goodsNum));      
				} else {
					iv_reduction.setVisibility(View.INVISIBLE);
					tv_edt.setVisibility(View.INVISIBLE);   
					tv_edt .setText("0");         
				}
			}
		});
		//分享
		share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MyToast.showToast(context, "分享", Toast.LENGTH_LONG);
			}
		});

		//收藏
		icon_collection.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MyToast.showToast(context, "收藏", Toast.LENGTH_LONG);
			}
		});
		//关闭按钮
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// The spinner is shown while the cached image is read in the background and dismissed in
		// onPostExecute.
		progressDialog =new ProgressDialog(context); 
		progressDialog.setMessage("正在加载图片，请稍等......");   
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);//风格（还有STYLE_HORIZONTAL--可以显示进度的样式）
		/**细节信息*/
		String description=food.description;
		if(description!=null && !description.equals("")){
			tv_describe.setText(description);
		}
		/**显示标签 新鲜、推荐*/
		if(food.labels!=null)
		{
			String[] split = food.labels.split(",");
			int len = split.length;
			for (int i = 0; i < len; i++) {
				if(split[i].equals("1")){
					dialog_iv_xin.setVisibility(View.VISIBLE);
				}
				if (split[i].equals("2")) {
					dialog_iv_jian.setVisibility(View.VISIBLE);
				}
				if (split[i].equals("3")) {
					dialog_iv_Chili.setVisibility(View.VISIBLE);
				}
				if (split[i].equals("4")) {
					dialog_iv_Chili.setVisibility(View.VISIBLE);
				}

				if(split[i].equals("5")){
					dialog_iv_Chili.setVisibility(View.VISIBLE);
					dialog_iv_middleChili.setVisibility(View.VISIBLE);
					dialog_iv_bigChili.setVisibility(View.VISIBLE);
				}
			}
		}

		if(dialogFlag){
			dialogFlag=false;
			progressDialog.show();
			dialog = new MyDialog(context,imgEntryView,R.style.dialog);
			//没有图片时也要显示对话框（使用默认图片）
			new MyAsyncTask(food,imgEntryView).execute();
		}
	}
	/**
	 * 添加数量时，刷新列表和购物车信息
	 */
	public void addGoodsData(Food food){
		ShoppingCart shoppingCart = ShoppingCart.getInstance();
		// count is 0 when the food is not yet in the cart, otherwise its current quantity. It is
		// checked against the food's limitCount before adding.
		int count = shoppingCart.findGoods(food.foodId) == null?0:shoppingCart.findGoods(food.foodId).goodsNum;
		if(shoppingCart.ifTotalNumLimit(count,food.limitCount)){
			MyToast.showToast(context, "菜品数量达到上限", Toast.LENGTH_LONG);
		}else{
			float price;
			if(type!=0){//是公司订餐
				price=food.companyPrice;
			}else{//个人订餐
				price=food.price;
			}
			shoppingCart.AddToCart(new Goods(food.id, food.foodId,
					food.foodName, 1, price ,food.typeId,
					food.typeName,food.isDiscount,
					food.limitCount));//加入订单
			adapter.notifyDataSetChanged();
			m_main.popupWindowShow(String.valueOf(shoppingCart.totalNum));

		}
	}
	/**
	 * 减少数量时，刷新列表和购物车信息
	 */
	public void takeGoodsData(Food food){
		// The Goods passed in carries a quantity of 1 and the same price rule as addGoodsData, so
		// takeOutGoods removes one unit of this food.
		ShoppingCart shoppingCart = ShoppingCart.getInstance();
		float price;
		if(type!=0){//是公司订餐
			price=food.companyPrice;
		}else{//个人订餐
			price=food.price;
		}
		shoppingCart.takeOutGoods(new Goods(food.id, food.foodId, food.foodName, 1, price,food.typeId,
				food.typeName,food.isDiscount,food.limitCount));//从订单中减去
		adapter.notifyDataSetChanged();
		// The badge reads the total through ShoppingCart.cart, while addGoodsData uses the
		// instance returned by getInstance.
		m_main.popupWindowShow(String.valueOf(ShoppingCart.cart.totalNum));
	}
	/**分组数据*/
	private void paserData(JSONArray dish) throws JSONException {
		groups.clear();
		childs.clear();
		int len = dish.length();
		for(int i=0;i<len;i++){
			JSONObject jsonObject = dish.getJSONObject(i);
			Food food = new Gson().fromJson(jsonObject.toString(), Food.class);
			Group group = new Group(food.typeName,food.typeId);
			if(childs.containsKey(group.toJson())){
				ArrayList<Food> foods = (ArrayList<Food>) childs.get(group.toJson());
				foods.add(food);
			}else{
				ArrayList<Food> foods = new ArrayList<>();
				foods.add(food);
				childs.put(group.toJson(), foods);
			}
		}
		Set<String> keyIt = childs.keySet();
		for(String str:keyIt){
			groups.add((new Gson().fromJson(str, Group.class)));
		}
	}

	/**
	 * Serves as the grouping key through its JSON form: two Groups match only when typeName,
	 * typeId and state all serialize identically. The SerializedName annotations fix the JSON
	 * field names used in that key.
	 */
	class Group {

		public Group(String typeName,int typeId) {
			super();
			this.typeName = typeName;
			this.typeId = typeId;
		}
		@SerializedName("TypeName")
		public String typeName;
		@SerializedName("TypeId")
		public int typeId;
		/**
		 * Every Group made in this file starts at 0, so CategoryAdapter draws its text white until
		 * setCurrenCategory recolors the visible rows.
		 */
		public int state = 0;
		public String toJson(){
			return new Gson().toJson(this);
		}
	}

	/**
	 * getView inflates a new row on every call and reads the outer groups list, which is the same
	 * list passed to the constructor.
	 */
	class CategoryAdapter extends ArrayAdapter<Group> {
		public CategoryAdapter(Context context, int textViewResourceId,
				List<Group> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(getContext(),
					R.layout.item_list_dish_category, null);
			TextView text = (TextView) view.findViewById(R.id.top);
			Group group = groups.get(position);
			String name = group.typeName;
			text.setText(name);
			if (group.state == 1) {
				text.setTextColor(Color.GREEN);
			} else {
				text.setTextColor(Color.WHITE);
			}
			return view;
		}
		//设置当前选中的分类
		public void setCurrenCategory(int type) {
			// getChildAt counts only on-screen rows, so position i maps to child i - first. For
			// example, with first = 3, position 5 is child 2.
			int first = fragment_first_list_category.getFirstVisiblePosition();
			for (int i = first; i < groups.size(); i++) {
				View view = fragment_first_list_category.getChildAt(i - first);
				// Walks the category list's visible rows and stops at the first position with no view,
				// or with a view missing either text view.
				if (view == null)
					break;
				TextView textView = (TextView) view.findViewById(R.id.top);
				if (textView == null)
					break;
				TextView tv_top = (TextView) view.findViewById(R.id.tv_top);
				if (tv_top == null)
					break;

				if (i == type) {
					textView.setTextColor(Color.parseColor("#323232"));
					textView.setBackgroundColor(Color.parseColor("#FFFFFF"));
					tv_top.setVisibility(View.VISIBLE);

				} else {
					textView.setBackgroundColor(Color.parseColor("#F2F2F2"));
					textView.setTextColor(Color.GRAY);
					tv_top.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * The key set of the map is copied into two index-aligned lists at construction. A later parse
	 * therefore needs a new adapter, which is why showDish builds one.
	 */
	class MyexpandableListAdapter extends BaseExpandableListAdapter  {
		private ArrayList<Group> groups = new ArrayList<>();
		private ArrayList<List<Food>> childs = new ArrayList<>();
		private LayoutInflater inflater;
		private Context context;
		/**
		 * The group order here follows the same key set as the fragment's groups list, so group i
		 * matches category row i.
		 */
		public MyexpandableListAdapter(Context context, LinkedHashMap<String, List<Food>> childs) {
			this.context=context;
			Set<String> keyIt = childs.keySet();
			for(String str:keyIt){
				this.groups.add((new Gson().fromJson(str, Group.class)));
				this.childs.add(childs.get(str));
			}
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getGroupCount() {
			return groups.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return childs.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groups.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childs.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupHolder groupHolder;
			if (convertView == null) {
				groupHolder = new GroupHolder();
				convertView = inflater.inflate(R.layout.item_exlist_foods_groups, null);
				groupHolder.textView = (TextView) convertView.findViewById(R.id.group_tv_title);
				convertView.setTag(groupHolder);
			} else {
				groupHolder = (GroupHolder) convertView.getTag();
			}
			groupHolder.textView.setText(((Group) getGroup(groupPosition)).typeName);
			return convertView;
		}

		/**
		 * Recycles the row through its ChildHolder and fills it from the food. Label icons are
		 * reset before setLabel, and the quantity controls follow the cart. The price block is
		 * chosen by the current type. Listeners are set again on every bind, so they always refer
		 * to the food now shown.
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ChildHolder holder;
			if (convertView == null) {
				convertView = View.inflate(context,R.layout.list_view_item1,null);
				holder = new ChildHolder(convertView);
				convertView.setTag(holder);
			}else {
				holder = (ChildHolder) convertView.getTag();
			}

			final Food food = (Food) getChild(groupPosition, childPosition);
			// The main price shows companyPrice, the personal block shows price, and the
			// struck-through original price below also uses price.
			holder.getTvPrice().setText(String.valueOf(food.companyPrice));
			holder.getItemText().setText(food.foodName);
			holder.getImg().setImageResource(R.drawable.defaultimg);
			holder.getTv_personage_price().setText(String.valueOf(food.price));
			//先处理简单的
			holder.getFresh().setVisibility(View.GONE);
			holder.getRecommend().setVisibility(View.GONE);
			holder.getChili().setVisibility(View.GONE);
			setLabel(holder, food);

			String imgUrl = food.pictureUrl;
			String id=String.valueOf(food.foodId);
			// Rows for foods not in the cart hide the minus button and count, leaving only the
			// plus button.
			Goods goods  = ShoppingCart.getInstance().findGoods(food.foodId);    
			if (goods!= null) {
				holder.getBtn2().setVisibility(View.VISIBLE);
				holder.getEdt().setVisibility(View.VISIBLE);    
				holder . getEdt().setText(String.valueOf(goods.goodsNum));      
			} else {
				holder.getBtn2().setVisibility(View.GONE);
				holder.getEdt().setVisibility(View.GONE);              
				holder . getEdt().setText("0");         
			}

			//购物车原价
			SpannableString msp=new SpannableString("原价¥"+String.valueOf(food.price));
			// The strikethrough spans the whole text, including the prefix.
			msp.setSpan(new StrikethroughSpan(),0,msp.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.getOriginal_price().setText(msp);

			// The food id is passed along with the URL, and the default image set above stays
			// until the loader replaces it.
			mImageLoader.DisplayImage(imgUrl,id,holder.getImg(),false);
			holder.getItemText().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showDetailsDialog(food);
				}
			});
			holder.getImg().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showDetailsDialog(food);
				}
			});

			//加
			holder.getBtn1().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					addGoodsData(food);//添加到购物车
				}
			});
			//减
			holder.getBtn2().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					takeGoodsData(food);//从购物车中减去
				}
			});
			//判断是否是个人或者公司订餐
			if(type==0){//是个人
				holder.getOriginal_price().setVisibility(View.GONE);
				holder.getLl_company_price().setVisibility(View.GONE);
				holder.getLl_personage().setVisibility(View.VISIBLE);
			}else{//是公司订餐
				holder.getOriginal_price().setVisibility(View.VISIBLE);
				holder.getLl_company_price().setVisibility(View.VISIBLE);
				holder.getLl_personage().setVisibility(View.GONE);
			}

			return convertView;
		}
		/**
		 * 加载标签对应的图片
		 * @param holder
		 * @param food
		 */
		public void setLabel(ChildHolder holder,Food food){
			//        1新品、2荐、3/4/5辣
			if(food.labels!=null)
			{
				String[] split = food.labels.split(",");
				int len = split.length;
				for (int i = 0; i < len; i++) {
					if(split[i].equals("1")){
						holder.getFresh().setVisibility(View.VISIBLE);
					}
					if (split[i].equals("2")) {
						holder.getRecommend().setVisibility(View.VISIBLE);
					}
					if (split[i].equals("3") || split[i].equals("4") || split[i].equals("5")) {
						holder.getChili().setVisibility(View.VISIBLE);
					}
				}
			}
		}
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

	}

	/**
	 * Category row i and expandable group i come from the same key set, so the tapped position can
	 * select the detail group directly.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		categoryAdapter.setCurrenCategory(position);
		fragment_first_list_detail.setSelectedGroup(position);
	}
	/**
	 * Reads the food image from the file cache named by the save path plus the hash code of
	 * pictureUrl. It returns an empty array when the file is missing or when any exception occurs,
	 * including a null pictureUrl.
	 */
	public class MyAsyncTask extends AsyncTask<Void,Void, byte[]>{

		Food food;
		View imgEntryView ;
		public MyAsyncTask(Food food,View imgEntryView) {
			this.food=food;
			this.imgEntryView=imgEntryView;
		}
		@Override
		protected byte[] doInBackground(Void... params) {
			byte[] pic = new byte[]{};
			try {
				File file = new File(FileManager.getSaveFilePath() + food.pictureUrl.hashCode());
				if(!file.exists()){
				}else{
					FileInputStream fis = new FileInputStream(file);
					ByteArrayOutputStream baos  = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					int len = -1;
					// The file is copied in 1024-byte chunks until read returns -1.
					while((len = fis.read(buffer)) != -1){
						baos.write(buffer, 0 , len);
					}
					pic  = baos.toByteArray();
					fis.close();
					baos.close();
				}
			} catch (Exception e) {
			}

			return pic;
		}
		@Override
		protected void onPostExecute(byte[] result) {
			super.onPostExecute(result);
			// decodeByteArray returns null for an empty or undecodable array, which is how the
			// default image is chosen.
			bitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
			if(bitmap!=null){
				img.setImageBitmap(bitmap);
			}else{
				img.setImageResource(R.drawable.defaultimg);
			}
			dialog.setView(imgEntryView);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			top_food_name.setText(food.foodName);
			food_name.setText(food.foodName);
			// The price follows the current mode, the same rule the cart methods use.
			food_price.setText(type!=0?String.valueOf(food.companyPrice):String.valueOf(food.price));
			progressDialog.dismiss();
			dialog.show();
			// Re-enables showDetailsDialog only after the dialog is on screen.
			dialogFlag=true;
		}
	}
}
