/*
 * Holds a single public boolean field, data, with no behaviour.
 */
package core;

public class Account {
	public boolean data;
}
