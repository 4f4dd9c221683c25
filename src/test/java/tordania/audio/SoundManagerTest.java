/*
 * Drives the game's sound engine only through the public calls and lifecycle of MainActivity, and
 * reads the engine's private state by reflection to check the results. Robolectric's shadow
 * MediaPlayer and SoundPool stand in for real playback. Shadow players finish preparing only when
 * the main looper is idled, and shadow pool loads finish only when the test fires the load
 * listener itself. Each test builds a fresh activity in setUp.
 */
package tordania.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import start.MainActivity;

/** The sound engine driven through MainActivity's engine calls and lifecycle, over Robolectric's media shadows. */
@RunWith(RobolectricTestRunner.class)
public class SoundManagerTest {
	/**
	 * Robolectric's controller, used to drive pause and resume on the activity.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	/**
	 * The activity's private engine instance, so the tests observe the same object that the
	 * activity's calls change.
	 */
	private SoundManager engine;

	/**
	 * The media info provider must be installed before the activity is built, or the players
	 * created during setup would have no media to prepare.
	 */
	@Before
	public void setUp() {
		// Every data source reports a 1000 ms duration and no preparation delay, so preparation
		// finishes at the next looper idle.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Set before buildActivity so the property is already in place while the activity runs
		// through setup.
		System.setProperty("game.server", "socket://localhost:1");
		// setup() takes the activity through create, start and resume, as a launch would.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		engine = ReflectionHelpers.getField(activity, "engine");
	}

	/**
	 * Runs every task queued on the main looper, including the shadow players' prepared callbacks.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void musicPlaysPausesAndResumesWithTheActivity() {
		activity.setMusicEnabled(true);
		idle();	// the track is prepared, then it starts
		assertTrue(engine.isMusicPlaying());
		// Pausing stops playback at once, with no idle needed; resuming does need an idle, because
		// the track has to prepare again.
		controller.pause();
		assertFalse(engine.isMusicPlaying());
		controller.resume();
		idle();
		assertTrue(engine.isMusicPlaying());
		// Turning music off stops playback right away.
		activity.setMusicEnabled(false);
		assertFalse(engine.isMusicPlaying());
	}

	@Test
	public void effectsPlayWhenEnabled() {
		activity.playEffect("click");	// effects still off: nothing loads
		assertEquals(null, ReflectionHelpers.getField(engine, "soundEffects"));
		activity.setEffectsEnabled(true);
		activity.playEffect("click");
		SoundEffectPlayer player = ReflectionHelpers.getField(engine, "soundEffects");
		// The listener is read straight from the shadow pool, because the shadow never fires it on
		// its own.
		ShadowSoundPool pool = shadowOf(player.soundPool);
		SoundPool.OnLoadCompleteListener loaded = ReflectionHelpers.getField(pool, "listener");
		int id = (Integer) ((Map) ReflectionHelpers.getField(engine, "soundIds")).get("click");
		// A status of 0 is SoundPool's success code for a finished load.
		loaded.onLoadComplete(player.soundPool, id, 0);	// the pool has read the asset: it plays
		activity.playEffect("click");
		activity.playEffect("nosuchsound");
		// The shadow pool records every play call it receives, with its parameters.
		List<ShadowSoundPool.Playback> played = ReflectionHelpers.getField(pool, "playedSounds");
		assertEquals(2, played.size());
		assertEquals(0, played.get(0).loop);	// once, not looped
		activity.setEffectsEnabled(false);	// the pool goes
		assertEquals(null, ReflectionHelpers.getField(engine, "soundEffects"));
	}

	@Test
	public void ambientLoopsAtTheGivenVolumeAndMuteToggles() {
		activity.setEffectsEnabled(true);
		activity.playAmbient(0.3f);
		idle();
		// The MediaPlayer sits two private fields deep: the engine's ambientPlayer, and then that
		// wrapper's player.
		MediaPlayer ambient = ReflectionHelpers.getField(ReflectionHelpers.getField(engine, "ambientPlayer"), "player");
		ShadowMediaPlayer shadow = shadowOf(ambient);
		assertTrue(ambient.isPlaying());
		assertTrue(ambient.isLooping());
		// A delta of 0 means the volume must pass through unrounded.
		assertEquals(0.3f, shadow.getLeftVolume(), 0f);
		activity.setAmbientVolume(0.1f);
		assertEquals(0.1f, shadow.getLeftVolume(), 0f);
		activity.pauseAmbient();
		assertFalse(ambient.isPlaying());
		// toggleMute is called only once here, so the flag is expected to be set after a single
		// toggle.
		activity.toggleMute();
		assertTrue(activity.isMuted());	// reports the mute flag
	}
}
