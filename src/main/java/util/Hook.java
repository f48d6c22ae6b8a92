/*
 * A callback run by HookManager with the hook's argument array.
 */
package util;

public interface Hook
{
	public void onRun(Object[] args);
}
