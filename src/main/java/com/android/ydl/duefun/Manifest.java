/*
 * Holds the C2D_MESSAGE permission name as a string constant.
 */
package com.android.ydl.duefun;

public final class Manifest {
	public static final class permission {
	    public static final String C2D_MESSAGE = "com.android.ydl.duefun.permission.C2D_MESSAGE";
	}
}
