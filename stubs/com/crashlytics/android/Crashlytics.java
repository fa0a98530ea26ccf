/* Stand-in for the crash reporter's kit, whose library isn't served here: does nothing. */
package com.crashlytics.android;

public class Crashlytics { }
