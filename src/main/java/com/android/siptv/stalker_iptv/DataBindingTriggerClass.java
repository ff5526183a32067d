/*
 * Declares an empty public class with no fields or methods.
 */
package com.android.siptv.stalker_iptv;

public class DataBindingTriggerClass {
}
