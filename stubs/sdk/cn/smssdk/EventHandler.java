// Stand-in for the SMS code SDK: told the outcome of each SMS code event.
package cn.smssdk;

public abstract class EventHandler {
	public abstract void afterEvent(int event, int result, Object data);
}
