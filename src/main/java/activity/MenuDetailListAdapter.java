/*
 * Binds a JSONArray of dish objects to list rows, showing each dish's name, its price and a fixed
 * struck-through original price, and loading its image through ImageLoader unless the list is
 * flagged busy. The add and reduce buttons on each row, and the same pair inside a detail dialog
 * opened by tapping the image, change a per-dish count held in shared UrunApp maps. They also
 * update the running total under "totalprice" in UrunApp.totalPriceMap, along with MainActivity's
 * price text, pay button and badge. The detail dialog's image bytes are read from a file cache by
 * MyAsyncTask, and the dialog is shown in onPostExecute. Adding from a row also flies a small
 * image toward the cart icon on an overlay layer added to the window.
 */
package activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.evrolix.urundc.R;

import core.MyToast;
import core.UrunApp;
import core.Util;

import tallaVel.cache.ImageLoader;
import tallaVel.util.CommonUtil;
import tallaVel.util.FileManager;

import http.ApiConfig;
import http.BaseHttp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点餐详情中的listView 适配器
 */
@SuppressLint("NewApi") public class MenuDetailListAdapter extends BaseAdapter {

	public static final String CACHE_DIR = "/yanbin";
	private Context context;
	/**
	 * Rows in display order; getCount and getItem read it directly, and each element's JSON text
	 * is the key under which that dish's count is stored.
	 */
	private JSONArray list = new JSONArray();
	/**
	 * Prefix of the weekMenuMap keys, so the same position under different menu types keeps
	 * separate counts.
	 */
	private String menuType = null;// 菜单种类
	private Bitmap bitmap = null;
	/**
	 * The dialog and the view fields below are reassigned on every image tap, so the dialog
	 * listeners and MyAsyncTask act on the most recently inflated dialog layout.
	 */
	private MyDialog dialog;
	private ImageView img, close, share, icon_collection;
	private TextView food_name, top_food_name, food_price, tv_edt, tv_describe, tv_main_course;
	private ImageView iv_reduction, iv_add;
	/**
	 * Set false when a tap starts a dialog load and set true again in MyAsyncTask.onPostExecute;
	 * only while it is true does a tap create and show a dialog.
	 */
	private boolean dialogFlag = true;
	private ProgressDialog progressDialog;
	private ImageView buyImg;// 商品的图片
	private ViewGroup anim_mask_layout;
	private ImageLoader mImageLoader;
	private Options options;
	/**
	 * Overwritten with the current row's object on every getView call.
	 */
	private JSONObject menuObj = null;// 菜单对象

	/**
	 * While true, getView skips image loading and rows keep the default image.
	 */
	private boolean mBusy = false;// 控制滚动

	/**ListView中菜单的数量适配器
	 * 
	 * @param menuType
	 *            菜单种类
	 * @param menulist
	 *            该页数据
	 */
	public MenuDetailListAdapter(String menuType, JSONArray menulist, Context mcontext) {
		this.menuType = menuType;
		this.list = menulist;
		this.context = mcontext;
		mImageLoader = new ImageLoader(mcontext, 0);

	}

	// 通过一个标志来表示listView中滑动或者是静止
	public void setFlagBusy(boolean busy) {
		// Rows bound while busy keep the default image until getView runs again with the flag
		// cleared.
		mBusy = busy;
	}

