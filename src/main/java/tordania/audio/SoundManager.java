/*
 * Front end for the game's audio that owns a MusicPlayer, an AmbientPlayer and a SoundEffectPlayer
 * and gates each behind enable flags. Music is created by enableMusic and released by
 * releaseMusic. The effect player and its name-to-path map are shared by two modes, repeating
 * effects and play-once effects; they are built by whichever mode is enabled first and released
 * only when both are disabled. Effects are loaded on first use and their pool ids are cached by
 * name, so later plays skip loading.
 */
package tordania.audio;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides the API for playing music, ambient sound and sound effects.
 */
public final class SoundManager 
{
	private SoundEffectPlayer soundEffects;
	private MusicPlayer musicPlayer;
	private Context context;
	/**
	 * Effect name to SoundPool id, filled as effects are first loaded.
	 */
	private Map soundIds;
	/**
	 * Effect name to asset path from the sound config; null until effects are first enabled, and
	 * also null if the config could not be read.
	 */
	private Map soundPaths;
	private boolean musicEnabled;
	private boolean effectsEnabled;
	private boolean effectOnceEnabled;
	private AmbientPlayer ambientPlayer;
	private boolean muted;

	/**
	 * activeContext is used to get access to application assets to play sounds
	 */
	public SoundManager(Context activeContext) 
	{
		this.context = activeContext;
		this.musicEnabled = false;
		this.effectsEnabled = false;
		this.effectOnceEnabled = false;
		muted = false;
		try 
		{
			if (musicEnabled)
			{
				musicPlayer = new MusicPlayer();				
			}
			if (effectsEnabled || effectOnceEnabled)
			{
				initEffects();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void initEffects()
	{
		try
		{
			// Guard shared by enableEffects and enableEffectOnce, so the second mode reuses the
			// player built by the first.
			if (soundEffects == null)
			{
				soundEffects = new SoundEffectPlayer();
				try
				{
					soundPaths = new SoundConfigReader().loadSoundPaths(context);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				soundIds = new HashMap();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void releaseEffects()
	{
		try
		{
			if (soundEffects != null)
			{
				soundEffects.release();
				soundPaths = null;
				soundIds = null;
				soundEffects = null;			
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public final void enableMusic()
	{
		try
		{
			if (!musicEnabled)
			{
				this.musicPlayer = new MusicPlayer();
				
				musicEnabled = true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private final void loadAndPlayEffect(final String name, final boolean stopPrevios, final boolean isStream)
	{
		try
		{
			AssetManager am = context.getAssets();
			Log.e("snd load", "name = "+name);
			// The sound plays from the load callback; the returned id is cached so later calls
			// play it without reloading.
			int res = soundEffects.loadSound(am.openFd(((String) soundPaths
					.get(name))), stopPrevios, isStream);
			soundIds.put(name, res);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public final void playAmbient(float volume)
	{
		try
		{
			if (effectsEnabled)
			{
				// Created lazily and only while effects are enabled.
				if (ambientPlayer == null)
					ambientPlayer = new AmbientPlayer();
				
				ambientPlayer.play(volume);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public final void playEffect(final String name)
	{ 
		try
		{	
			if (effectsEnabled && soundPaths.containsKey(name))
			{		
				if (soundIds.containsKey(name))
				{
					// true, true stops the previous tracked stream and tracks this one, so
					// repeated calls do not overlap and stopEffects can stop it.
					soundEffects.playCentered(((Integer) soundIds.get(name))
							.intValue(), true, true);
				} else
					loadAndPlayEffect(name, true, true);
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	public final void enableEffects() 
	{
		try
		{
			if (!effectsEnabled) 
			{
				initEffects();

				effectsEnabled = true;
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	public final void setAmbientVolume(float volume)
	{
		try
		{
			if (ambientPlayer != null)
			{
				ambientPlayer.setVolume(volume);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public final void playEffectOnce(final String name) {
		try
		{
			
			if (effectOnceEnabled && this.soundPaths.containsKey(name)) {			
				if (soundIds.containsKey(name))
				{
					// false, false leaves earlier sounds playing and does not track this stream,
					// so stopEffects does not stop it.
					soundEffects.playCentered(((Integer) soundIds.get(name))
							.intValue(), false, false);
				} else
					loadAndPlayEffect(name, false, false);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public final void enableEffectOnce() {
		try
		{
			if (!effectOnceEnabled)
			{
				initEffects();
			    effectOnceEnabled = true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Releases the music player
	 */
	public void releaseMusic() 
	{
		try 
		{
			if (musicEnabled) 
			{
				musicPlayer.release();
				musicPlayer = null;
				musicEnabled = false;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/** 
	 * The sound effects are released only if they weren't also enabled with enableEffectOnce.
	 */
	public final void disableEffects() 
	{
		try
		{
			if (effectsEnabled) 
			{
				if (!effectOnceEnabled)
				{			
					releaseEffects();
				}
				try
				{
					// The ambient player is reset rather than paused, so the next playAmbient
					// loads its track again.
					if (effectsEnabled && ambientPlayer != null)
						ambientPlayer.reset();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				effectsEnabled = false;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public final void pauseAmbient()
	{
		try
		{
			if (effectsEnabled && ambientPlayer != null)
				ambientPlayer.pause();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/** 
	 * The sound effects are released only if they weren't also enabled with enableEffects.
	 */
	public final void disableEffectOnce() 
	{
		try
		{
			if (effectOnceEnabled) 
			{
				if (!effectsEnabled)
				{
					releaseEffects();
				}				
				effectOnceEnabled = false;
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Release all the resources including music, sound pool, etc.
	 */
	public final void releaseAll() {
		try 
		{			
			// Example with both effect modes on: disableEffects keeps the shared player because
			// play-once is still enabled, then disableEffectOnce sees effects off and releases it.
			releaseMusic();
			disableEffects();
			disableEffectOnce();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	public final void resumeMusic() 
	{ 
		try
		{
			// A paused track is resumed through reloadTrack; a player that is already playing is
			// left alone.
			if (musicEnabled && !musicPlayer.isPlaying()) 
				musicPlayer.reloadTrack();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public final boolean isMusicPlaying()
	{
		try 
		{
			if (musicEnabled)
				return musicPlayer.isPlaying();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return false;
	}

	public void pauseMusic() 
	{
		try
		{
			if (musicEnabled) 
				if (musicPlayer.isPlaying())
					musicPlayer.pausePlayback();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	public final void stopEffects()
	{
		try 
		{
			if (effectsEnabled || this.effectOnceEnabled)
			{
				soundEffects.stopAll();
				// pauseAmbient acts only while effectsEnabled is set.
				pauseAmbient();
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	public void toggleMute() {
		// Only flips the flag that isMuted reports.
		muted = !muted;
	}
	
	public boolean isMuted() {
		return muted;
	}
}
