/*
 * Releases the refresh button's pressed state; posted after refreshing stops.
 */
package ru.ixtalor.novikovmaxim.cellulailer;

final class ResetPressedRunnable implements Runnable
{
    public void run()
    {
	RefreshController.activity.refreshButton.setPressed(false);
    }
}