	/**
	 * Writes the bytes to a file named by the URL's hashCode, the naming scheme MyAsyncTask also
	 * uses for its lookup; an existing file is overwritten, and any I/O error is printed and
	 * swallowed.
	 */
	public void savePic(byte[] pic, String url) {
		// String.hashCode can be negative, so the file name may start with a minus sign.
		File file = new File(CommonUtil.getRootFilePath() + "com.urundc/files/" + url.hashCode());
		if (!file.exists()) {
			try { // 按照指定的路径创建文件
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			FileOutputStream fops = new FileOutputStream(file);
			fops.write(pic);
			fops.flush();
			fops.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// A new row inflates the item layout and keeps its ViewHolder in the tag, so later binds
		// of a recycled row skip the view lookups.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.list_view_item1, null);
			holder = new ViewHolder(convertView);

			convertView.setTag(holder);
		}
		else {
			// A recycled row is reset to the zero-count look, because the code below changes it
			// only for counts above zero; without this, a row would keep the previous dish's
			// count.
			holder = (ViewHolder) convertView.getTag();
			//刷新复用的view
			holder.getBtn2().setVisibility(View.INVISIBLE);
			holder.getEdt().setVisibility(View.INVISIBLE);
			holder.getEdt().setText(String.valueOf(0));// 设置显示的数量
			holder.getBtn1().setBackgroundResource(R.drawable.addbt);
		}

		try {
			// getItem returns null when the position cannot be read as an object.
			menuObj = (JSONObject) getItem(position);
			holder.getItemText().setText(String.valueOf(menuObj.getString("FoodName")));
			holder.getTvPrice().setText(menuObj.getString(MainActivity.priceKey));
			final String id = menuObj.getString("Id");
			String imgUrl = UrunApp.ipandport.getString("ip", "") + ApiConfig.detailsdata + "?companyId=" + MainActivity.companyId + "&Id=" + id;
			// The address passed to ImageLoader is the dish's PictureUrl, with the dish Id given
			// alongside it.
			imgUrl = menuObj.getString("PictureUrl");
			// The default image is set first, so a recycled row never shows the previous dish's
			// picture while loading or while busy.
			holder.getImg().setImageResource(R.drawable.defaultimg);

			// 原价
			SpannableString msp = new SpannableString("原价$18");
			// 设置删除线
			msp.setSpan(new StrikethroughSpan(), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The text "原价$18" is five characters long, so the span from 0 to 5 strikes through
			// the whole string.
			holder.getOriginal_price().setText(msp);

			// Only a list at rest starts an image load.
			if (!mBusy) {
				mImageLoader.DisplayImage(imgUrl, id, holder.getImg(), false);
			}

		}
		catch (JSONException e1) {
			e1.printStackTrace();
		}
		// 改变数量选择器显示状态,及所显示的数量值
		String menuTypeNum = menuType + String.valueOf(position);
		// In week mode the outer key is menuType plus position, for example "A" at position 3
		// gives "A3", and the inner map is keyed by the dish's JSON text; otherwise menuMap is
		// keyed by the dish's JSON text directly. Only a count above zero reveals the reduce
		// button and the number.
		try {

			if (MainActivity.isWeek) {

				if (UrunApp.weekMenuMap.containsKey(menuTypeNum)) {

					int count = UrunApp.weekMenuMap.get(menuTypeNum).get(list.get(position).toString());

					if (count > 0) {

						holder.getBtn2().setVisibility(View.VISIBLE);
						holder.getEdt().setVisibility(View.VISIBLE);
						holder.getEdt().setText(String.valueOf(count));// 设置显示的数量
						holder.getBtn1().setBackgroundResource(R.drawable.addbt);
					}
				}

			}
			else {
				if (UrunApp.menuMap.containsKey(list.get(position).toString())) {

					int count = UrunApp.menuMap.get(list.get(position).toString());

					if (count > 0) {

						holder.getBtn2().setVisibility(View.VISIBLE);
						holder.getEdt().setVisibility(View.VISIBLE);
						holder.getEdt().setText(String.valueOf(count));// 设置显示的数量
						holder.getBtn1().setBackgroundResource(R.drawable.addbt);
					}
				}

			}

		}
		catch (JSONException e1) {
			e1.printStackTrace();
		}
		// The row's listeners capture this holder and position; since the holder is reused, every
		// bind replaces them.
		final ViewHolder vholder = holder;// 内部类访问外面的变量必须声明为final
		holder.getImg().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A fresh dialog layout is inflated on each tap, and the shared fields are pointed
				// at its views.
				View imgEntryView = LayoutInflater.from(context).inflate(R.layout.diy_dialog1, null); // 加载自定义的布局文件
				img = (ImageView) imgEntryView.findViewById(R.id.food_img);
				food_name = (TextView) imgEntryView.findViewById(R.id.food_name);
				top_food_name = (TextView) imgEntryView.findViewById(R.id.top_food_name);
				food_price = (TextView) imgEntryView.findViewById(R.id.tv_price);
				tv_edt = (TextView) imgEntryView.findViewById(R.id.tv_edt);
				tv_main_course = (TextView) imgEntryView.findViewById(R.id.tv_main_course);
				tv_describe = (TextView) imgEntryView.findViewById(R.id.tv_describe);
				iv_reduction = (ImageView) imgEntryView.findViewById(R.id.iv_reduction);
				iv_add = (ImageView) imgEntryView.findViewById(R.id.iv_add);
				share = (ImageView) imgEntryView.findViewById(R.id.share);//添加分享响应事件
				icon_collection = (ImageView) imgEntryView.findViewById(R.id.icon_collection);//添加收藏响应事件
				close = (ImageView) imgEntryView.findViewById(R.id.close);
				share.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						MyToast.showToast(context, "分享", Toast.LENGTH_LONG);
					}
				});
				icon_collection.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						MyToast.showToast(context, "收藏", Toast.LENGTH_LONG);
					}
				});
				// Closing shows a toast and then dismisses the dialog held in the shared field.
				close.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						MyToast.showToast(context, "关闭", Toast.LENGTH_LONG);
						dialog.dismiss();

					}
				});

				// The price is read back from the row's text, which getView filled from the
				// priceKey value.
				float price = Float.valueOf((String) vholder.getTvPrice().getText());
				float oldPrice = 0;
				// If the stored total is below this dish's price, for example a total of 10
				// against a price of 12, the dialog starts with its count and reduce button
				// hidden; otherwise it copies the row's count text.
				if (UrunApp.totalPriceMap.containsKey("totalprice"))
					oldPrice = UrunApp.totalPriceMap.get("totalprice");
				if (oldPrice - price < 0) {
					tv_edt.setVisibility(View.INVISIBLE);
					iv_reduction.setVisibility(View.INVISIBLE);
					tv_edt.setText("");
				}
				else {
					tv_edt.setVisibility(View.VISIBLE);
					iv_reduction.setVisibility(View.VISIBLE);
					tv_edt.setText(vholder.getEdt().getText());
				}
				// Dialog reduce: it first steps the dialog's own number, for example "3" becomes
				// "2" and "1" becomes an empty, hidden field; empty text is left as is. It then
				// applies the same change as the row's reduce button to the shared count and
				// total.
				iv_reduction.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						String numOne = tv_edt.getText().toString().trim();
						if (numOne != null && !numOne.equals("")) {
							int num = Integer.valueOf(numOne);
							if (num <= 0) {
								tv_edt.setVisibility(View.INVISIBLE);
								iv_reduction.setVisibility(View.INVISIBLE);
							}
							else {
								if ((num - 1) == 0) {
									tv_edt.setText("");
									tv_edt.setVisibility(View.INVISIBLE);
									iv_reduction.setVisibility(View.INVISIBLE);
								}
								else {
									tv_edt.setText((num - 1) + "");
									tv_edt.setVisibility(View.VISIBLE);
									iv_reduction.setVisibility(View.VISIBLE);
								}
							}
						}
						// With no counts stored there is nothing to subtract, so the list is only
						// refreshed.
						if (MainActivity.isWeek) {

							if (UrunApp.weekMenuMap.isEmpty()) {
								notifyDataSetChanged();
								return;
							}

						}
						else {

							if (UrunApp.menuMap.isEmpty()) {
								notifyDataSetChanged();
								return;
							}
						}
						String menuTypeNum = menuType + String.valueOf(position);
						try {

							int nn;

							if (MainActivity.isWeek) {
								if (!UrunApp.weekMenuMap.containsKey(menuTypeNum)) {
									return;
								}
								nn = UrunApp.weekMenuMap.get(menuTypeNum).get(list.get(position).toString());

							}
							else {
								if (!UrunApp.menuMap.containsKey(list.get(position).toString())) {
									return;
								}
								nn = UrunApp.menuMap.get(list.get(position).toString());
							}

							float price = Float.valueOf((String) vholder.getTvPrice().getText());
							// The stored total is unboxed here, so a "totalprice" entry must
							// already exist.
							float oldPrice = UrunApp.totalPriceMap.get("totalprice");
							float newPrice = oldPrice - price;

							nn--;
							if (nn > 0) {
								vholder.getBtn2().setVisibility(View.VISIBLE);
								vholder.getEdt().setVisibility(View.VISIBLE);
								vholder.getEdt().setText(String.valueOf(nn));
								try {
									if (MainActivity.isWeek) {
										UrunApp.weekMenuMap.get(menuTypeNum).put(list.get(position).toString(), nn);
									}
									else {
										UrunApp.menuMap.put(list.get(position).toString(), nn);
									}
								}
								catch (JSONException e) {
									e.printStackTrace();
								}
								newPrice = Util.dealFloat(newPrice);
								UrunApp.totalPriceMap.put("totalprice", newPrice);
								MainActivity.tvShoppingPrice.setText(String.valueOf(newPrice < 0 ? 0 : newPrice)); // 设置总价格
							}
							else {
								vholder.getBtn2().setVisibility(View.INVISIBLE);
								vholder.getEdt().setVisibility(View.INVISIBLE);
								vholder.getBtn1().setBackgroundResource(R.drawable.addbt);
								if (MainActivity.isWeek)
									UrunApp.weekMenuMap.remove(menuTypeNum);
								else
									UrunApp.menuMap.remove(list.get(position).toString());
								// Once the total reaches zero or less the cart view is reset: a
								// grey pay button, a hidden llShoppingD, the badge text set to "1"
								// and hidden, and a stored total of 0.
								if (newPrice <= 0) {
									MainActivity.btnShoppingPay.setBackgroundColor(Color.rgb(221, 221, 221));
									MainActivity.llShoppingD.setVisibility(View.GONE);

									MainActivity.badge.setText("1");
									MainActivity.badge.setVisibility(View.INVISIBLE);

									UrunApp.totalPriceMap.put("totalprice", 0.0f);
								}
								else {
									UrunApp.totalPriceMap.put("totalprice", newPrice);
								}
								newPrice = Util.dealFloat(newPrice);

								MainActivity.tvShoppingPrice.setText(String.valueOf(newPrice < 0 ? 0 : newPrice)); // 设置总价格
							}
							MainActivity.badge.increment(-1);
						}
						catch (JSONException e) {

							e.printStackTrace();
						}

					}
				});
				// Dialog add: an empty dialog number becomes "1" and "2" becomes "3", and then the
				// shared count and total are changed as by the row's add button.
				iv_add.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						String numTwo = tv_edt.getText().toString().trim();
						if (numTwo != null && !numTwo.equals("")) {
							int numAdd = Integer.valueOf(numTwo);
							if (numAdd >= 0) {
								tv_edt.setText((numAdd + 1) + "");
								tv_edt.setVisibility(View.VISIBLE);
								iv_reduction.setVisibility(View.VISIBLE);
							}

						}
						else {
							tv_edt.setText(1 + "");
							tv_edt.setVisibility(View.VISIBLE);
							iv_reduction.setVisibility(View.VISIBLE);
						}

						if (MainActivity.isWeek) {

							if (UrunApp.weekMenuMap.isEmpty()) {

								MainActivity.badge.setVisibility(View.VISIBLE);

								UrunApp.totalPriceMap.put("totalprice", 0.0f);
							}

						}
						else {

							if (UrunApp.menuMap.isEmpty()) {

								MainActivity.badge.setVisibility(View.VISIBLE);
								UrunApp.totalPriceMap.put("totalprice", 0.0f);
							}
						}

						String menuTypeNum = menuType + String.valueOf(position);
						try {

							int n;

							if (MainActivity.isWeek) {
								if (!UrunApp.weekMenuMap.containsKey(menuTypeNum)) {
									HashMap<String, Integer> countMap = new HashMap<String, Integer>();
									countMap.put(list.get(position).toString(), 0);
									UrunApp.weekMenuMap.put(menuTypeNum, countMap);
								}
								n = UrunApp.weekMenuMap.get(menuTypeNum).get(list.get(position).toString());
							}
							else {
								if (!UrunApp.menuMap.containsKey(list.get(position).toString())) {
									UrunApp.menuMap.put(list.get(position).toString(), 0);
								}
								n = UrunApp.menuMap.get(list.get(position).toString());
							}
							float price = Float.valueOf((String) vholder.getTvPrice().getText());

							float oldPrice = UrunApp.totalPriceMap.get("totalprice");
							float newPrice = price + oldPrice;
							n++;

							if (n > 0) {
								vholder.getBtn2().setVisibility(View.VISIBLE);
								vholder.getEdt().setVisibility(View.VISIBLE);
								vholder.getEdt().setText(String.valueOf(n));
								vholder.getBtn1().setBackgroundResource(R.drawable.addbt);
								UrunApp.totalPriceMap.put("totalprice", 0.0f);
							}
							else {
								n--;
								vholder.getBtn2().setVisibility(View.INVISIBLE);
								vholder.getEdt().setVisibility(View.INVISIBLE);
								newPrice = newPrice - price;
							}

							if (MainActivity.isWeek) {
								UrunApp.weekMenuMap.get(menuTypeNum).put(list.get(position).toString(), n);
							}
							else {
								UrunApp.menuMap.put(list.get(position).toString(), n);
							}

							newPrice = Util.dealFloat(newPrice);
							UrunApp.totalPriceMap.put("totalprice", newPrice);
							MainActivity.tvShoppingPrice.setText(String.valueOf(newPrice < 0 ? 0 : newPrice)); // 设置总价格
							if (newPrice > 0) {
								MainActivity.btnShoppingPay.setBackgroundResource(R.drawable.zf_btn_border_ok);
							}

						}
						catch (JSONException e) {

							e.printStackTrace();
						}
						MainActivity.badge.increment(1);
						if (!MainActivity.badge.isShown())
							MainActivity.badge.show();
					}
				});

				// The progress dialog is created on every tap but shown only when a new dialog
				// load starts below.
				progressDialog = new ProgressDialog(context);
				progressDialog.setMessage("正在加载图片，请稍等......");
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				JSONObject js;
				try {
					js = list.getJSONObject(position);
					final String foodId = js.get("Id").toString();// 获取商品的id
					final String foodName = js.getString("FoodName").toString();
					final String foodPrice = js.get(MainActivity.priceKey).toString();
					final String description = js.get("Description").toString(); 
					// The text "null" is how a JSON null Description reads after toString, so both
					// it and an empty string leave the description view unchanged.
					if(!description.equals("null") && !description.equals(""))
					{
						tv_describe.setText(description); 
					}

					String imgUrl = BaseHttp.USERURL[0] + ApiConfig.detailsdata + "?companyId=" + MainActivity.companyId
							+ "&Id=" + foodId; // 详情的图片接口
					// The flag is cleared before the task starts, so further taps build views but
					// show nothing until onPostExecute sets it back.
					if (dialogFlag) {
						dialogFlag = false;
						progressDialog.show();
						dialog = new MyDialog(context, imgEntryView, R.style.dialog); // 创建Dialog并设置样式主题

						String img = js.getString("PictureUrl");
						imgUrl = img;

						if (imgUrl != null) {
							new MyAsyncTask(imgUrl, foodId, foodName, foodPrice, imgEntryView).execute();

						}

					}

				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
		// 添加菜品事件
		holder.getBtn1().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// When no dish is counted yet, the badge is shown and the total restarts from 0,
				// so this add begins a new total.
				if (MainActivity.isWeek) {

					if (UrunApp.weekMenuMap.isEmpty()) {

						MainActivity.badge.setVisibility(View.VISIBLE);

						UrunApp.totalPriceMap.put("totalprice", 0.0f);
					}

				}
				else {

					if (UrunApp.menuMap.isEmpty()) {

						MainActivity.badge.setVisibility(View.VISIBLE);
						UrunApp.totalPriceMap.put("totalprice", 0.0f);
					}
				}
				String menuTypeNum = menuType + String.valueOf(position);
				try {
					int n;

					// A missing entry is created with a count of 0 before reading, so the lookup
					// below always finds a value.
					if (MainActivity.isWeek) {
						if (!UrunApp.weekMenuMap.containsKey(menuTypeNum)) {
							HashMap<String, Integer> countMap = new HashMap<String, Integer>();
							countMap.put(list.get(position).toString(), 0);
							UrunApp.weekMenuMap.put(menuTypeNum, countMap);
						}
						n = UrunApp.weekMenuMap.get(menuTypeNum).get(list.get(position).toString());
					}
					else {
						if (!UrunApp.menuMap.containsKey(list.get(position).toString())) {
							UrunApp.menuMap.put(list.get(position).toString(), 0);
						}
						n = UrunApp.menuMap.get(list.get(position).toString());
					}
					float price = Float.valueOf((String) vholder.getTvPrice().getText());

					float oldPrice = UrunApp.totalPriceMap.get("totalprice");
					// For example, a stored total of 17 and a price of 8.5 give a new total of
					// 25.5.
					float newPrice = price + oldPrice;
					n++;

					// For any stored count of zero or more, n is at least 1 here. The 0 written in
					// this branch is replaced a few lines below by the new total. The else branch,
					// which undoes the increment and the price, runs only when a negative count
					// was stored.
					if (n > 0) {
						vholder.getBtn2().setVisibility(View.VISIBLE);
						vholder.getEdt().setVisibility(View.VISIBLE);
						vholder.getEdt().setText(String.valueOf(n));
						vholder.getBtn1().setBackgroundResource(R.drawable.addbt);
						UrunApp.totalPriceMap.put("totalprice", 0.0f);
					}
					else {
						n--;
						vholder.getBtn2().setVisibility(View.INVISIBLE);
						vholder.getEdt().setVisibility(View.INVISIBLE);
						newPrice = newPrice - price;
					}

					if (MainActivity.isWeek) {
						UrunApp.weekMenuMap.get(menuTypeNum).put(list.get(position).toString(), n);
					}
					else {
						UrunApp.menuMap.put(list.get(position).toString(), n);
					}

					newPrice = Util.dealFloat(newPrice);
					UrunApp.totalPriceMap.put("totalprice", newPrice);
					MainActivity.tvShoppingPrice.setText(String.valueOf(newPrice < 0 ? 0 : newPrice)); // 设置总价格
					if (newPrice > 0) {
						MainActivity.btnShoppingPay.setBackgroundResource(R.drawable.zf_btn_border_ok);
					}

				}
				catch (JSONException e) {

					e.printStackTrace();
				}
				// The badge is incremented after the try block, so it counts the tap even when
				// reading the JSON fails.
				MainActivity.badge.increment(1);
				if (!MainActivity.badge.isShown())
					MainActivity.badge.show();

				// The tapped button's window coordinates are the start point of the flying image.
				int[] start_location = new int[2];
				v.getLocationInWindow(start_location);

				buyImg = new ImageView(context);
				buyImg.setImageResource(R.drawable.sign);
				setAnim(buyImg, start_location);

			}
		});
		// 减菜品事件
		holder.getBtn2().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Row reduce: with no counts stored there is nothing to subtract, so the list is
				// only refreshed.
				if (MainActivity.isWeek) {

					if (UrunApp.weekMenuMap.isEmpty()) {
						notifyDataSetChanged();
						return;
					}

				}
				else {

					if (UrunApp.menuMap.isEmpty()) {
						notifyDataSetChanged();
						return;
					}
				}

				String menuTypeNum = menuType + String.valueOf(position);
				try {

					int nn;

					if (MainActivity.isWeek) {
						if (!UrunApp.weekMenuMap.containsKey(menuTypeNum)) {
							return;
						}
						nn = UrunApp.weekMenuMap.get(menuTypeNum).get(list.get(position).toString());

					}
					else {
						if (!UrunApp.menuMap.containsKey(list.get(position).toString())) {
							return;
						}
						nn = UrunApp.menuMap.get(list.get(position).toString());
					}

					float price = Float.valueOf((String) vholder.getTvPrice().getText());
					float oldPrice = UrunApp.totalPriceMap.get("totalprice");
					// For example, a total of 25.5, a price of 8.5 and a count of 1 give a new
					// total of 17 and a count of 0, so the entry is removed and 17 is stored.
					float newPrice = oldPrice - price;

					nn--;
					if (nn > 0) {
						vholder.getBtn2().setVisibility(View.VISIBLE);
						vholder.getEdt().setVisibility(View.VISIBLE);
						vholder.getEdt().setText(String.valueOf(nn));
						try {
							if (MainActivity.isWeek) {
								UrunApp.weekMenuMap.get(menuTypeNum).put(list.get(position).toString(), nn);
							}
							else {
								UrunApp.menuMap.put(list.get(position).toString(), nn);
							}
						}
						catch (JSONException e) {
							e.printStackTrace();
						}
						newPrice = Util.dealFloat(newPrice);
						UrunApp.totalPriceMap.put("totalprice", newPrice);
						MainActivity.tvShoppingPrice.setText(String.valueOf(newPrice < 0 ? 0 : newPrice)); // 设置总价格
					}
					else {
						vholder.getBtn2().setVisibility(View.INVISIBLE);
						vholder.getEdt().setVisibility(View.INVISIBLE);
						vholder.getBtn1().setBackgroundResource(R.drawable.addbt);
						// In week mode, removal drops the whole inner map for this menuType and
						// position key.
						if (MainActivity.isWeek)
							UrunApp.weekMenuMap.remove(menuTypeNum);
						else
							UrunApp.menuMap.remove(list.get(position).toString());
						if (newPrice <= 0) {

							MainActivity.btnShoppingPay.setBackgroundColor(Color.rgb(221, 221, 221));
							MainActivity.llShoppingD.setVisibility(View.GONE);

							MainActivity.badge.setText("1");
							MainActivity.badge.setVisibility(View.INVISIBLE);

							UrunApp.totalPriceMap.put("totalprice", 0.0f);
						}
						else {
							UrunApp.totalPriceMap.put("totalprice", newPrice);
						}
						newPrice = Util.dealFloat(newPrice);

						MainActivity.tvShoppingPrice.setText(String.valueOf(newPrice < 0 ? 0 : newPrice)); // 设置总价格
					}
					// The badge drops by one on every path that reaches here, including a count
					// that fell to zero.
					MainActivity.badge.increment(-1);
				}
				catch (JSONException e) {

					e.printStackTrace();
				}
			}
		});
		// While the pay button is visible, every bind requests another refresh of the whole list.
		if (MainActivity.btnShoppingPay.getVisibility() == View.VISIBLE) {

			notifyDataSetChanged();// 把数量更改
		}
		return convertView;

	}

	/**
	 * Looks up each child view lazily on its first request and caches it, so each lookup happens
	 * at most once per row view.
	 */
	class ViewHolder {

		private ImageView img;

		private TextView original_price;

		private ImageView xin;//新品标识

		private ImageView jian;// 减标识

		private ImageView chili;// 辣椒标识

		private ImageView btn1, btn2;

		private TextView itemText;

		private TextView tvPrice;

		private TextView edt;

		View view;

		public ViewHolder(View view) {
			this.view = view;
		}

		public ImageView getImg() {
			if (img == null)
				img = (ImageView) view.findViewById(R.id.curtail_img);
			return img;
		}

		public TextView getOriginal_price() {
			if (original_price == null)
				original_price = (TextView) view.findViewById(R.id.original_price);
			return original_price;
		}

		public ImageView getXin() {
			if (xin == null)
				xin = (ImageView) view.findViewById(R.id.xin);
			return xin;
		}

		public ImageView getJian() {
			if (jian == null)
				jian = (ImageView) view.findViewById(R.id.jian);
			return jian;
		}

		public ImageView getChili() {
			if (chili == null)
				chili = (ImageView) view.findViewById(R.id.first_iv_chili);
			return chili;
		}

		public TextView getItemText() {
			if (itemText == null)
				itemText = (TextView) view.findViewById(R.id.item_text);
			return itemText;
		}

		public TextView getTvPrice() {
			if (tvPrice == null)
				tvPrice = (TextView) view.findViewById(R.id.price);
			return tvPrice;
		}

		public ImageView getBtn1() {
			if (btn1 == null)
				btn1 = (ImageView) view.findViewById(R.id.addbt);
			return btn1;
		}

		public ImageView getBtn2() {
			if (btn2 == null)
				btn2 = (ImageView) view.findViewById(R.id.reductionbt);
			return btn2;
		}

		public TextView getEdt() {
			if (edt == null)
				edt = (TextView) view.findViewById(R.id.edt);
			return edt;
		}

	}

	/**
	 * 加载异步
	 */
	public class MyAsyncTask extends AsyncTask<Void, Void, byte[]> {

		/**
		 * The image address, dish Id, name and price are kept for onPostExecute, which fills and
		 * shows the detail dialog built in the image-tap handler.
		 */
		String imgUrl;
		String id;
		String foodName;
		String foodPrice;
		View imgEntryView;

		public MyAsyncTask(String imgUrl, String id, String foodName, String foodPrice, View imgEntryView) {
			this.imgUrl = imgUrl;
			this.id = id;
			this.foodName = foodName;
			this.foodPrice = foodPrice;
			this.imgEntryView = imgEntryView;
		}

		@Override
		protected byte[] doInBackground(Void... params) {
			byte[] pic = {};
			try {
				// The cache file is the save path plus the image address's hashCode. A missing
				// file leaves the empty array, so the result is never null.
				File file = new File(FileManager.getSaveFilePath() + imgUrl.hashCode());
				if (file.exists()) {
					FileInputStream fis = new FileInputStream(file);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					int len = 0;
					// The file is copied in chunks of up to 1024 bytes into a growing byte buffer.
					while ((len = fis.read(buffer)) != -1) {
						baos.write(buffer, 0, len); // 直接将读取的字节写到数组输出流中
					}
					pic = baos.toByteArray();
					fis.close();
					baos.close();
				}
			}
			catch (Exception e) {}
			return pic;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(byte[] result) {
			super.onPostExecute(result);
			// Non-empty bytes show the dialog even if decoding yields no bitmap; empty bytes close
			// the progress spinner and the dialog, re-enable taps and show a "not found" toast.
			if (result != null && result.length > 0) {
				bitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
				if (bitmap != null) img.setImageBitmap(bitmap);
				// The layout must be set before show for the dialog to display it.
				dialog.setView(imgEntryView); // 自定义布局应该在这里添加，要在dialog.show()的前面
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(true);// 外部点击消失
				top_food_name.setText(foodName);
				food_name.setText(foodName);
				food_price.setText(foodPrice);
				progressDialog.dismiss();// 隐藏进度条
				dialog.show();
				// Re-enables image taps so the next one can open a dialog.
				dialogFlag = true;
			}
			else {
				progressDialog.dismiss();
				dialog.dismiss();
				dialog.cancel();
				dialogFlag = true;
				Toast.makeText(context, "没找到图片！", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Each call adds a new transparent full-window LinearLayout on top of the activity's decor
	 * view, with the id Integer.MAX_VALUE.
	 */
	private ViewGroup createAnimLayout() {
		ViewGroup rootView = (ViewGroup) ((Activity) context).getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(context);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	/**
	 * The margins are the start coordinates, which place the view at the tapped button's window
	 * position, because the layer fills the decor view from the window origin.
	 */
	private View addViewToAnimLayout(final ViewGroup vg, final View view, int[] location) {
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;

	}

	/**
	 * Reads the remaining and limit counts, each 0 when absent. For example, with a limit of 5 and
	 * 3 remaining, num 2 shows the remaining count and returns true, while num 5 shows the
	 * sold-out toast and returns false. With no limit and num 0, num equals the limit, so the
	 * result is false.
	 */
	@Deprecated
	private boolean isOnNumberZoom(JSONObject js, int num) throws JSONException {

		int redundanceCount = 0;// 次菜剩余量
		if (js.has("redundanceCount"))
			redundanceCount = js.getInt("redundanceCount");

		int limitCount = 0;// 次菜限制量
		if (js.has("LimitCount"))
			limitCount = js.getInt("LimitCount");

		if (limitCount > 0 && redundanceCount == 0 && num == 0) {
			if (redundanceCount < limitCount)// 还没点下单前,也就是数量为0时
				MyToast.showToast(context, "明天最多只能送" + redundanceCount + "份", Toast.LENGTH_LONG);
		}
		if (num == limitCount) {
			MyToast.showToast(context, "客官,这个卖完啦,选其他的饭吧,么么哒!", Toast.LENGTH_SHORT);
			return false;
		}
		else if (limitCount > 0 && (num == (redundanceCount - 1))) {// 限定值大于零则提示剩余数量
			MyToast.showToast(context, "此菜明天还能订" + redundanceCount + "份", Toast.LENGTH_SHORT);
			return true;
		}
		return true;
	}

	/**
	 * @param v
	 * @param start_location
	 * @Description: 动画效果
	 */
	private void setAnim(final View v, int[] start_location) {
		// A new overlay layer is created for every animation, and the image is added to it before
		// being positioned.
		anim_mask_layout = null;
		anim_mask_layout = createAnimLayout();
		anim_mask_layout.addView(v);//把动画小球添加到动画层
		final View view = addViewToAnimLayout(anim_mask_layout, v, start_location);
		int[] end_location = new int[2];//存储动画结束位置的X、Y坐标
		MainActivity.ivShopping.getLocationInWindow(end_location);// 购物车图标的位置
		// 计算位移
		int endX = 0 - start_location[0] + 40;// 动画位移的X坐标
		int endY = end_location[1] - start_location[1];// 动画位移的y坐标 
		TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0, 0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);//动画重复执行的次数
		translateAnimationX.setFillAfter(true);
		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, endY);
		// A linear horizontal move combined with an accelerating vertical move makes the image
		// fall along a curve.
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);//动画重复执行的次数
		translateAnimationX.setFillAfter(true);
		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(false);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		// Setting the duration on the set applies 800 ms to both moves.
		set.setDuration(800);// 动画的执行时间
		view.startAnimation(set);
		// 动画监听事件
		set.setAnimationListener(new AnimationListener() {
			// 动画的开始
			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			// 动画的结束
			@Override
			public void onAnimationEnd(Animation animation) {
				// The image is hidden at the end because the set does not keep its final position.
				v.setVisibility(View.GONE);
			}
		});

	}

	@Override
	public int getCount() {
		return list.length();
	}

	/**
	 * Returns null when the position cannot be read as a JSON object, for example when it is out
	 * of range.
	 */
	@Override
	public Object getItem(int position) {

		JSONObject jsonObject = null;
		try {
			jsonObject = list.getJSONObject(position);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	public long getItemId(int position) {

		// The row position serves as the id.
		return position;
	}
}
