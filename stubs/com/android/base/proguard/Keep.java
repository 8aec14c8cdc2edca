// Stand-in for the maker's base library (com.android.base): marker for classes whose members must survive shrinking (JSON models).
package com.android.base.proguard;

public interface Keep {
}
