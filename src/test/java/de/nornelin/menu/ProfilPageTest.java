/*
 * Exercises the profile page reached from the main menu. The tests cover typing and saving new
 * profiles, choosing an avatar, deleting a profile while another is active, loading an old profile
 * file with fewer achievement entries, shortening a long name on its tile, and refusing or
 * accepting online account names against a local server on port 8081. The helpers type into the
 * page's native edit fields and press its buttons through action. Each check reads the id or text
 * of the dialog an action raises, or reads the saved file back with MenuData.readData.
 */
package de.nornelin.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import asyncserver.AsyncServerStandIn;
import de.daltatra.alhambra.AppRunner;
import de.daltatra.alhambra.MainActivity;
import de.nornelin.nativ.Nativ;

import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Profiles and the online account on the profile page, reached from the main menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class ProfilPageTest {

	/** Types into a field as a person does: the field takes the focus, gets the text, then the keyboard's done key. */
	static void type(ProfilPage pp, int field, String text) throws InterruptedException {
		// Each text field's native view is an EditText, so text can be set on it directly.
		EditText et = (EditText) pp.tViews[field].nativUIView;
		et.requestFocus();
		et.setText(text);
		// The done action comes after the text, as a keyboard sends it, so the page sees the
		// finished text.
		et.onEditorAction(EditorInfo.IME_ACTION_DONE);
		AppRunner.waitMs(100);
	}

	/** Opens the profile page from the main menu and starts a new profile with the typed name, saved. */
	static ProfilPage newProfile(ActivityController<MainActivity> c, String name) throws Exception {
		AppRunner.tap(c.get(), 266, 515); // profiles
		ProfilPage pp = (ProfilPage) MenuMaster.backGrounds[5];
		pp.action(ProfilPage.BUT_NEW_PROFIL);
		type(pp, ProfilPage.TV_NAME, name);
		pp.action(ProfilPage.BUT_SAVE_PROFIL);
		// Saving a new profile raises dialog 3. It is closed here so the caller starts with no
		// modal dialog open.
		assertEquals(3, AppRunner.dialogId());
		MenuMaster.delModalDialog();
		return pp;
	}

	@Test
	public void aTypedProfileIsKeptInTheFileUntilItIsDeleted() throws Exception {
		ActivityController<MainActivity> c = AppRunner.start(null);
		ProfilPage pp = newProfile(c, "Anna");
		AppRunner.tap(c.get(), 292, 420); // the avatar opens the avatar chooser
		AppRunner.tap(c.get(), 457, 390); // its third picture
		pp.action(ProfilPage.BUT_SAVE_PROFIL);
		// Reading the file back means the avatar check tests what was saved, not only the profile
		// in memory.
		MenuData.readData();
		assertEquals("av3.png", ((AlhambraMUser) MUser.getUser("Anna")).avatarImage);

		MenuMaster.delModalDialog();
		// Leaving the opened profile lets newProfile press new profile again from the list.
		pp.back();
		newProfile(c, "Bob");
		pp.back();
		// The activate and delete buttons act on the current id, an index into the user list, so
		// the id is set before each of them.
		pp.setCurrentId(MUser.user.indexOf(MUser.getUser("Bob")));
		pp.action(ProfilPage.BUT_ACTIVATE);
		pp.setCurrentId(MUser.user.indexOf(MUser.getUser("Anna")));
		pp.action(ProfilPage.BUT_DEL_PROFIL);
		// Deleting first asks with dialog 1, and action 0 on that dialog answers yes.
		assertEquals(1, AppRunner.dialogId());
		((DialogView) MenuMaster.modalDialog).action(0); // yes
		MenuData.readData();
		assertNull(MUser.getUser("Anna"));
		// the active profile, after the deleted one, is still the active one
		assertEquals("Bob", MUser.user.get(Factory.getAlhambraConfig().activeId).name);
		c.pause().stop().destroy();
	}

	@Test
	public void aProfileSavedWithFewerAchievementsThanDefinedKeepsItsProgressAndRecordsOverRestarts() throws Exception {
		// saved before more achievements were defined: one achievement entry, then one record
		try (OutputStream out = RuntimeEnvironment.getApplication().openFileOutput("users", Context.MODE_PRIVATE)) {
			// The line holds one achievement entry (play, progress 5, level 1), then a record
			// count of one and the points record with 120. Achievements and records defined later
			// are absent from it.
			out.write("V:1\nCarl -1 \t \t av2.png 5 2 0 1500.0 350.0 0.06 1 play 5 1 1 points 120\n".getBytes("UTF-8"));
		}
		ActivityController<MainActivity> c = AppRunner.start(null);
		c.pause().stop().destroy();
		c = AppRunner.launch(null); // the app anew, with the files the first start wrote
		AlhambraMUser carl = (AlhambraMUser) MUser.getUser("Carl");
		assertEquals(120, carl.findRecord("points").value);
		// A record or achievement missing from the old line reads as zero after both starts, while
		// the ones present keep their values.
		assertEquals(0, carl.findRecord("wall").value);
		assertEquals(5, carl.findAchievement("play").progress);
		assertEquals(1, carl.findAchievement("play").levelFullfilled);
		assertEquals(0, carl.findAchievement("won").progress);
		c.pause().stop().destroy();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aLongProfileNameStaysShortenedToItsTileFrameAfterFrame() throws Exception {
		ActivityController<MainActivity> c = AppRunner.start(null);
		// This name is wider than the 170 pixels its tile allows at the name's font size.
		ProfilPage pp = newProfile(c, "Maximilian Alexander Hohenberg");
		View root = c.get().getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		// Drawing twice checks that the second frame keeps the shortened name, neither restoring
		// the full name nor losing the ellipsis.
		for (int frame = 0; frame < 2; frame++) {
			root.draw(new Canvas(b));
			assertTrue(pp.avatar.paintName, pp.avatar.paintName.endsWith("..."));
			assertTrue(Nativ.getStringWidth("Helvetica", pp.avatar.fontSizeName, pp.avatar.paintName) <= 170);
		}
		c.pause().stop().destroy();
	}

	@Test
	public void aTakenProfileNameAndAShortOnlineNameAreRefused() throws Exception {
		ActivityController<MainActivity> c = AppRunner.start(null);
		ProfilPage pp = newProfile(c, "Anna");
		pp.action(ProfilPage.BUT_NEW_PROFIL);
		type(pp, ProfilPage.TV_NAME, "Anna");
		pp.action(ProfilPage.BUT_SAVE_PROFIL);
		// A name already used by a profile raises dialog 15 instead of saving.
		assertEquals(15, AppRunner.dialogId());

		MenuMaster.delModalDialog();
		// The first press shows the registration fields, and the second, after the typing, sends
		// the registration.
		pp.action(ProfilPage.BUT_REGISTER);
		type(pp, ProfilPage.TV_ONLINE_NAME, "ab");
		type(pp, ProfilPage.TV_ONLINE_PW, "abc");
		type(pp, ProfilPage.TV_ONLINE_PW_REPEAT, "abc");
		pp.action(ProfilPage.BUT_REGISTER);
		// The two-letter online name is refused with dialog 18, while the three-letter password
		// and its matching repeat are entered as usual.
		assertEquals(18, AppRunner.dialogId());
		c.pause().stop().destroy();
	}

	@Test
	public void anAccountIsRegisteredAndLoggedInButATakenNameIsRefused() throws Exception {
		AsyncServerStandIn server = new AsyncServerStandIn();
		// The server answers registration and login on port 8081. The finally block stops it even
		// when an assertion fails, so the port is free again.
		server.start(8081);
		try {
			ActivityController<MainActivity> c = AppRunner.start(null);
			ProfilPage pp = newProfile(c, "Bea");
			pp.action(ProfilPage.BUT_REGISTER);
			type(pp, ProfilPage.TV_ONLINE_NAME, "bea");
			type(pp, ProfilPage.TV_ONLINE_PW, "pw1");
			type(pp, ProfilPage.TV_ONLINE_PW_REPEAT, "pw1");
			pp.action(ProfilPage.BUT_REGISTER);
			// Dialog 9 follows a successful registration. Saving the profile afterwards stores the
			// online name in the file.
			assertEquals(9, AppRunner.dialogId());
			pp.action(ProfilPage.BUT_SAVE_PROFIL);
			MenuData.readData();
			assertEquals("bea", MUser.getUser("Bea").onlineName);

			pp.action(ProfilPage.BUT_LOGOFF);
			pp.action(ProfilPage.BUT_LOGIN);
			type(pp, ProfilPage.TV_ONLINE_NAME, "bea");
			type(pp, ProfilPage.TV_ONLINE_PW, "pw1");
			pp.action(ProfilPage.BUT_LOGIN);
			// Logging in again with the same name and password raises dialog 8.
			assertEquals(8, AppRunner.dialogId());

			pp.action(ProfilPage.BUT_LOGOFF);
			pp.action(ProfilPage.BUT_REGISTER);
			type(pp, ProfilPage.TV_ONLINE_NAME, "bea");
			type(pp, ProfilPage.TV_ONLINE_PW, "other");
			type(pp, ProfilPage.TV_ONLINE_PW_REPEAT, "other");
			pp.action(ProfilPage.BUT_REGISTER);
			// A second registration of the same name shows the refusal as the dialog text, and the
			// page stays in register mode so the entry can be changed.
			assertEquals("This name is already taken.", ((DialogView) MenuMaster.modalDialog).text);
			assertEquals(ProfilPage.REGMODE_REGISTER, pp.getRegMode());
			c.pause().stop().destroy();
		} finally {
			server.stop();
		}
	}
}
