/*
 * Shows a help screen with three collapsible question sections, for ordering, delivery and
 * coupons, each opened or closed by tapping its header TextView. A tap flips the header's selected
 * state. When the header becomes selected, onClick inflates a new expandable list and stores it in
 * the shared elistview field. setData then fills it with that section's question and answer
 * arrays, and the list is added to the section's container. When the header becomes unselected,
 * the container is hidden and emptied. An intent extra privilegeExplain equal to 1 makes onCreate
 * open the coupon section at once through showCheepView.
 */
package activity;

import adapter.MyExpandableListAdapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrolix.urundc.R;

import tools.MessageDialog;

import widget.CustomExpandableListView;

public class HelpCenterActivity extends Activity implements View.OnClickListener {

	private TextView help_center_back ;               //返回
	private TextView help_center_indent ;             //订餐
	private TextView help_center_company ;            //送餐
	private TextView help_center_cheep ;              //优惠
	private LinearLayout help_center_app_linearlayout ;  
	private LinearLayout help_center_time_linearlayout ;
	private LinearLayout help_center_vegetable_linearlayout ;
	private CustomExpandableListView elistview ;
	
	
	//订餐问题
	private String[] group_data1 = {"Q1: 订餐时间" , 
									"Q2:  下单时，提交订单不成功？" , 
									"Q3: 下单成功但支付不成功" , 
									"Q4: 成功扣费但订单显示未支付 "
									}  ;
	
	/**
	 * Row i holds the answer lines shown under question i of group_data1, so both arrays must keep
	 * the same length and order; here 4 questions map to 4 rows.
	 */
	private String[][] child_data1 = {
					{"订餐时间有两个时间段：", 
					 "第一个是预订时间，即送餐前一天晚上9点（21：00pm）之前，可以预订10天午餐。", 
					 "预订时间内可选择的菜品种类较为丰富。",
					 "第二个是非预定时间，即送餐前一天晚上9点（21：00pm）至送餐当天上午10点之间。"
					} ,
					{"查看是否存在下面几种情况：", 
					 "⑴网络不好。请检查手机网络是否正常。", 
					 "⑵订单超时。预订订单的截止时间是晚上九点，九点整时也不能预订，同样显示超时。非预订订单开始时间为晚上九点后，重新下单即可。", 
					 "⑶订单中存在告罄菜品。订单提交时将会提示您，请注意提示内容。您可以回到“菜单”重新选择。",
					} ,
					{"⑴支付账户余额不足。请查询支付账户的余额是否足够支付。", 
					 "⑵网络信号不好。请检查手机网络是否正常。", 
					} ,
					{"是第三方交易平台（支付宝/微信支付）付款延迟问题。您可以查看历史订单或者拨打电话与客服联系。如果退款，我们将会在3个工作日内退回到您的支付账户。",
					}
	} ;
	
	//送餐问题
	private String[] group_data2 = { "Q1: 如何催单" , 
									 "Q2: 送漏、送错的订单处理"
									 } ;
	/**
	 * Row i answers group_data2[i]; the same pairing holds for group_data3 and child_data3 below,
	 * two questions and two rows each.
	 */
	private String[][] child_data2 = {
					{"下单后，“订单--订单详情--客服电话”里会出现客服电话和配送员电话，可以拨打配送员电话确认订单的配送情况。"} ,
					{"在跟配送员确认后，请拨打客服电话，与客服协商处理。"}
	} ;
	
