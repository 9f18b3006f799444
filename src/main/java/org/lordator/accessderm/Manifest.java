package org.lordator.accessderm;

/**
 * Permission names declared by the application
 *
 */
public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "org.lordator.accessderm.permission.C2D_MESSAGE";
	}
}
