package dranera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talvebex.voidengine.Device;
import com.talvebex.voidengine.entities.Entity;
import com.talvebex.voidengine.math.Vector3;

import evrovik.InventorySystem;
import gardaria.Benet;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SentryTest {
	@Rule
	public TemporaryFolder storage = new TemporaryFolder();

	/**
	 * Walks Benet to a platform that lasts, with no item on it, within three tiles of a sentry, spends
	 * teleporters down to the count given, as if used before, and keeps him there until a pulse has
	 * blown him up; false when no such platform has a way there, or he falls first.
	 * Pulses are looked for on the way: a blowup ends a pulse's short life.
	 */
	private static boolean StandBesideASentry(Device device, int teleportersLeft) {
		Benet benet = Play.Benet();
		InventorySystem inventory = Play.<InventorySystem>System("InventorySystem");
		for (Entity sentry : Play.Tagged("Default"))
			if (sentry.GetName().equals("Sentry"))
				for (Entity platform : Play.Tagged("Platforms")) {
					float dx = platform.WorldTransform.Translate.X - sentry.WorldTransform.Translate.X;
					float dy = platform.WorldTransform.Translate.Y - sentry.WorldTransform.Translate.Y;
					// Squared distances are compared, so 3.0f * 3.0f is the three-tile radius
					// squared. WalkTo moves Benet, so it comes last and runs only for platforms
					// that pass the cheaper checks.
					if (dx * dx + dy * dy > 3.0f * 3.0f || Play.ItemOn(platform)
							|| !(platform.GetName().equals("Platform_Type1") || platform.GetName().equals("StartPlatform"))
							|| !Play.WalkTo(device, platform))
						continue;
					// This runs after he arrives, so teleporters are spent right before the pulse.
					// A count already at or below teleportersLeft is left as it is.
					while (inventory.NumTeleporters > teleportersLeft)
						inventory.TakeTeleporter();
					float[] centre = { platform.WorldTransform.Translate.X, platform.WorldTransform.Translate.Y };
					boolean fired = false;
					// He brakes against his own run, then keeps near the centre: a still target.
					float lastX = benet.WorldTransform.Translate.X, lastY = benet.WorldTransform.Translate.Y;
					for (int frame = 0; frame < 20 * 60 && !benet.HasBlownUp() && !benet.HasFallen(); frame++) {
						float x = benet.WorldTransform.Translate.X, y = benet.WorldTransform.Translate.Y;
						// One pass is taken as one frame of 1/60 s. For example, 0.01 units a
						// frame gives 0.6 units a second.
						float vx = (x - lastX) * 60.0f, vy = (y - lastY) * 60.0f;
						lastX = x;
						lastY = y;
						// 0.25 is the speed squared, so this means faster than 0.5 units a second.
						// He then aims one second's travel behind himself, against his motion.
						if (vx * vx + vy * vy > 0.25f)
							Play.Steer(device, x - vx, y - vy);
						else
							Play.Toward(device, centre, false);
						// The flag is kept across frames, because a pulse seen once may be gone by
						// the time he blows up.
						fired |= !Play.Tagged("Projectile").isEmpty();
					}
					Play.Release(device);
					// A blowup with no pulse seen fails the test instead of counting as a sentry
					// hit.
					assertTrue(!benet.HasBlownUp() || fired);
					// Only the first platform he reaches is tried. He either blows up there or the
					// whole search gives false.
					return benet.HasBlownUp();
				}
		return false;
	}

	/**
	 * A new game whose sector lets Benet stand beside a sentry until a pulse blows him up, with as
	 * many teleporters left as given.
	 */
	private Device BlownUpBesideASentry(int teleportersLeft) {
		// Each attempt starts a new game, up to 20 in all.
		for (int attempt = 0; attempt < 20; attempt++) {
			Device device = Play.NewGame(storage.getRoot().toPath(), "Dash");
			// The start platform lies out of every sentry's reach.
			assertTrue(Play.Tagged("Projectile").isEmpty());
			if (StandBesideASentry(device, teleportersLeft))
				return device;
		}
		throw new AssertionError("no sector had a sentry beside a way");
	}

	@Test
	public void ASentryFiresWhenBenetComesNearAndItsPulseBlowsHimUp() {
		Device device = BlownUpBesideASentry(3);
		InventorySystem inventory = Play.<InventorySystem>System("InventorySystem");
		// A teleporter brings him back.
		device.Frames(1);
		assertEquals(2, inventory.NumTeleporters);
		for (int i = 0; i < 300 && Device.Core().GetCinemaSystem().IsCinematicPlaying(); i++)
			device.Frames(1);
		assertFalse(Play.Benet().HasBlownUp());
		assertEquals("GameState", Device.GameState());

		// With none left, a blowup is his defeat.
		device = BlownUpBesideASentry(0);
		device.Frames(2);
		assertEquals("DefeatState", Device.GameState());
	}

	/**
	 * Puts Benet beside the sentry along its local X axis and waits for its next pulse; gives how
	 * far along that axis from the sentry the pulse is fired, or null when none is.
	 */
	private static Float PulseWithBenetAt(Device device, Entity sentry, float side) {
		Vector3 axis = new Vector3(sentry.GetLocalXVec());
		Benet benet = Play.Benet();
		int pulses = Play.Tagged("Projectile").size();
		for (int frame = 0; frame < 2 * 60 && Play.Tagged("Projectile").size() == pulses; frame++) {
			benet.WorldTransform.Translate.Set(sentry.WorldTransform.Translate.X + axis.X * side,
					sentry.WorldTransform.Translate.Y + axis.Y * side, benet.WorldTransform.Translate.Z);
			device.Frames(1);
		}
		List<Entity> all = Play.Tagged("Projectile");
		if (all.size() == pulses)
			return null;
		Vector3 fromSentry = new Vector3();
		return Vector3.Sub(fromSentry, all.get(all.size() - 1).WorldTransform.Translate, sentry.WorldTransform.Translate).Dot(axis);
	}

	@Test
	public void ASentryFiresToTheSideBenetIsOnAndIdlesWhenHeIsOutOfReach() {
		Device device = Play.NewGame(storage.getRoot().toPath(), "Dash");
		Entity sentry = null;
		for (Entity entity : Play.Tagged("Default"))
			if (entity.GetName().equals("Sentry"))
				sentry = entity;
		assertNotNull(sentry);

		// Jumping, he neither falls where he is put nor is blown up.
		Play.Benet().Jump(true);
		// A null result unboxes here and throws NullPointerException instead of failing the
		// assertion.
		assertTrue(PulseWithBenetAt(device, sentry, 2.0f) > 0.0f);
		assertTrue(PulseWithBenetAt(device, sentry, -2.0f) < 0.0f);
		// This runs last, so the two pulses above are already counted when the idle sentry is
		// checked.
		assertNull(PulseWithBenetAt(device, sentry, 20.0f));
	}
}