	//优惠问题
	private String[] group_data3 = { "Q1:  优惠券使用",
									 "Q2:  新用户定义"
									} ;
	private String[][] child_data3 = {
					{ "优惠券可在支付页面选择使用，使用后订单显示优惠后价格。",
					  "⑴新用户优惠。非公司帐号首次下单可享受五折优惠。",
					  "⑵折扣优惠券。订单折扣优惠。例如八折优惠券。",
					  "⑶定价优惠券。菜品按照定价支付。例如5元定价优惠券即特定菜品只需要支付5元即可。",
					  "⑷满减优惠。达到限定金额后的优惠。例如：满20减8优惠券。",
					  "⑸通过参加活动获取,用于抵扣对应的金额消费。"
					},
					{"新用户是指第一次在我们想点就点下单（同一设备、同一手机号、同一账号、同一支付账号仅可享受一次）的用户。"}
					
	} ;
	//进入界面判断是否弹出优惠问题窗口
	private int privilegeExplain = 0 ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.help_center_xml);
		
		// init must run before the listener and showCheepView below, since they use the views it
		// looks up.
		init() ;
		
		//返回键
		help_center_back.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				HelpCenterActivity.this.finish();
			}
		});
		
		MessageDialog.inforMessagDialog(HelpCenterActivity.this, "9");
		
		//初始化，弹出优惠问题的窗口
		try {
			
			// A missing extra yields 0, so the coupon section opens only when the caller passes
			// exactly 1; any exception here is swallowed so the screen still opens without it.
			privilegeExplain = getIntent().getIntExtra("privilegeExplain", 0) ;
			
			if (privilegeExplain == 1) {
				showCheepView(
						help_center_app_linearlayout,
						null);
			}
			
		} catch (Exception e) {}
		
	}
	
	/**
	 * 初始化
	 */
	private void init()
	{
		help_center_back = (TextView) HelpCenterActivity.this.findViewById(R.id.help_center_back) ;
		help_center_indent = (TextView) HelpCenterActivity.this.findViewById(R.id.help_center_indent) ;
		help_center_company = (TextView) HelpCenterActivity.this.findViewById(R.id.help_center_company) ;
		help_center_cheep = (TextView) HelpCenterActivity.this.findViewById(R.id.help_center_cheep) ;
		help_center_app_linearlayout = (LinearLayout) HelpCenterActivity.this.findViewById(R.id.help_center_app_linearlayout) ;
		help_center_time_linearlayout  = (LinearLayout) HelpCenterActivity.this.findViewById(R.id.help_center_time_linearlayout) ;
		help_center_vegetable_linearlayout = (LinearLayout) HelpCenterActivity.this.findViewById(R.id.help_center_vegetable_linearlayout) ;
		
		// The activity itself handles the three section headers in onClick, while the back view
		// has its own listener.
		help_center_indent.setOnClickListener(this);
		help_center_company.setOnClickListener(this);
		help_center_cheep.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		LinearLayout layout 	= null;
		View view 				= null ;
		
		// Toggling first lets the new state decide below whether the section opens or closes; e.g.
		// a closed header (false) becomes true and its list is added.
		v.setSelected(!v.isSelected());
		
		switch (v.getId())
		{
			case R.id.help_center_indent:
				layout 	= help_center_app_linearlayout;
				
				// A fresh list view is inflated on every tap, even one that closes the section;
				// elistview must point to it before setData, which reads that field.
				view 	= View.inflate(HelpCenterActivity.this, R.layout.help_center_exlistview_xml, null);
				elistview = (CustomExpandableListView)view.findViewById(R.id.help_center_elistview) ;
				
				setData(group_data1, child_data1) ;
				
				break;
			case R.id.help_center_company:
				layout 	= help_center_time_linearlayout;
				
				view 	= View.inflate(HelpCenterActivity.this, R.layout.help_center_exlistview_xml, null);
				elistview = (CustomExpandableListView)view.findViewById(R.id.help_center_elistview) ;
				setData(group_data2, child_data2) ;
				break;
			case R.id.help_center_cheep:
				layout 	= help_center_vegetable_linearlayout;
				
				view 	= View.inflate(HelpCenterActivity.this, R.layout.help_center_exlistview_xml, null);
				elistview = (CustomExpandableListView)view.findViewById(R.id.help_center_elistview) ;
				setData(group_data3, child_data3) ;
				break;	
			default:
				break;
		}
		
		// Closing calls removeAllViews, so the next opening adds exactly one new list rather than
		// stacking it on the old one.
		if (v.isSelected()) {
			layout.setVisibility(View.VISIBLE);
			layout.addView(view);

		} else {
			layout.setVisibility(View.GONE);
			layout.removeAllViews();
		}
	}
	
	
	/**
	 * 设置ExpandableListView的数据和初始化
	 * @param group_data
	 * @param child_data
	 */
	private void setData(String[] group_data , String[][] child_data)
	{
		MyExpandableListAdapter adapter = null ;
		// Builds the adapter from the given arrays and binds it to whatever view elistview
		// currently references, so callers assign elistview first.
		adapter = new MyExpandableListAdapter(HelpCenterActivity.this, group_data, child_data);
		elistview.setAdapter(adapter); 
		
		//默认展开全部列表
		int groupCount = elistview.getCount() ;
		for(int i = 0; i < groupCount; i++) 
		{
			elistview.expandGroup(i);
		}
	}
	
	/**
	 * 显示优惠活动问题
	 * @param layout
	 * @param view
	 */
	private void showCheepView(LinearLayout layout , View view)
	{
		// Both arguments are replaced here: the list always goes into the coupon container, as
		// onClick does for help_center_cheep.
		layout = help_center_vegetable_linearlayout ;
		view = View.inflate(HelpCenterActivity.this, R.layout.help_center_exlistview_xml, null);
		elistview = (CustomExpandableListView)view.findViewById(R.id.help_center_elistview) ;
		setData(group_data3, child_data3) ;
		layout.setVisibility(View.VISIBLE);
		layout.addView(view);
		// Marking the coupon header selected keeps it in step with the open section, so the user's
		// next tap flips it to unselected and closes the section instead of adding a second list.
		help_center_cheep.setSelected(true) ;
	}
	
}
