// Stand-in for Tongdun (risk-control service, not rebuilt): told the device token once init ends.
package cn.tongdun.android.shell.inter;

public interface FMCallback {
    void onEvent(String blackBox);
}
