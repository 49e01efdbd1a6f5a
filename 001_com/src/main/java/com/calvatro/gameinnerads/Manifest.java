/*
 * Declares the C2D_MESSAGE permission string as a constant under this package.
 */
package com.calvatro.gameinnerads;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.sugarsmash.android.permission.C2D_MESSAGE";
	}
}
