/*
 * Binds goods to popup rows with name, price, amount and plus/minus buttons; the rows come from
 * the CartAdapter base through getItem. Amounts and totals are read from the shared
 * ShoppingCart.cart, not from the row's own Goods, so each bind shows what the cart holds now.
 * Plus adds one unit unless ifTotalNumLimit reports the limit is reached, and minus takes one unit
 * out. Both then report the new total to the MainActivity_v2 given through setPop. tv_totalNum and
 * iv_submit are views owned by the caller and are updated from here.
 */
package adapter;

import activity.MainActivity_v2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrolix.urundc.R;

import core.MyToast;
import core.Util;

import java.util.HashMap;

import shoppingcart.CartAdapter;
import shoppingcart.Goods;
import shoppingcart.ShoppingCart;

public class FirstPopupWindowAdapter extends CartAdapter {
	private Context mContext;
	private TextView tv_totalNum;
	private MainActivity_v2 m_mai;
	private ImageView iv_submit;

	public FirstPopupWindowAdapter(Context context,
			HashMap<Integer, Goods> goods, TextView tv,
			ImageView iv_submit) {
		super(context, goods);
		this.mContext = context;
		this.tv_totalNum = tv;
		this.iv_submit = iv_submit;
	}

	/**
	 * Until this is called, taps still change the cart but the total text, popup and animation are
	 * not refreshed by the plus and minus handlers.
	 */
	public void setPop(MainActivity_v2 mai) {
		this.m_mai = mai;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.first_dialog_item, null);
			holder.food_Name = (TextView) convertView.findViewById(R.id.food_Name);
			holder.food_price = (TextView) convertView.findViewById(R.id.food_price);
			holder.tv_amount = (TextView) convertView.findViewById(R.id.tv_amount);
			holder.iv_reduc = (ImageView) convertView.findViewById(R.id.iv_reduc);
			holder.iv_add = (ImageView) convertView.findViewById(R.id.iv_add);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Goods goods = (Goods) getItem(position);
		// The row's amount is looked up in the cart by goodsId; goods not in the cart show 0.
		Goods gos = ShoppingCart.cart.findGoods(goods.goodsId);
		if (gos != null) {
			holder.tv_amount.setText(String.valueOf(gos.goodsNum));
		} else {
			holder.tv_amount.setText("0");
		}
		// The total label is rewritten on every bind from the cart's totalNum.
		tv_totalNum.setText("合计  " + ShoppingCart.cart.totalNum + "  份");
		holder.food_Name.setText(goods.goodsName);
		holder.food_price.setText(goods.goodsPrice + "");

		holder.iv_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final ShoppingCart cart = ShoppingCart.getInstance();
				// Passes the goods' current count in the cart (0 when absent) and its
				// goodsLimitCount to the cart's limit check.
				if (cart.ifTotalNumLimit(cart.findGoods(goods.goodsId) == null ? 0
						: cart.findGoods(goods.goodsId).goodsNum,
						goods.goodsLimitCount)) {
					MyToast.showToast(context, "菜品数量达到上限", Toast.LENGTH_LONG);
				} else {
					// A copy with quantity 1 is passed, so each tap adds exactly one unit,
					// whatever the row's own goodsNum is.
					cart.AddToCart(new Goods(goods.id, goods.goodsId,
							goods.goodsName, 1, goods.goodsPrice,
							goods.goodsTypeId, goods.goodsTypeName,
							goods.goodsIsDiscount, goods.goodsLimitCount));
					if (m_mai != null) {
						tv_totalNum.setText("合计  "
								+ ShoppingCart.cart.totalNum + "  份");
						m_mai.popupWindowShow(String
								.valueOf(ShoppingCart.cart.totalNum));
						Util.setAnimator(iv_submit);
					}
				}
			}
		});
		// A final copy of holder lets the anonymous listener below reach this row's amount view.
		final ViewHolder holder1 = holder;
		holder.iv_reduc.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				final ShoppingCart cart = ShoppingCart.getInstance();
				// Again a copy with quantity 1, so each tap removes one unit.
				cart.takeOutGoods(new Goods(goods.id, goods.goodsId,
						goods.goodsName, 1, goods.goodsPrice,
						goods.goodsTypeId, goods.goodsTypeName,
						goods.goodsIsDiscount, goods.goodsLimitCount));
				// Once the last unit is removed the cart no longer holds these goods, so the row
				// is set to 0 at once.
				if (cart.findGoods(goods.goodsId) == null) {
					holder1.tv_amount.setText("0");
				}
				if (m_mai != null) {
					m_mai.popupWindowShow(String
							.valueOf(ShoppingCart.cart.totalNum));
				}
			}
		});
		return convertView;
	}

	private class ViewHolder {
		TextView food_Name;
		TextView food_price;
		TextView tv_amount;
		ImageView iv_reduc;
		ImageView iv_add;
	}
}
