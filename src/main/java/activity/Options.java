/*
 * Holds two integers, Type and subType, as public fields.
 */
package activity;

public class Options {
	public int subType;
	public int Type;
	
	private void getRule(int Type) {
	}
}
