/*
 * Exposes one permission-name string constant, nested in a permission holder class.
 */
package jp.co.dalravo.mmfw;

public final class Manifest 
{
	public static final class permission 
	{
		public static final String C2D_MESSAGE = "jp.co.dalravo.mmfw.permission.C2D_MESSAGE";
	}
}
