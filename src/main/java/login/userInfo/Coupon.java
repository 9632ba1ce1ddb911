/*
 * Holds a list of coupon entries and a total count in public fields.
 */
package login.userInfo;

import java.util.List;

public class Coupon {
	public List <CouponEntry> coupons;
	public int totalNum;
	public void separationCoupons(List <CouponEntry> coupons){
	}
	public void setTotalNum(int totalNum){
		this.totalNum=totalNum;
	}
}
