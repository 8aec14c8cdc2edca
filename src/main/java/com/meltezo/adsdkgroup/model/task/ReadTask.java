package com.meltezo.adsdkgroup.model.task;

import java.io.Serializable;

/**
 * A reading task handed to ReadTaskActivity: the page to read and how long.
 */
public class ReadTask implements Serializable {
    /** Seconds. */
    public int readTime;
    public int openType;
    public String clkUrl;
    public boolean twiceJump;
    public int twiceJumpTime;
    public int clickEarnType;
}
