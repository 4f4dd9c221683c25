/*
 * Plays short sound effects from asset descriptors through one SoundPool of up to 16 streams.
 * loadSound starts loading and plays the sound from the load-complete callback, recording its id
 * in loadedSoundIds. playCentered and playPanned play only ids found there. A stream played with
 * isStream set is remembered in playingStreamId, so a later stopPrevious play or stopAll can stop
 * it.
 */
package tordania.audio;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Engine component for playing sound effects added by calling
 * loadSound(AssetFileDescriptor afd, boolean stopPrevious, boolean isStream)
 */
public final class SoundEffectPlayer 
{
	/** pan value for the left side */
	 private final float panLeftBound = 0.1f;
	
	 /** pan value for the center*/
	private final float panCenter = 1f;
	
	 /** pan value for right side */
	private final float panRightBound = 2.0f;
	
	 private final float panOrigin = 0f;
	
	 private final float panScale = 2f;
	
	 /**
	  * Splits basicVolume into left and right volumes from pan. Below panCenter the left stays
	  * full and the right is scaled by pan; otherwise the right stays full and the left is scaled
	  * by 2 minus pan. Example: pan 0.5 and basicVolume 0.8 give left 0.8 and right 0.4, while pan
	  * 1.5 gives left 0.4 and right 0.8.
	  */
	 private float[] computePanVolumes (float basicVolume)
	 {
	      try
	      {
	           float[] volumes = new float[2];
	           if (pan < panCenter)
	           {
	                volumes[0] = basicVolume;
	                volumes[1] = basicVolume * pan;
	           }
	           else
	           {
	                volumes[1] = basicVolume;
	                volumes[0] = basicVolume * ((panScale) - pan);
	           }
	
	           return volumes;
       }
       catch (Exception e)
       {
            e.printStackTrace();
       }
		
       return null;
	}
	
	private int maxStreams = 16;
	
	private int srcQuality = 0;
	
	/**
	 * Passed in the priority position of SoundPool.load and play.
	 */
	private int loopMode = 1;
	
	/**
	 * Passed as the loop count, so each play runs once without repeating.
	 */
	private int loopCount = 0;
	
	private int lastSoundId = -1;
	
	private float playbackRate = 1f;
	
     /** stream volume for left and right sound channels, [0, 1] */
	
     private float masterVolume = 1.0f;
     private float leftVolume = 1.0f;
     private float rightVolume = 1.0f;
     
     private float pan = 0.5f;
	
     /**
      * Field initializers run in order, so maxStreams and srcQuality are already set when the pool
      * is built here.
      */
     SoundPool soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, srcQuality);
	
     /** contains successfully loaded assets ids only */
	Set loadedSoundIds = new HashSet();
	
	private int playingStreamId = -1;
	private int spareStreamId = -1;
	
	private boolean ready = true;
        
	/**
	 * Returns the id assigned to this load, or the previous id, initially -1, if the load throws.
	 */
	public synchronized int loadSound(final AssetFileDescriptor afd, final boolean stopPrevious, final boolean isStream)
	{
		try
		{
			final float panVolume = 1.0f;
			final boolean panned = false;
			
			// The listener is set before load starts, so a fast load cannot finish unheard.
			soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener () {
					
				// The pool keeps one listener, so each call replaces it, and any load finishing
				// afterwards is played with the flags of the latest call.
				public final void onLoadComplete(SoundPool soundPool, int sampleId, int status)
				{
					loadedSoundIds.add(sampleId);
					if (panned)
						playPanned(sampleId, panVolume, stopPrevious, isStream);
					else
						playCentered(sampleId, stopPrevious, isStream);
				}
			});
			lastSoundId = soundPool.load(afd, loopMode);
			Log.e("sound", lastSoundId+" = "+afd);
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return lastSoundId;		
	}

     public final void stopAll() 
     {
          try
          {
               soundPool.stop(this.playingStreamId);
               soundPool.stop(this.spareStreamId);
          }
          catch (Exception e)
          {
               e.printStackTrace();
          }
     }

	public final void playPanned(final int soundId, float defaultVolume, boolean stopPrevios, final boolean isStream)
	{
		try
		{
			if (stopPrevios)
				soundPool.stop(playingStreamId);
			if (loadedSoundIds.contains(soundId))
			{			
				float[] volumes = computePanVolumes(defaultVolume);

				Log.v("playing", "" + soundId);					
				if (isStream)					
					playingStreamId = soundPool.play(soundId, volumes[0], volumes[1], loopMode, loopCount, playbackRate);
				else 
					soundPool.play(soundId, volumes[0], volumes[1], loopMode, loopCount, playbackRate);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public final void playCentered(final int soundId, final boolean stopPrevios, final boolean isStream)
	{		
		try
		{
			if (stopPrevios)		
				soundPool.stop(playingStreamId);
			if (loadedSoundIds.contains(soundId))
			{			
				Log.v("playing", "" + soundId);					
				if (isStream)					
					playingStreamId = soundPool.play(soundId, leftVolume, rightVolume, loopMode, loopCount, playbackRate);
				else
					soundPool.play(soundId, leftVolume, rightVolume, loopMode, loopCount, playbackRate);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

    public final void release()
    {
         try
         {
              if (soundPool != null)
              {
                   soundPool.release();
                   // Ids from the released pool are forgotten so none of them counts as loaded.
                   loadedSoundIds = new HashSet();
              }
         }
         catch (Exception e)
         {
              try
              {
                   e.printStackTrace();
              } 
              catch (Exception e1)
              {
                  e1.printStackTrace();
              }
         }
    }
}
