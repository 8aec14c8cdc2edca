/*
 * Empty marker type that implements Keep and declares no members.
 */
package com.yc.klct.support_tech.browser.js;

import com.android.base.proguard.Keep;

public class JsData implements Keep {
}
