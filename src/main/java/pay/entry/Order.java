/*
 * Holds an order's number, subject, body and price, set once in the constructor and read by each
 * payment method to build its request.
 */
package pay.entry;

/**
 * 支付订单：订单号、标题、描述、金额
 */
public class Order {
	private String orderNum;
	private String subject;
	private String body;
	/**
	 * Kept as a float; payment methods print it with Float's own text form.
	 */
	private float price;

	public Order(String orderNum, String subject, String body, float price) {
		this.orderNum = orderNum;
		this.subject = subject;
		this.body = body;
		this.price = price;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public String getSubject() {
		return subject;
	}

	public String getBody() {
		return body;
	}

	public float getPrice() {
		return price;
	}
}
