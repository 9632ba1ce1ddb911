/*
 * Keeps one process-wide cart: goods keyed by product id, with running totals of quantity and
 * price updated on each add and take-out. Both changes end in noticeView, which tells the adapter
 * of every registered ListView to refresh. allGoodsToArray turns the contents into a JSON array,
 * and clearCart drops the shared instance so the next getInstance starts empty.
 */
package shoppingcart;

import android.annotation.SuppressLint;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import core.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *	购物车类
 */

@SuppressLint("UseSparseArrays")
public class ShoppingCart {
	 
	/**
	 * Key is goodsId; the stored value is the first Goods object added for that id, and later adds
	 * and take-outs change its quantity in place.
	 */
	public HashMap<Integer, Goods> goods=new HashMap<Integer, Goods>();
	public int totalNum;		//商品的总数目
	public float totalPrices;	//商品的总价格
	
	public List<ListView> list=new ArrayList<ListView>();	

	public static ShoppingCart cart;
	
	/**
	 * Lazily creates the shared cart; this check is not synchronized, unlike the add and take-out
	 * methods.
	 */
	public static ShoppingCart getInstance(){
		if(cart==null){
			cart=new ShoppingCart();
		}
		return cart;
	}
	
	public synchronized void AddToCart(Goods good) {
		
		if (goods == null)
			goods = new HashMap<Integer, Goods>();

		// 如果有商品,进行数量相加;没有商品放入购物车队列
		Goods temp = findGoods(good.goodsId);

		// Merging adds to the stored quantity, while the totals use the incoming object's price.
		// Example: adding id 7 with 2 at 3.5, then 1 more, gives a stored quantity of 3, totalNum
		// 3 and totalPrices 10.5.
		if (temp != null) {
			temp.goodsNum =temp.goodsNum+ good.goodsNum;
		} else {

			goods.put(good.goodsId, good);
		}
		totalNum=totalNum+good.goodsNum;
		totalPrices=totalPrices+good.goodsNum*good.goodsPrice;
		
		Util.showSystemLog("111:"+good.goodsPrice);
		noticeView();
	}
		
	public synchronized void takeOutGoods(Goods good) {
		if (goods != null) {
			Goods temp = findGoods(good.goodsId);
			if (temp != null) {
				// Taking exactly the stored quantity removes the entry and taking less lowers it.
				// Taking more changes nothing and only prints a message, as does an unknown id.
				if (temp.goodsNum - good.goodsNum == 0) {
					goods.remove(temp.goodsId);
					totalNum=totalNum-good.goodsNum;
					totalPrices=totalPrices-good.goodsNum*good.goodsPrice;
					noticeView();
				} else if (temp.goodsNum - good.goodsNum > 0) {
					temp.goodsNum = temp.goodsNum - good.goodsNum;
					totalNum=totalNum-good.goodsNum;
					totalPrices=totalPrices-good.goodsNum*good.goodsPrice;
					noticeView();
				} else {
					System.out.println("取出的比放入的多？？！！");
				}
			} else {
				System.out.println("what the shit !?");
			}
		}
	}
	
	public void noticeView(){
		for (int i=0;i<list.size();i++){
			AbsListView lv=list.get(i);
			
			if(lv==null){
				list.remove(lv);
			}else{
				Util.showSystemLog("lv=============="+lv.getClass()+","+lv.getAdapter().getClass()+","+lv.getAdapter().getClass().getSuperclass());
				// Only adapters extending BaseAdapter can be told to refresh; others are skipped
				// with a console message.
				if (lv.getAdapter() instanceof BaseAdapter) {
					((BaseAdapter)lv.getAdapter()).notifyDataSetChanged();
				}else {
					System.out.println("不支持的Adapter类型，请继承CartAdapter");
				}
			}
		}
	}
	
	public Goods findGoods(int id) {

		if (goods.containsKey(id)) {
			return  goods.get(id);
		}
		return null;
	}
	
	public List<ListView> getList() {
		return list;
	}

	public void setList(List<ListView> list) {
		this.list = list;
	}

	/**
	 * 支持输出购物车所有商品的json字符串
	 */
	public JSONArray allGoodsToArray() {
		Set<Map.Entry<Integer, Goods>> goodsSet = this.goods.entrySet();
        Iterator<Map.Entry<Integer, Goods>> iter = goodsSet.iterator();
        JSONArray js = new JSONArray();
        Map.Entry<Integer, Goods> entrys = null;
        while (iter.hasNext()) {
        	JSONObject menuObject = new JSONObject();
            entrys = iter.next();
            Goods goods=entrys.getValue();
            Util.showSystemLog("entrys:"+goods.goodsPrice);
            // When totalNum is zero or less, no entries are written and an empty array is
            // returned. Keys differ from Goods.toString, the price is written as a string, and the
            // purchase limit is left out.
            if(totalNum>0)
            {
            	try {
	                menuObject.put("Id", goods.id);
	                menuObject.put("FoodId", goods.goodsId);
	                menuObject.put("dish_name", goods.goodsName);
	                menuObject.put("dish_num", goods.goodsNum);
	        		menuObject.put("dish_price", goods.goodsPrice+"");
	                menuObject.put("TypeName", goods.goodsTypeName);
					menuObject.put("FoodTypeId", goods.goodsTypeId);
					menuObject.put("isDiscount", goods.goodsIsDiscount);
            	} catch (JSONException e) {
                    e.printStackTrace();
                }
            	js.put(menuObject);
            }
        }
		return js;
	}
	
   public void clearCart() { // 清空购物车  
		  // Only clears the static reference; callers still holding this object keep its goods and
		  // totals.
		  cart = null;  
	}
   
   //判断限购数量
   public boolean ifTotalNumLimit(int count,int limit){
	   Util.showSystemLog(count+"="+limit);
	   // True once count reaches the limit, e.g. count 5 with limit 5.
	   return count>=limit?true:false;
   }
}
