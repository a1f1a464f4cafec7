/*
 * Holds one process-wide session id in a static field, initially empty.
 */
package com.lanvelor.util;

public class HttpClientHelper
{
	public static String SESSIONID="";
}
