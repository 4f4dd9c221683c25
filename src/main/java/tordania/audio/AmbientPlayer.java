/*
 * Plays one looping ambient track from the app assets through a single MediaPlayer. The first play
 * prepares the track asynchronously and starts it from the prepared callback. Later plays start
 * the prepared player directly, and reset discards the player so the next play loads again.
 */
package tordania.audio;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;

import start.MainActivity;

/**
 * Player for continuous ambient sound
 */
public final class AmbientPlayer
{
	private MediaPlayer player;
	private final String path = "music"+File.separator+"l"+File.separator+"waterfall.ogg";
	/**
	 * Set true only in the prepared callback and cleared by reset; it decides whether play starts
	 * at once or loads first.
	 */
	boolean prepared = false;
	
	public AmbientPlayer()
	{
		super();
		player = new MediaPlayer();
	}
	
	public final void pause() {
		try 
		{
			player.pause();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	public final void play(final float volume)
	{
	    try
	    {		    
	    	if (prepared)
	    	{
	    		try
	    		{
	    			Log.e("start", "+++");
	       	        setVolume(volume);
	       	        player.setLooping(true);
	    			player.start();	    			
	    		}
	    		catch (Exception e)
	    		{
					e.printStackTrace();
				}
	    	}
	    	else
	    	{
				Log.e("loading started", "+++");
				// Needs MainActivity.activeInstance to be set before the first play.
				AssetManager assets = MainActivity.activeInstance.getAssets();
				try
				{
			        AssetFileDescriptor afd = assets.openFd(path);
			        player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());	
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}		   
		    	player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {				
					@Override
					public void onPrepared(MediaPlayer mp) {
						Log.e("prepared", "+++");
						prepared = true;					
	    		        setVolume(volume);
	    		        mp.setLooping(true);
	    		        mp.start();					
					}
				});
	    		// Preparation runs in the background; volume, looping and start happen in the
	    		// listener above, using the volume passed to this call.
	    		player.prepareAsync();
	    		Log.e("started async prepare", "+++");
	    	}
	    }
	    catch (Exception e)
	    {
			e.printStackTrace();
		}
	}
	
	public final void reset()
	{
		try
		{
			player.stop();
			prepared = false;
			player.release();
			// A released MediaPlayer cannot be reused, so a fresh one waits for the next load.
			player = new MediaPlayer();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public final void setVolume(float volume)
	{
		try
		{
			player.setVolume(volume, volume);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
