/*
 * Wraps a single string payload in data, without the base fields.
 */
package com.ixlevia.access.data;

public class UpdateRespond {
    public String data;
}
