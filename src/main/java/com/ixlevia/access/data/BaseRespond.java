/*
 * Common response fields; code starts at -1 unless a value is assigned.
 */
package com.ixlevia.access.data;

import java.io.Serializable;

public class BaseRespond implements Serializable {
    public int code = -1;
    public String msg;
    public int totalPage;
}
