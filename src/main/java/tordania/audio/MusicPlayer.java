/*
 * Plays background music tracks from the app assets in a fixed repeating order through one
 * MediaPlayer. loadCurrentTrack either resumes a paused player or loads the track at
 * trackOrder[trackIndex] and prepares it asynchronously. The prepared callback calls
 * startPlayback, which starts playback and installs a completion listener that advances
 * trackIndex, wrapping to 0, and loads the next track. The paused flag, set by pausePlayback and
 * cleared by startPlayback and stopPlayback, chooses between resuming and reloading. player can be
 * null after reloadTrack or release, and loadCurrentTrack then recreates it.
 */
package tordania.audio;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import start.MainActivity;

public final class MusicPlayer
{
     MediaPlayer player;
     private float volume;
     
     int trackIndex; // index in trackOrder array
     /** values are indices into tracks */
     int[] trackOrder;
     /**
      * Asset paths under music/; each trackOrder entry is an index into this list.
      */
     private List tracks;
     private boolean paused;

     public MusicPlayer ()
     {
          super();
          try
          {
               player = new MediaPlayer();
               paused = false;
               volume = 0.75f;
               
               tracks = new ArrayList();
               tracks.add("music"+File.separator+"main_theme.ogg");
               tracks.add("music"+File.separator+"birds_theme.ogg");
               
               // With this order the birds theme plays three times, then the main theme, and the
               // cycle repeats: trackIndex 0, 1 and 2 pick index 1, and trackIndex 3 picks index
               // 0.
               trackOrder = new int[]{1, 1, 1, 0};
               trackIndex = 0;
          }
          catch (Exception e)
          {
               e.printStackTrace();
          }
     }

     /**
      * Applies the stored volume to both channels, starts or resumes the player, and installs the
      * listener that moves to the next track when this one finishes.
      */
     final void startPlayback()
     {
          try
          {		
        	  float volume = this.volume;
        	  try
        	  {
                   if (player != null)
                   {
                        this.volume = volume;
                        player.setVolume(this.volume, this.volume);
                   }
        	  }
        	  catch (Exception e)
        	  {
				e.printStackTrace();
        	  }
        		  
               player.start();
               if (paused)
            	   paused = false; 
               player.setOnCompletionListener(new MediaPlayer.OnCompletionListener () {
                        @Override
                        public final void onCompletion (MediaPlayer mp)
                        {
                             try
                             {
                                  try
                                  {
                                       stopPlayback();
                                       if (isPlaying())
                                       {
                                            player.stop();
                                       }
                                       // Example: after the fourth entry trackIndex goes from 3 to
                                       // 4, which equals trackOrder.length, so it wraps to 0.
                                       trackIndex++;
                                       if (trackIndex >= trackOrder.length)
                                       {
                                            trackIndex = 0;
                                       }
                                       loadCurrentTrack();
                                  }
                                  catch (Exception e)
                                  {
                                       e.printStackTrace();
                                  }
                             }
                             catch (Exception e)
                             {
                                  e.printStackTrace();
                             }
                        }
                   });
          }
          catch (Exception e)
          {
               e.printStackTrace();
          }
     }

     final void loadCurrentTrack()
     {
          try
          {
               final String trackName = (String)tracks.get(trackOrder[trackIndex]);
               try
               {
            	   // A paused player keeps its loaded track, so it is resumed instead of being
            	   // reloaded.
            	   if (paused && player != null)
            		   startPlayback();
            	   else
            	   {
            		   if (player == null)
            			   player = new MediaPlayer();
                       AssetFileDescriptor afd = MainActivity.activeInstance.getAssets().openFd(trackName);
                       player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                       // prepareAsync returns at once; startPlayback runs later from the prepared
                       // callback.
                       player.prepareAsync();
                       player.setOnPreparedListener(new MediaPlayer.OnPreparedListener () {
            			   public final void onPrepared(MediaPlayer mp)
            			   {
            				   startPlayback();
            			   }
                       });            		   
            	   }
               }
               catch (Exception e)
               {
                  e.printStackTrace();
               }
          }
          catch (Exception e)
          {
               e.printStackTrace();
          }
     }
     
     public final void reloadTrack()
     {
          try
          {
        	  // Only a playing player is torn down; a paused one is left in place so
        	  // loadCurrentTrack resumes it.
        	  if (player != null && player.isPlaying())
        	  {
        		  stopPlayback();
        		  player.release();
        		  player = null;
        	  }
        	  
        	  loadCurrentTrack();
          }
          catch (Exception e)
          {
               e.printStackTrace();
          }
     }
     
     public final void pausePlayback()
     {
          try
          {
        	  if (player != null && player.isPlaying())
        	  {
                   player.pause();
                   paused = true;        		  
        	  }
          }
          catch (Exception e)
          {
               e.printStackTrace();
          }
     }

     public final void stopPlayback()
     {
          try
          {
        	  // reset returns the player to its idle state, which setDataSource in
        	  // loadCurrentTrack requires before a new track is loaded.
        	  player.stop();
        	  player.reset();
        	  if (paused)
        		  paused = false;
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
               this.stopPlayback();
               player.release();
               // Cleared so loadCurrentTrack knows to build a new MediaPlayer.
               player = null;
          }
          catch (Exception e)
          {
               e.printStackTrace();
          }
     }

     /**
      * Returns false when there is no player or the query throws.
      */
     public boolean isPlaying()
     {
          try
          {
        	  if (player != null)
                   return player.isPlaying();
          }
          catch (Exception e)
          {
               e.printStackTrace();
          }
 
          return false;
     }
}
