/*
 * Holds one cart line (product id, name, quantity, unit price, category, discount flag and
 * purchase limit), all public and set by one constructor; toString renders every field as a JSON
 * object and clone makes a field-by-field copy.
 */
package shoppingcart;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品类
 */
public class Goods implements Cloneable {
    public int id;					//序号
	public int goodsId;				//商品ID
	public String goodsName;		//商品名称
	public int goodsNum;			//商品数量
	public float goodsPrice;		//商品价格
	public int goodsTypeId;			//商品类别的ID号
	public String goodsTypeName;	//商品类型名称
	public int goodsIsDiscount;
	public int goodsLimitCount;		//商品的限购数量
	
	public Goods(int id,int goodsId, String goodsName, int goodsNum, float goodsPrice,int goodsTypeId,String goodsTypeName,int goodsIsDiscount,int goodslimitCount) {
		super();
		this.id=id;
		this.goodsId = goodsId;
		this.goodsName = goodsName;
		this.goodsNum = goodsNum;
		this.goodsPrice = goodsPrice;
		this.goodsTypeId = goodsTypeId;
		this.goodsTypeName=goodsTypeName;
		this.goodsIsDiscount=goodsIsDiscount;
		this.goodsLimitCount=goodslimitCount;
	}
	
	@Override
	public String toString() {
		// Keys match the field names; a failed put is only printed, so the string then holds just
		// the fields added before it.
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("id", id);
			jsonObject.put("goodsId", goodsId);
			jsonObject.put("goodsName", goodsName);
			jsonObject.put("goodsNum", goodsNum);
			jsonObject.put("goodsPrice", goodsPrice);
			jsonObject.put("goodsTypeId", goodsTypeId);
			jsonObject.put("goodsTypeName", goodsTypeName);
			jsonObject.put("goodsIsDiscount", goodsIsDiscount);
			jsonObject.put("goodsLimitCount", goodsLimitCount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}
	
	/**
	 * Shallow copy through Object.clone; since the class implements Cloneable the catch is not
	 * reached, and the copy shares the two name strings with the original.
	 */
	@Override
	public Goods clone(){
		Goods goods = null ; 
	      try { 
	          // Object 中的 clone()识别出你要复制的是哪一个对象。 
	          goods = (Goods) super.clone(); 
	      }catch ( CloneNotSupportedException e) { 
	          e .printStackTrace(); 
	      } 
	      return goods;
	}
}
