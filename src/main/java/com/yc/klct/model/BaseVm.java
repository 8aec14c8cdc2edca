package com.yc.klct.model;

import java.io.Serializable;

/**
 * Base of the server's data models: plain public fields filled from the response's JSON.
 */
public class BaseVm implements Serializable {
}
