/* Stand-in for the crash reporter's kit, whose library no registry here serves: it does nothing. */
package com.crashlytics.android;

public class Crashlytics { }
