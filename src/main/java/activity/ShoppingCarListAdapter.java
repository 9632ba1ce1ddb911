/*
 * Binds each JSON cart entry to a list row that shows its name, line total (quantity × unit price)
 * and quantity, with add and minus buttons. The buttons change shared static state: either
 * UrunApp.weekMenuMap or UrunApp.menuMap (chosen by MainActivity.isWeek) and the running
 * "totalprice" in UrunApp.totalPriceMap. They also update MainActivity's total label and badge.
 * The quantity a click starts from is parsed from the row's own quantity text, not from the maps.
 * Each completed click then calls noticeChange to refresh the adapter behind MenuDetailFragment's
 * list.
 */
package activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrolix.urundc.R;

import core.MyToast;
import core.UrunApp;
import core.Util;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ShoppingCarListAdapter extends BaseAdapter{
	private Context context;
	/**
	 * Backing entries. Display reads "foodname", "price" and "num". The buttons read "name" and
	 * "price", plus "type" in week mode, and the optional caps "redundanceCount" and "limitCount".
	 */
	private JSONArray menuJson;
	/**
	 * Overwritten on every getView call, so it holds only the last row bound. The click handlers
	 * fetch their entry by position instead.
	 */
	private JSONObject menuObj;
	public ShoppingCarListAdapter(JSONArray menuList, Context context) {
		this.menuJson = menuList;
		this.context = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 避免重复inflate,稍微优化一下
		ViewHolder holder=null;
				// A new row inflates the layout and caches its holder in the tag. A recycled row
				// may still show another item's state, so its minus button and quantity are hidden
				// and the add image is reset before rebinding.
				if (convertView == null) {
					convertView = View.inflate(context,R.layout.list_details_item , null);
					holder=new ViewHolder(convertView);
					convertView.setTag(holder);
				}else {
					holder=(ViewHolder) convertView.getTag();
					holder.getBtn2().setVisibility(View.INVISIBLE);//设置减按钮状态
					holder.getEdt().setVisibility(View.INVISIBLE);
					holder.getBtn1().setBackgroundResource(R.drawable.addbt);
				}

		menuObj = (JSONObject) getItem(position);
		Util.showSystemLog(menuObj.toString());
		try {
			// Both modes format the row the same way. For example, price "12.5" and num "2" give
			// 25.0 after Util.dealFloat, and any negative result is shown as 0.
			if (MainActivity.isWeek) {
				holder.getItemText().setText(menuObj.getString("foodname"));
				float prices = Float.valueOf(menuObj.getString("price"));
				int num = Integer.valueOf(menuObj.getString("num"));
				holder.getEdt().setText(num + "");
				float p = Util.dealFloat(num * prices);
				holder.getTvPrice().setText(String.valueOf(p < 0 ?  0 : p));
			}else {
				holder.getItemText().setText(menuObj.getString("foodname"));
				float prices = Float.valueOf(menuObj.getString("price"));
				int num = Integer.valueOf(menuObj.getString("num"));
				holder.getEdt().setText(num + "");
				float p = Util.dealFloat(num * prices);
				holder.getTvPrice().setText(String.valueOf(p < 0 ?  0 : p));
			}
			// When parsing succeeds, the minus button and quantity become visible and the quantity
			// text is replaced by the raw "num" string. After a JSONException they keep the hidden
			// state set during recycling.
			holder.getBtn2().setVisibility(View.VISIBLE);//设置减按钮状态
			holder.getEdt().setVisibility(View.VISIBLE);
			holder.getEdt().setText(menuObj.getString("num"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		//改变数量操作，就得改变所有原来数量
		final ViewHolder vholder=holder;
		// The add handler raises this row's quantity by one unit, unless the limit check stops it
		// first.
		holder.getBtn1().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//如果map集合中的有数值，就在集合中取数值
				//如果map集合中没数量值，就新建集合
				if (MainActivity.isWeek) {
					// An empty map means the cart starts fresh, so the running total is reset to 0
					// before one unit price is added to it.
					if (UrunApp.weekMenuMap.isEmpty()) {
						UrunApp.totalPriceMap.put("totalprice", (float) 0);
					}
				}else {
					if (UrunApp.menuMap.isEmpty()) {
						UrunApp.totalPriceMap.put("totalprice", (float) 0);
					}
				}

				try {
					if (MainActivity.isWeek) {
						// This ensures the entry exists with a count of 0. Week mode keys by
						// "type" to an inner map of name → count; the other mode keys by "name" →
						// count.
						if (!UrunApp.weekMenuMap.containsKey(menuJson.getJSONObject(position).getString("type"))) {
							HashMap<String, Integer> hm = new HashMap<String, Integer>();
							hm.put(menuJson.getJSONObject(position).getString("name"), 0);
							UrunApp.weekMenuMap.put(menuJson.getJSONObject(position).getString("type"),hm);
						}
					}else {
						if (!UrunApp.menuMap.containsKey(menuJson.getJSONObject(position).getString("name"))) {
							UrunApp.menuMap.put(menuJson.getJSONObject(position).getString("name"), 0);
						}
					}
					// n is the quantity currently shown in the row, and newPrice is the old total
					// plus one unit price.
					int n = Integer.valueOf((String) vholder.getEdt().getText());
					float price = Float.valueOf(menuJson.getJSONObject(position).getString("price"));
					float oldPrice = UrunApp.totalPriceMap.get("totalprice");
					float newPrice = price + oldPrice;

					JSONObject js = (JSONObject) getItem(position);
					int redundanceCount;
					// Both caps are optional and default to 0 when absent.
					if (js.has("redundanceCount")) {
						redundanceCount = js.getInt("redundanceCount");
					} else {
						redundanceCount = 0;
					}
					//多份
					int limitCount;
					if (js.has("limitCount")) {
						limitCount = js.getInt("limitCount");
					} else {
						limitCount = 0;
					}

					if(redundanceCount == 0 && n == 0){
						MyToast.showToast(context, "明天最多只能送" + redundanceCount + "份", Toast.LENGTH_LONG);
					}
					// Reaching limitCount shows a toast and returns before any map, total, badge
					// or refresh change. With limitCount absent (0), a row showing 0 stops here.
					if(n == limitCount){
						MyToast.showToast(context, "最多只能订" + limitCount + "份", Toast.LENGTH_SHORT);
						return;
					}
					// This warns one step before redundanceCount unless the limit is also one step
					// away. For example, redundanceCount 5, limitCount 10 and n 4 show the toast,
					// and the add still proceeds.
					if (n == redundanceCount - 1 && n != limitCount - 1) {
						MyToast.showToast(context, "此菜明天还能订" + redundanceCount + "份", Toast.LENGTH_SHORT);
					}

					// After the increment the row shows the new count and line total. For example,
					// n 2→3 at price 12.5 shows 37.5.
					n++;
					if (n > 0) {
						vholder.getBtn2().setVisibility(View.VISIBLE);
						vholder.getEdt().setVisibility(View.VISIBLE);
						vholder.getEdt().setText(n+"");
						float pri = Float.valueOf(menuJson.getJSONObject(position).getString("price"));
						float pris = Util.dealFloat(n * pri);
						vholder.getTvPrice().setText(String.valueOf(pris < 0 ? 0 : pris));
					} else {
						n--;
						newPrice = newPrice - price;
						vholder.getBtn2().setVisibility(View.INVISIBLE);
						vholder.getEdt().setVisibility(View.INVISIBLE);
					}

					// The new count is stored under the same keys that were created above.
					if (MainActivity.isWeek) {
						UrunApp.weekMenuMap.get(menuJson.getJSONObject(position).getString("type")).put(
								menuJson.getJSONObject(position).getString("name").toString(), n);
					}else {
						UrunApp.menuMap.put(menuJson.getJSONObject(position).getString("name"), n);
					}

					// The total is stored as computed, while the label shows it clamped at 0.
					newPrice = Util.dealFloat(newPrice);
					UrunApp.totalPriceMap.put("totalprice", newPrice);
					MainActivity.tvShoppingPrice.setText(String.valueOf(newPrice < 0 ? 0 : newPrice));

					// The badge counts units: each add raises it by one and shows it.
					MainActivity.badge.increment(1);
					MainActivity.badge.show();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// The quantity text is re-parsed after the update and passed to noticeChange. A
				// non-numeric value is caught and skips the refresh.
				final int Position = position;// 适配器显示的是哪一行
				final int current;// 当前数量
				final String change = "+";// 加还是减
				try {
					 current = Integer.parseInt(vholder.getEdt().getText()
							.toString());
					noticeChange(Position, change, R.id.edt, current);
				} catch (NumberFormatException e1) {
					e1.printStackTrace();
				}
			}
		});
		// 减法运算
		holder.getBtn2().setOnClickListener(new View.OnClickListener() {
			// The minus handler removes one unit. It does nothing, and does not refresh, when the
			// active map is empty or the shown quantity is already 0.
			@Override
			public void onClick(View v) {
				try {
					//如果集合为空，就没减数，使用按钮也无效
					int nn = Integer.valueOf((String) vholder.getEdt().getText());
					if (MainActivity.isWeek) {
						if (!UrunApp.weekMenuMap.isEmpty() && nn > 0) {
							float pri = Float.valueOf(menuJson.getJSONObject(position).getString("price"));
							float oldPrice = UrunApp.totalPriceMap.get("totalprice");
							// The unit price is subtracted from the shared total. For example,
							// 30.0 − 12.5 = 17.5.
							float newPrice = Util.dealFloat(oldPrice - pri);
							nn--;
							if (nn > 0) {
								vholder.getBtn2().setVisibility(View.VISIBLE);
								vholder.getEdt().setVisibility(View.VISIBLE);
								UrunApp.weekMenuMap.get(menuJson.getJSONObject(position).getString("type")).put(
										menuJson.getJSONObject(position).getString("name"), nn);
								UrunApp.totalPriceMap.put("totalprice", newPrice);
							} else {
								vholder.getBtn2().setVisibility(View.INVISIBLE);
								vholder.getEdt().setVisibility(View.INVISIBLE);
								// At zero, week mode removes the whole "type" entry together with
								// its inner name map.
								UrunApp.weekMenuMap.remove(menuJson.getJSONObject(position).getString("type"));
								// A total at or below zero counts as an empty cart: the pay button
								// is greyed, llShoppingD is hidden, the badge text is reset to "1"
								// and hidden, and the total is stored as 0.
								if (newPrice <= 0) {
									MainActivity.btnShoppingPay.setBackgroundColor(Color.rgb(221, 221, 221));
									MainActivity.llShoppingD.setVisibility(View.GONE);
									MainActivity.badge.setText("1");
									MainActivity.badge.setVisibility(View.INVISIBLE);
									UrunApp.totalPriceMap.put("totalprice",(float) 0);
								} else {
									UrunApp.totalPriceMap.put("totalprice", newPrice);
								}
							}
							// The line total is recomputed from the reduced count. For example, 2
							// × 12.5 = 25.0.
							float pris = Util.dealFloat(nn * pri);
							vholder.getTvPrice().setText(String.valueOf(pris < 0 ? 0 : pris));
							if (newPrice < 0) {
								MainActivity.tvShoppingPrice.setText(String.valueOf(0));
							} else {
								MainActivity.tvShoppingPrice.setText(String.valueOf(newPrice < 0 ? 0 : newPrice));
							}
							vholder.getEdt().setText(String.valueOf(nn));
							// This mirrors the add handler's badge step, lowering the badge by one
							// per unit removed.
							MainActivity.badge.increment(-1);
						} else {
							return;
						}
					} else {

						// This applies the same rules as week mode to the flat name → count map.
						if (!UrunApp.menuMap.isEmpty() && nn > 0) {
							float pri = Float.valueOf(menuJson.getJSONObject(position).getString("price"));
							float oldPrice = UrunApp.totalPriceMap.get("totalprice");
							float newPrice = Util.dealFloat(oldPrice - pri);
							nn--;
							if (nn > 0) {
								vholder.getBtn2().setVisibility(View.VISIBLE);
								vholder.getEdt().setVisibility(View.VISIBLE);
								UrunApp.menuMap.put(menuJson.getJSONObject(position).getString("name"), nn);
								UrunApp.totalPriceMap.put("totalprice", newPrice);
							} else {
								vholder.getBtn2().setVisibility(View.INVISIBLE);
								vholder.getEdt().setVisibility(View.INVISIBLE);
								UrunApp.menuMap.remove(menuJson.getJSONObject(position).getString("name"));
								if (newPrice <= 0) {
									MainActivity.btnShoppingPay.setBackgroundColor(Color.rgb(221, 221, 221));
									MainActivity.llShoppingD.setVisibility(View.GONE);
									MainActivity.badge.setText("1");
									MainActivity.badge.setVisibility(View.INVISIBLE);
									UrunApp.totalPriceMap.put("totalprice",(float) 0);
								} else {
									UrunApp.totalPriceMap.put("totalprice", newPrice);
								}
							}
							float pris = Util.dealFloat(nn * pri);
							vholder.getTvPrice().setText(String.valueOf(pris < 0 ? 0 : pris));
							if (newPrice < 0) {
								MainActivity.tvShoppingPrice.setText(String.valueOf(0));
							} else {
								MainActivity.tvShoppingPrice.setText(String.valueOf(newPrice < 0 ? 0 : newPrice));
							}
							vholder.getEdt().setText(String.valueOf(nn));
							MainActivity.badge.increment(-1);
						} else {
							return;
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// As after an add, the new quantity is parsed and a parse failure skips the
				// refresh.
				int Position = position;// 适配器显示的是哪一行
				int current;// 当前数量
				String change = "-";// 加还是减
				try {
					current = Integer.parseInt(vholder.getEdt()
							.getText().toString());
					noticeChange(Position, change, R.id.edt, current);
				} catch (NumberFormatException ey) {
					ey.printStackTrace();
				}
			}
		});
	return convertView;
	}


	@Override
	public int getCount() {
		// There is one row per element of the backing array.
		return menuJson.length();
	}
	@Override
	public Object getItem(int position) {
		// Returns null when the element can't be read as a JSONObject; the JSONException is only
		// printed.
		JSONObject jsonObject = null;
		try {
			jsonObject = menuJson.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	/**
	 * The arguments are not used. This only notifies the adapter of MenuDetailFragment's list so
	 * its rows rebind.
	 */
	private void noticeChange(int pos, String type, int viewId, int curren){
		MenuDetailListAdapter medla = (MenuDetailListAdapter) MenuDetailFragment.getlv().getAdapter();
		medla.notifyDataSetChanged();
	}

		/**
		 * Returns the live child when pos is on screen, or else a freshly built row that is not
		 * attached. For example, with first visible 10 and 5 children, rows 10..14 are visible,
		 * and pos 12 maps to child index 2.
		 */
		public View getViewByPosition(int pos, ListView listView) {
		    final int firstListItemPosition = listView.getFirstVisiblePosition();
		    final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

		    if (pos < firstListItemPosition || pos > lastListItemPosition ) {
		        return listView.getAdapter().getView(pos, null, listView);
		    } else {
		        final int childIndex = pos - firstListItemPosition;
		        return listView.getChildAt(childIndex);
		    }
		}


	/**
	 * Each getter looks its view up once on first use and returns the cached reference afterwards.
	 */
	class ViewHolder {

		View view;
		private TextView itemText;
		private TextView tvPrice;
		private ImageView btn1;
		private ImageView btn2;
		/**
		 * The quantity text that both click handlers parse as the current count.
		 */
		private TextView edt;

		public ViewHolder(View view) {
			this.view = view;
		}

		public TextView getItemText() {
			if(itemText == null){
				itemText = (TextView) view.findViewById(R.id.item_text);
			}
			return itemText;
		}

		public TextView getTvPrice() {
			if (tvPrice == null) {
				tvPrice = (TextView)view.findViewById(R.id.price);
			}
			return tvPrice;
		}
		public ImageView getBtn1() {
			if(btn1 == null){
				btn1 = (ImageView) view.findViewById(R.id.addbt);
			}
			return btn1;
		}
		public ImageView getBtn2() {
			if(btn2 == null){
				btn2 = (ImageView) view.findViewById(R.id.reductionbt);
			}
			return btn2;
		}

		public TextView getEdt() {
			if(edt == null){
				edt = (TextView) view.findViewById(R.id.edt);
			}
			return edt;
		}

	}

}
