/*
 * Declares an empty public class named ClockSettingAct with no members.
 */
package clock.activity;

public class ClockSettingAct {

}
