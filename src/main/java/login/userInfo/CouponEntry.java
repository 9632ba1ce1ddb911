/*
 * Data holder for one coupon, whose public fields are all filled once by the constructor from the
 * matching arguments.
 */
package login.userInfo;

public class CouponEntry {
	public String couponId;
	public String couponName;
	public int couponNum;
	public String description;
	public int type;
	public CouponEntry(String couponId,String couponName,int couponNum,String description,int type) {
		this.couponId=couponId;
		this.couponName=couponName;
		this.couponNum=couponNum;
		this.description=description;
		this.type=type;
	}
}
