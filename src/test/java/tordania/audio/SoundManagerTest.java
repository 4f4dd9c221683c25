package tordania.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import start.MainActivity;

/** SoundManager driven in the order MainActivity calls it, over Robolectric's media shadows. */
@RunWith(RobolectricTestRunner.class)
public class SoundManagerTest {
	private SoundManager engine;

	@Before
	public void setUp() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		MainActivity.activeInstance = Robolectric.buildActivity(MainActivity.class).get();
		engine = new SoundManager(MainActivity.activeInstance);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void musicPlaysPausesAndResumes() {
		engine.enableMusic();	// setEngineActive(true)
		engine.resumeMusic();
		idle();
		assertTrue(engine.isMusicPlaying());
		engine.pauseMusic();	// onPause
		assertFalse(engine.isMusicPlaying());
		engine.resumeMusic();	// onResume
		idle();
		assertTrue(engine.isMusicPlaying());
		engine.releaseMusic();	// setEngineActive(false)
		assertFalse(engine.isMusicPlaying());
	}

	@Test
	public void effectsPlayOnceWhenEnabled() {
		engine.playEffect("click");	// effects still off: nothing loads
		assertEquals(null, ReflectionHelpers.getField(engine, "soundEffects"));
		engine.enableEffects();	// setEngineSuspended(true)
		engine.playEffect("click");	// sendEngineText
		SoundEffectPlayer player = ReflectionHelpers.getField(engine, "soundEffects");
		ShadowSoundPool pool = shadowOf(player.soundPool);
		SoundPool.OnLoadCompleteListener loaded = ReflectionHelpers.getField(pool, "listener");
		int id = (Integer) ((java.util.Map) ReflectionHelpers.getField(engine, "soundIds")).get("click");
		loaded.onLoadComplete(player.soundPool, id, 0);	// the pool has read the asset: it plays
		engine.playEffect("click");
		engine.playEffect("nosuchsound");
		List<ShadowSoundPool.Playback> played = ReflectionHelpers.getField(pool, "playedSounds");
		assertEquals(2, played.size());
		assertEquals(0, played.get(0).loop);
		engine.disableEffects();	// setEngineSuspended(false): the pool goes
		assertEquals(null, ReflectionHelpers.getField(engine, "soundEffects"));
	}

	@Test
	public void ambientLoopsAtTheGivenVolumeAndMuteToggles() {
		engine.enableEffects();
		engine.playAmbient(0.3f);	// setEngineDelta
		idle();
		MediaPlayer ambient = ReflectionHelpers.getField(ReflectionHelpers.getField(engine, "ambientPlayer"), "player");
		ShadowMediaPlayer shadow = shadowOf(ambient);
		assertTrue(ambient.isPlaying());
		assertTrue(ambient.isLooping());
		assertEquals(0.3f, shadow.getLeftVolume(), 0f);
		engine.setAmbientVolume(0.1f);	// adjustEngineDelta
		assertEquals(0.1f, shadow.getLeftVolume(), 0f);
		engine.pauseAmbient();	// flushEngine
		assertFalse(ambient.isPlaying());
		engine.toggleMute();	// refreshEngine
		assertTrue(engine.isMuted());
	}
}
