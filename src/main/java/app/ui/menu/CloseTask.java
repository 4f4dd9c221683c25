/*
 * Runs on its own thread: waits 300 ms, then closes the game controller's connection, printing and
 * logging any exception instead of throwing it.
 */
package app.ui.menu;

import app.main.GameController;
import app.CrashReport;

final class CloseTask implements Runnable
{
	final ListMenu owner;
	
	CloseTask(ListMenu menu)
	{
		this.owner = menu;
	}

	@Override
	public final void run()
	{
		try
		{
			Thread.sleep(300L);

			GameController.instance.closeConnection();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			CrashReport.logger.logException(e);
		}
	}
}
