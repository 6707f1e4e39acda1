/*
 * Lists the locally stored player profiles and edits one profile's name, avatar and online account
 * on a page with two sub-pages: subPage 0 selects, activates, deletes or creates a profile, and
 * subPage 1 edits it and handles online login and registration. Every button, chooser and
 * help-button press arrives in action() as one encoded int. Most handlers change currentId,
 * currentUser, regMode or subPage and set updateButtons, which the next rundo() applies. layoutBox
 * derives what is visible from subPage and regMode and places everything in a scaled box, and
 * BoxView draws labels from the same state. The old* fields hold the last saved values, so save,
 * back and cancel can compare against them and roll back; setLanguage must run before any layout
 * because it creates the buttons array.
 */
package de.nornelin.menu;

import de.nornelin.gen.Dimension;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.ImageButton;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.gen.TextInputListener;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.Async;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Vector;

/**
 * Page for Profile Data
 */

public class ProfilPage extends AlhambraBackgroundView implements TextInputListener {
      /**
       * Online account state of currentUser. NEW offers login and register, LOGIN and REGISTER
       * show the credential fields with a cancel button, and LOGOFF means an online name is set.
       */
      public static final int REGMODE_NEW = 0;
      public static final int REGMODE_REGISTER = 1;
      public static final int REGMODE_LOGIN = 2;
      public static final int REGMODE_LOGOFF = 3;

      /**
       * Indices into tViews, and the ids that setTextFieldValue and getTextFieldValue take.
       */
      public static final int TV_NAME = 0;
      public static final int TV_ONLINE_NAME = 1;
      public static final int TV_ONLINE_PW = 2;
      public static final int TV_ONLINE_PW_REPEAT = 3;

      /**
       * Indices into buttons and buttonImageNames, in the same order. Each button also sends its
       * index as its action id, so these double as action() cases.
       */
      public static final int BUT_ACTIVATE = 0;
      public static final int BUT_NEW_PROFIL = 1;
      public static final int BUT_DEL_PROFIL = 2;
      public static final int BUT_SAVE_PROFIL = 3;
      public static final int BUT_REGISTER = 4;
      public static final int BUT_EDIT_PROFIL = 5;
      public static final int BUT_LOGIN = 6;
      public static final int BUT_LOGOFF = 7;
      public static final int BUT_CANCEL = 8;

      /**
       * Action ids for the avatar view and the two choosers; the help buttons use 100 and up, so
       * all ids fit the low 10 bits that action() reads.
       */
      public static final int AVATAR_PRESSED = 10;
      public static final int AVATAR_CHOOSE = 20;
      public static final int PROFIL_CHOOSE = 30;

      public static final int HELP_AVATAR = 100;
      public static final int HELP_ACTIVATE = 101;
      public static final int HELP_EDIT_PROFIL = 102;
      public static final int HELP_SAVE_PROFIL = 103;
      public static final int HELP_ONLINE_NAME = 104;
      public static final int HELP_REGISTER = 105;
      public static final int HELP_LOGIN = 106;

      /**
       * Placeholder texts for the four fields; they are filled in setLanguage, and
       * setTextFieldValue reads them.
       */
      String[] tPlaceHolder;
      /**
       * Scale applied to box, at most 1. Both layout() and changeEdit use it to turn box
       * coordinates into screen coordinates.
       */
      float useScale;
      /**
       * Set by handlers so that the next rundo() refreshes button states once, instead of each
       * handler doing it directly.
       */
      boolean updateButtons = false;
      AlhambraMUser currentUser = (AlhambraMUser) Factory.createMuser();
      /**
       * Index into MUser.user of the profile shown. -1 means a new, unsaved profile, and -2 is
       * written just before setCurrentId to make it reload even an unchanged id.
       */
      int currentId = -1;
      /**
       * The currentId held when subPage 1 was entered or a new profile was saved; back() returns
       * to it.
       */
      int lastId = -1;
      /**
       * Last non-negative id passed to setCurrentId; back() falls back to it when lastId is
       * negative.
       */
      int lastActiveId = -1;
      /**
       * Last saved values of currentUser. They are never null after setCurrentId, and
       * updateButtons and back() compare them with the live fields.
       */
      String oldName;
      String oldOnlineID;
      String oldOnlinePW;
      String oldAvatar;
      /**
       * 0 is the profile list and 1 the edit page; -1 until start() first selects 0.
       */
      int subPage = -1;
      int fromPage = -1;
      /**
       * False while the online name and password were typed but not yet confirmed by the server;
       * saveCurrentUser then discards them.
       */
      public boolean onlineValidated = true;
      public boolean ignoreOnlineDataLost = false;
      public boolean ignoreNotSaved = false;
      int regMode = REGMODE_NEW;
      /**
       * Snapshots pushed by setRegMode, oldest first, so cancel and back can undo one mode change
       * at a time.
       */
      Vector<RegModeStep> regModeStack = new Vector<>();

      String buttonImageNames[] = {"menu_but_activate_??.png", "menu_but_new_profil_??.png", "menu_but_del_profil_??.png",
              "menu_but_save_profil_??.png", "but_registrieren_??.png", "but_editprofile_??.png",
              "but_anmelden_??.png", "but_abmelden_??.png", "but_abbrechen_??.png"};
      ImageButton buttons[];
      /**
       * Top-to-bottom order of the subPage 0 buttons in portrait layout.
       */
      int[] buttonOrderA = {BUT_ACTIVATE, BUT_EDIT_PROFIL, BUT_DEL_PROFIL, BUT_NEW_PROFIL};
      /**
       * Order in which the visible online buttons are stacked below the fields on subPage 1.
       */
      int[] buttonOrderB = {BUT_LOGOFF, BUT_LOGIN, BUT_REGISTER, BUT_CANCEL};
      BoxView box = new BoxView();
      JavaView tvName, tvOnlineID, tvPassword, tvPassword2;
      JavaView[] tViews;
      AvatarView avatar;
      ProfilChooser avatarChooser;
      ProfilChooser profilChooser;
      ImageButton[] helpButtons;

      public ProfilPage(String name, int id) {
            super(name, id);
            addView(box);

            // Each field reports edits to this page through TextInputListener; shouldReturn and
            // changeEdit copy the texts into currentUser.
            tvName = new JavaView("TextField", new Rectangle(150, 40));
            Nativ.setTextViewListener(tvName.nativUIView, this);
            box.addView(tvName);

            tvOnlineID = new JavaView("TextField", new Rectangle(150, 40));
            Nativ.setTextViewListener(tvOnlineID.nativUIView, this);
            box.addView(tvOnlineID);

            tvPassword = new JavaView("TextField", new Rectangle(150, 40));
            Nativ.setTextViewListener(tvPassword.nativUIView, this);
            box.addView(tvPassword);

            tvPassword2 = new JavaView("TextField", new Rectangle(150, 40));
            Nativ.setTextViewListener(tvPassword2.nativUIView, this);
            box.addView(tvPassword2);

            tViews = new JavaView[]{tvName, tvOnlineID, tvPassword, tvPassword2};

            // The avatar doubles as a button: its press opens one of the two choosers, depending
            // on subPage.
            avatar = new AvatarView("");
            avatar.setActionReceiver(this);
            avatar.setActionId(AVATAR_PRESSED);
            box.addView(avatar);

            // Choosers are added to the page itself, not to box, with a raised z, so they draw
            // above the box and are placed in screen coordinates by layout().
            avatarChooser = new ProfilChooser();
            avatarChooser.setVisibleState(false);
            avatarChooser.setZ(10);
            avatarChooser.setActionReceiver(this);
            avatarChooser.setActionId(AVATAR_CHOOSE);
            addView(avatarChooser);

            profilChooser = new ProfilChooser();
            profilChooser.setVisibleState(false);
            profilChooser.setZ(10);
            profilChooser.setActionReceiver(this);
            profilChooser.setActionId(PROFIL_CHOOSE);
            addView(profilChooser);

            // One per HELP_ constant.
            helpButtons = new ImageButton[7];
            for (int i = 0; i < helpButtons.length; i++) {
                  // Action ids run from HELP_AVATAR upward, so helpButtons[i] answers for
                  // HELP_AVATAR + i.
                  helpButtons[i] = new ImageButton("fragezeichen.png", i + HELP_AVATAR, this);
                  helpButtons[i].setVisibleState(false);
                  box.addView(helpButtons[i]);
            }
      }

      /**
       * Rebuilds the buttons with images for the new language, fills the placeholders, reloads the
       * fields and reselects the profile. Must run before layout() or updateButtons, since the
       * buttons array is null until then.
       */
      public void setLanguage(String lang) {
            if (buttons == null) buttons = new ImageButton[buttonImageNames.length];
            for (int i = 0; i < buttonImageNames.length; i++) {
                  if (buttons[i] != null) {
                        buttons[i].removeView(buttons[i]);
                  }
                  buttons[i] = new ImageButton(buttonImageNames[i], i, this);
                  box.addView(buttons[i]);
            }
            // The placeholders must exist before the loop below, because setTextFieldValue reads
            // tPlaceHolder[id].
            tPlaceHolder = new String[] {MenuMaster.getText("Profil_1"), MenuMaster.getText("Profil_2"),
                  MenuMaster.getText("Profil_3"), MenuMaster.getText("Profil_4")};
            for (int i = 0; i < tViews.length; i ++) {
                  String str = "";
                  if (currentId > -1) {
                        // The repeat-password field has no case and is always cleared.
                        switch (i) {
                              case TV_NAME:
                                    str = currentUser.name;
                                    break;
                              case TV_ONLINE_NAME:
                                    str = currentUser.onlineName;
                                    break;
                              case TV_ONLINE_PW:
                                    str = currentUser.onlinePwd;
                                    break;
                        }
                  }
                  setTextFieldValue(i, str);
            }
            // Writing -2 makes setCurrentId reload even when cid equals currentId; a page with no
            // selection takes the configured active profile.
            int cid = currentId;
            currentId = -2;
            if (cid == -1) cid = Factory.getAlhambraConfig().activeId;
            setCurrentId(cid);
            updateButtons = true;
            super.setLanguage(lang);
      }

      /**
       * Applies a deferred button refresh, at most once per call, after the normal frame work.
       */
      public void rundo() {
            super.rundo();
            if (updateButtons) {
                  updateButtons = false;
                  updateButtons();
            }
      }

      /**
       * Derives enabled states from the selection and the saved snapshot; it only enables, while
       * layoutBox decides what is shown.
       */
      public void updateButtons() {
            AlhambraMConfig cfg = Factory.getAlhambraConfig();
            // Activate is offered only for a stored profile that is not already the active one.
            buttons[BUT_ACTIVATE].setEnabled(currentId != cfg.activeId && currentId > -1);
            buttons[BUT_DEL_PROFIL].setEnabled(currentId > -1);
            buttons[BUT_EDIT_PROFIL].setEnabled(currentId > -1);
            // Save is enabled when the name or avatar changed, or when the online data changed and
            // has been confirmed. Unconfirmed online edits alone never enable it.
            if (currentUser != null && oldName != null && oldOnlinePW != null && oldOnlineID != null && oldAvatar != null) {
                  if (buttons[BUT_SAVE_PROFIL].isVisible()) {
                        buttons[BUT_SAVE_PROFIL].setEnabled(!oldName.equals(currentUser.name)
                              || (onlineValidated && (!oldOnlineID.equals(currentUser.onlineName) || !oldOnlinePW.equals(currentUser.onlinePwd)))
                              || !oldAvatar.equals(currentUser.avatarImage));
                  }
            }
            // When the mode is back to the one the first snapshot was taken in and there is
            // nothing to save, the undo history is dropped.
            if (!regModeStack.isEmpty()) {
                  if (regMode == regModeStack.get(0).mode && !buttons[BUT_SAVE_PROFIL].isEnabled()) {
                        regModeStack.clear();
                  }
            }
            // Outside REGMODE_NEW, register needs an online name; in NEW it is always enabled,
            // because a press there only switches mode.
            if (regMode != REGMODE_NEW && (currentUser.onlineName == null || currentUser.onlineName.isEmpty())) {
                  if (buttons[BUT_REGISTER].isVisible()) {
                        buttons[BUT_REGISTER].setEnabled(false);
                  }
            }
            else buttons[BUT_REGISTER].setEnabled(true);
      }

      /**
       * From page 0, with nothing selected yet, the configured active profile is preselected; the
       * first start always opens the list.
       */
      public void start(int fromPageId) {
            super.start(fromPageId);
            fromPage = fromPageId;
            if (fromPageId == 0 && currentId < 0) {
                  AlhambraMConfig cfg = Factory.getAlhambraConfig();
                  if (cfg.activeId > -1 && currentId < 0) setCurrentId(cfg.activeId);
            }
            if (subPage < 0) setSubPage(0);

      }

      /**
       * Positions whichever chooser is visible, profile chooser only if the avatar chooser is
       * hidden, next to the avatar in screen space.
       */
      public void layout() {
            super.layout();
            layoutBox();
            //Position avatar-chooser
            ProfilChooser chooser = null;
            if (avatarChooser.isVisible()) chooser = avatarChooser;
            else if (profilChooser.isVisible()) chooser = profilChooser;
            if (chooser != null) {
                  float a = 0;
                  int x, y;
                  double s;
                  // In portrait the chooser is turned 90 degrees and scaled so its width fits the
                  // page height; for example a height of 800 and a chooser width of 1000 give s =
                  // 0.8, while a narrower chooser keeps s = 1.
                  if (Nativ.getScreenWidth() < Nativ.getScreenHeight()) {
                        s = Math.min(1, getHeight() / (double) chooser.getWidth());
                        // Converts the avatar's box position to the screen with useScale and the
                        // box's centre, offset by 30 toward the box edge.
                        x = (int) (box.getCenter().x + box.getHeight() * useScale / 2 - (avatar.getCenter().y - 30) * useScale);
                        y = getHeight() / 2;
                        a = 90;
                  }
                  else {
                        s = Math.min(1, getWidth() / (double) chooser.getWidth());
                        x = getWidth() / 2;
                        y = (int) (avatar.getCenter().y * useScale + (box.getCenter().y - box.getHeight() * useScale / 2) - 30 * useScale);
                  }
                  // The centre is set while the scale is still 1, and the fitting scale s is
                  // applied afterwards.
                  chooser.setRotateScale(1, 1, a);
                  chooser.setCenter(x, y);
                  chooser.setRotateScale(s, s, a);
            }
      }

      /**
       * Sets the visibility of every field and button from subPage and regMode, computes their
       * centres in box coordinates, then sizes, centres and scales the box on useableRect.
       */
      protected void layoutBox() {
            tViews[TV_NAME].setVisibleState(subPage == 1);
            // Both credential fields show only in LOGIN and REGISTER; the repeat field shows only
            // in REGISTER.
            tViews[TV_ONLINE_NAME].setVisibleState(subPage == 1 && (regMode == REGMODE_LOGIN || regMode == REGMODE_REGISTER));
            tViews[TV_ONLINE_PW].setVisibleState(subPage == 1 && (regMode == REGMODE_LOGIN || regMode == REGMODE_REGISTER));
            tViews[TV_ONLINE_PW_REPEAT].setVisibleState(subPage == 1 && regMode == REGMODE_REGISTER);

            buttons[BUT_ACTIVATE].setVisibleState(subPage == 0);
            buttons[BUT_DEL_PROFIL].setVisibleState(subPage == 0);
            buttons[BUT_EDIT_PROFIL].setVisibleState(subPage == 0);
            buttons[BUT_SAVE_PROFIL].setVisibleState(subPage == 1 && (regMode != REGMODE_LOGIN && regMode != REGMODE_REGISTER));
            buttons[BUT_NEW_PROFIL].setVisibleState(subPage == 0);
            buttons[BUT_LOGIN].setVisibleState(subPage == 1 && (regMode == REGMODE_NEW || regMode == REGMODE_LOGIN));
            buttons[BUT_LOGOFF].setVisibleState(subPage == 1 && regMode == REGMODE_LOGOFF);
            buttons[BUT_REGISTER].setVisibleState(subPage == 1 && (regMode == REGMODE_NEW || regMode == REGMODE_REGISTER));
            buttons[BUT_CANCEL].setVisibleState(subPage == 1 && (regMode == REGMODE_LOGIN || regMode == REGMODE_REGISTER));
            // Centres are collected first and applied only after the box has its final frame and
            // scale.
            HashMap<JavaView, JvPoint> centers = new HashMap<>();
            // help holds the y where the first hidden field would sit; the visible online buttons
            // are stacked from there downward.
            int help = -1;
            Dimension size;
            int h, y = -1;
            int cbdy = buttons[BUT_ACTIVATE].getHeight() + 10;
            int x2;
            // Landscape: a 693-wide box with the avatar on the left and the buttons in a column at
            // x2 = (int)(198 * 2.5) = 495, since x1 = (int)(693 / 3.5) = 198.
            if (useableRect.width > useableRect.height) {
                  h = 312;
                  if (subPage == 1) h += 50;
                  size = new Dimension(693, h);
                  int x1 = (int) (size.width / 3.5);
                  x2 = (int) (x1 * 2.5);
                  int cbdx = buttons[BUT_ACTIVATE].getWidth() / 2;
                  int cbdy2 = buttons[BUT_ACTIVATE].getHeight() / 2;
                  centers.put(buttons[BUT_ACTIVATE], new JvPoint(cbdx + 15, size.height - 15 - cbdy2));
                  int[] bo = {BUT_ACTIVATE, BUT_EDIT_PROFIL, BUT_DEL_PROFIL, BUT_NEW_PROFIL};
                  // Centres the four-button column vertically. With 60 px buttons (cbdy 70, cbdy2
                  // 30) and h 312, y starts at (312 - 280 + 10) / 2 + 30 = 51 and steps 121, 191,
                  // 261.
                  y = (size.height - bo.length * cbdy + 10) / 2 + cbdy2;
                  for (int i = 0; i < bo.length; i++) {
                        centers.put(buttons[bo[i]], new JvPoint(x2, y));
                        y += cbdy;
                  }

                  // Fields are as wide as a button minus 5 and right-aligned with a 15 margin; the
                  // name field is lifted one row above the others.
                  int tvw = cbdx * 2 - 5;
                  int tvy = cbdy2 + 65;
                  for (int i = 0; i < tViews.length; i++) {
                        tViews[i].setFrame(0, 0, tvw, 40);
                        centers.put(tViews[i], new JvPoint(size.width - tvw / 2 - 15, tvy - (i == 0 ? cbdy : 0)));
                        // Only the first hidden field sets help; when it is the password field at
                        // index 1, one row is added.
                        if (help < 0 && !tViews[i].isVisible()) help = tvy + (i == 1 ? cbdy : 0);
                        tvy += cbdy;
                  }
                  if (help < 0) help = tvy;

                  avatar.setRotateScale(1, 1, 0);
                  if (subPage == 0) {
                        centers.put(avatar, new JvPoint(x1, size.height / 2));
                  }
                  else centers.put(avatar, new JvPoint(126, 176));
                  // x2 becomes the left edge of the field column, where the online buttons and the
                  // save button are centred.
                  x2 = size.width - tvw - 15;
            }
            else {
                  // Portrait: 360 wide on the list and 480 on the edit page. The height is four
                  // button rows plus 272, with another 155 on the edit page, so 60 px buttons give
                  // 552 and 707.
                  int w = (subPage == 0) ? 360 : 480;
                  h = buttonOrderA.length * (buttons[0].getHeight() + 10);
                  h += 272;
                  if (subPage == 1) h += 155;
                  size = new Dimension(w,h);

                  int dy = 50;
                  avatar.setRotateScale(1, 1, 0);
                  // On the edit page the avatar moves to the right and everything is shifted down
                  // by dy = 50.
                  centers.put(avatar, new JvPoint((subPage == 0) ? size.width / 2 : size.width - 126, ((subPage == 1) ? dy : 0) + 126));

                  y = ((subPage == 1) ? dy : 0) + 272;
                  for (int i = 0; i < buttonOrderA.length; i ++) {
                        int dx = buttons[buttonOrderA[i]].getWidth();
                        centers.put(buttons[buttonOrderA[i]], new JvPoint(size.width / 2, y));
                        //set textFields
                        if (i < tViews.length) {
                              tViews[i].setFrame(0, 0, dx, 40);
                              // Each field shares a row with a button; the name field is lifted
                              // 282 so it sits up beside the avatar.
                              centers.put(tViews[i], new JvPoint(size.width - 126, y - (i == TV_NAME ? 282 : 0)));
                              if (help < 0 && !tViews[i].isVisible()) help = y + (i == 1 ? cbdy : 0);
                        }
                        else if (help < 0) help = y + cbdy;
                        y += dy;
                  }
                  if (help < 0) help = y;
                  x2 = size.width / 2;
            }
            // Invisible online buttons are skipped, so the visible ones stack without gaps.
            for (int i = 0; i < buttonOrderB.length; i++) {
                  if (!buttons[buttonOrderB[i]].isVisible()) continue;
                  centers.put(buttons[buttonOrderB[i]], new JvPoint(x2, help));
                  help += cbdy;
            }
            centers.put(buttons[BUT_SAVE_PROFIL], new JvPoint(x2, size.height - 40));

            box.setRotateScale(1,1,0);
            box.setFrame(0, 0, size.width, size.height);
            // Scale that fits the box into useableRect, never enlarged. For example 640x360 usable
            // for a 693x312 box gives min(0.923, 1.154) = 0.923, and a larger screen is capped at
            // 1.
            useScale = Math.min((float) useableRect.width / size.width, (float) useableRect.height / size.height);
            if (useScale > 1) useScale = 1;
            box.setCenter(useableRect.x + useableRect.width / 2, useableRect.y + useableRect.height / 2);
            box.setRotateScale(useScale, useScale, 0);
            box.repaint();
            for (JavaView jv : centers.keySet()) {
                  jv.setCenter(centers.get(jv));
            }

            //Buttons for "Infos"
            layoutHelpButton(HELP_AVATAR, avatar);
            layoutHelpButton(HELP_ACTIVATE, buttons[BUT_ACTIVATE]);
            layoutHelpButton(HELP_EDIT_PROFIL, buttons[BUT_EDIT_PROFIL]);
            layoutHelpButton(HELP_SAVE_PROFIL, buttons[BUT_SAVE_PROFIL]);
            layoutHelpButton(HELP_ONLINE_NAME, tViews[TV_ONLINE_NAME]);
            layoutHelpButton(HELP_REGISTER, buttons[BUT_REGISTER]);
            layoutHelpButton(HELP_LOGIN, buttons[BUT_LOGIN]);
            box.repaint();
      }

      /**
       * Shows the help icon of a visible target beside it, or hides it. The id is turned into a
       * helpButtons index by subtracting HELP_AVATAR.
       */
      protected void layoutHelpButton(int buttonId, JavaView button) {
            int id = buttonId - HELP_AVATAR;
            if (button.isVisible()) {
                  helpButtons[id].setVisibleState(true);
                  JvPoint pt = button.getCenter();
                  // On the edit page the avatar's icon goes below it in landscape and to its left
                  // in portrait, half of both widths plus 10 away.
                  if (button == avatar && subPage == 1) {
                        if (Nativ.getScreenWidth() > Nativ.getScreenHeight()) {
                              int dy = button.getWidth();
                              dy += helpButtons[id].getWidth();
                              helpButtons[id].setCenter(pt.x, pt.y + dy / 2 + 10);
                        }
                        else {
                              int dx = button.getWidth();
                              dx += helpButtons[id].getWidth();
                              helpButtons[id].setCenter(pt.x - dx / 2 - 10, pt.y);
                        }
                  }
                  else {
                        int dx = button.getWidth();
                        dx += helpButtons[id].getWidth();
                        // The online-name field gets its icon on the left and all other targets
                        // get it on the right.
                        if (button == tViews[TV_ONLINE_NAME]) helpButtons[id].setCenter(pt.x - dx / 2 - 10, pt.y);
                        else helpButtons[id].setCenter(pt.x + dx / 2 + 10, pt.y);
                  }
            }
            else {
                  helpButtons[id].setVisibleState(false);
            }
      }

      /**
       * Any touch on the page first hides an open chooser, then goes through normal dispatch.
       */
      public void motionEvent(GeneralMotionEvent event) {
            if (avatarChooser.isVisible()) avatarChooser.setVisibleState(false);
            if (profilChooser.isVisible()) profilChooser.setVisibleState(false);
            super.motionEvent(event);
      }

      /**
       * Dispatches all presses on this page. The low 10 bits are the action id and the next 10 an
       * argument: what = (3 << 10) | 20 = 3092 gives id 20 (AVATAR_CHOOSE) and val 3.
       */
      public void action(int what) {
            int id = (what & 0x3ff);
            int val = ((what >> 10) & 0x3ff);
            switch (id) {
                  case BUT_ACTIVATE:
                        // Makes the shown profile the active one, saves the config and puts the
                        // user into the current game's player list.
                        if (currentId > -1) {
                              AlhambraMConfig cfg = Factory.getAlhambraConfig();
                              cfg.activeId = currentId;
                              MenuData.writeConfig();
                              //set- or replace ActiveUser
                              int ind = -1;
                              int ind0 = -1;
                              MUser[] spiel = MenuData.spiel.getPlayer();
                              // Looks for exactly one non-bot player (bot < 0) to replace. A
                              // second one sets ind to -2 and nothing changes; with none, the
                              // first empty slot takes the user. For example [bot, null, human]
                              // replaces index 2.
                              for (int i = 0; i < spiel.length; i++) {
                                    if (spiel[i] == null) {
                                          if (ind0 == -1) ind0 = i;
                                    }
                                    else if (spiel[i].bot < 0) {
                                          if (ind != -1) {
                                                ind = -2;
                                                break;
                                          }
                                          ind = i;
                                    }
                              }
                              if (ind > -2) {
                                    if (ind > -1) spiel[ind] = currentUser;
                                    else if (ind0 > -1) spiel[ind0] = currentUser;
                              }
                              updateButtons = true;
                        }
                        break;
                  case BUT_NEW_PROFIL:
                        // -2 forces setCurrentId(-1) to build a fresh user even when -1 is already
                        // selected.
                        currentId = -2;
                        setCurrentId(-1);
                        setSubPage(1);
                        break;
                  case BUT_DEL_PROFIL:
                        if (currentId > -1) {
                              // The first press opens confirmation dialog 1; deletion runs only
                              // when this action arrives while that dialog is up.
                              if (MenuMaster.modalDialog != null && MenuMaster.modalDialog.getId() == 1) { //delete User
                                    MUser.user.removeElementAt(currentId);
                                    AlhambraMConfig cfg = Factory.getAlhambraConfig();
                                    // The active index follows the removed entry: active 3 with
                                    // entry 1 removed becomes 2, and deleting the active profile
                                    // leaves none active.
                                    if (cfg.activeId == currentId) cfg.activeId = -1;
                                    else if (cfg.activeId > currentId) cfg.activeId--;
                                    currentId = -2;
                                    setCurrentId(cfg.activeId);
                                    MenuData.writeConfig();
                                    MenuData.writeData();
                                    layout();
                                    updateButtons = true;
                                    // Leaves the switch early; super.action still runs.
                                    break;
                              }
                              else {
                                    MenuMaster.addModalDialog(1);
                              }
                        }
                        break;
                  case BUT_SAVE_PROFIL:
                        saveCurrentUser();
                        // After an explicit save there is nothing left to cancel.
                        regModeStack.clear();
                        break;
                  case BUT_REGISTER:
                        // A disabled register button returns here without reaching super.action.
                        if (buttons[BUT_REGISTER].isEnabled()) {
                              // The first press only switches to the register form and marks the
                              // online data as unconfirmed; the second press checks and submits
                              // it.
                              if (regMode == REGMODE_NEW) {
                                    setRegMode(REGMODE_REGISTER);
                                    onlineValidated = false;
                              }
                              else {
                                    String uname = currentUser.onlineName;
                                    String pw = currentUser.onlinePwd;
                                    String pw2 = getTextFieldValue(TV_ONLINE_PW_REPEAT);
                                    String validChars = MenuMaster.getText("ValidChars");
                                    String invalidChars = MenuMaster.getText("InvalidChars");
                                    //check name/pw
                                    if (uname.length() < 3 || pw.length() < 3 || uname.length()> 30 || pw.length()> 30) {
                                          MenuMaster.addModalDialog(18);
                                          return;
                                    }
                                    for (int i = 0; i < uname.length(); i++) {
                                          if (validChars.indexOf(uname.substring(i, i + 1)) == -1) {
                                                MenuMaster.addModalDialog(17);
                                                return;
                                          }
                                    }
                                    if (!pw.equals(pw2)) {
                                          MenuMaster.addModalDialog(16);
                                          return;
                                    }
                                    for (int i = 0; i < pw.length(); i++) {
                                          if (invalidChars.indexOf(pw.substring(i, i + 1)) > -1) {
                                                MenuMaster.addModalDialog(19);
                                                return;
                                          }
                                    }
                                    MenuMaster.addModalDialog(6);
                                    // A null reply opens dialog 5 and leaves the switch without
                                    // relayout. An empty reply is taken as an existing account and
                                    // logs in; any other reply leads to a registration attempt.
                                    String ok = Async.isRegisteredUserOnline(currentUser.onlineName, currentUser.onlinePwd, Factory.ASYNC_CONNECT_TYPE);
                                    if (ok == null) {
                                          MenuMaster.addModalDialog(5);
                                          break;
                                    }
                                    else if (!ok.isEmpty()) {
                                          // Same reply convention: null opens dialog 5, a
                                          // non-empty text is shown as a message, and an empty one
                                          // means registered, which moves the page to LOGOFF.
                                          ok = Async.registerUserOnline(currentUser.onlineName, currentUser.onlinePwd, Factory.ASYNC_CONNECT_TYPE);
                                          if (ok == null) {
                                                MenuMaster.addModalDialog(5);
                                                break;
                                          }
                                          else if (!ok.isEmpty()) {
                                                addMessageDialog(ok);
                                          }
                                          else {
                                                MenuMaster.addModalDialog(9);
                                                setRegMode(REGMODE_LOGOFF);
                                                regModeStack.clear();
                                                // Confirmed credentials may now enable save, and the
                                                // undo history is dropped.
                                                onlineValidated = true;
                                          }
                                    }
                                    else {
                                          MenuMaster.addModalDialog(8);
                                          setRegMode(REGMODE_LOGOFF);
                                          regModeStack.clear();
                                          onlineValidated = true;
                                    }
                              }
                              layoutBox();
                              updateButtons = true;
                              break;
                        }
                        return;
                  case BUT_EDIT_PROFIL:
                        setSubPage(1);
                        break;
                  case BUT_LOGIN:
                        // The first press opens the login form; the second checks the typed
                        // credentials, with the same reply handling as registration.
                        if (regMode == REGMODE_NEW) {
                              setRegMode(REGMODE_LOGIN);
                              onlineValidated = false;
                        }
                        else {
                              MenuMaster.addModalDialog(6);
                              String ok = Async.isRegisteredUserOnline(currentUser.onlineName, currentUser.onlinePwd, Factory.ASYNC_CONNECT_TYPE);
                              if (ok == null) {
                                    MenuMaster.addModalDialog(5);
                              }
                              else if (!ok.isEmpty()) {
                                    addMessageDialog(ok);
                              }
                              else {
                                    MenuMaster.addModalDialog(8);
                                    setRegMode(REGMODE_LOGOFF);
                                    regModeStack.clear();
                                    onlineValidated = true;
                              }
                        }
                        layoutBox();
                        updateButtons = true;
                        break;
                  case BUT_LOGOFF:
                        // Logging off clears the online name, password and all three credential
                        // fields; the cleared state counts as confirmed, so a save then keeps it.
                        setRegMode(REGMODE_NEW);
                        currentUser.setOnlineName("");
                        currentUser.setOnlinePwd("");
                        onlineValidated = true;
                        for (int i = TV_ONLINE_NAME; i <= TV_ONLINE_PW_REPEAT; i++) {
                              setTextFieldValue(i, "");
                        }
                        layoutBox();
                        updateButtons = true;
                        break;
                  case BUT_CANCEL:
                        regModeStepBack();
                        break;
                  case AVATAR_PRESSED:
                        //open profile chooser or avatar chooser
                        if (subPage == 0) {
                              if (avatarChooser.isVisible()) {
                                    avatarChooser.setVisibleState(false);
                              }
                              Vector<MUser> list = new Vector<>();
                              for (int i = 0; i < MUser.user.size(); i ++) {
                                    MUser user = MUser.user.get(i);
                                    if (user.equals(currentUser) || user.bot != -1) continue;
                                    list.add(user);
                              }
                              profilChooser.setProfilList(list);
                              profilChooser.setVisibleState(true);
                        }
                        else if (subPage == 1) {
                              if (profilChooser.isVisible()) {
                                    profilChooser.setVisibleState(false);
                              }
                              avatarChooser.setAvatarList();
                              avatarChooser.setVisibleState(true);
                        }
                        // layout() is needed here because only it places a chooser that has just
                        // become visible.
                        layout();
                        break;
                  case AVATAR_CHOOSE:
                        avatarChooser.setVisibleState(false);
                        // val indexes the avatar picture list; the change counts as unsaved until
                        // save.
                        currentUser.avatarImage = ProfilChooser.avatarPics[val];
                        avatar.setUser(currentUser);
                        updateButtons = true;
                        break;
                  case PROFIL_CHOOSE:
                        profilChooser.setVisibleState(false);
                        // val picks the pressed entry, and its user is found in MUser.user by
                        // reference to get the index.
                        AvatarView av = profilChooser.getAvatarView(val);
                        for (int i = 0; i < MUser.user.size(); i ++) {
                              MUser user = MUser.user.get(i);
                              if (user == av.user) {
                                    setCurrentId(i);
                                    break;
                              }
                        }
                        break;
                  case HELP_AVATAR:
                  case HELP_ACTIVATE:
                  case HELP_EDIT_PROFIL:
                  case HELP_SAVE_PROFIL:
                  case HELP_ONLINE_NAME:
                  case HELP_REGISTER:
                  case HELP_LOGIN:
                        // Help ids map to text keys from 1 upward, so HELP_REGISTER (105) shows
                        // "Help_6".
                        addMessageDialog(MenuMaster.getText("Help_" + (id - HELP_AVATAR + 1)));
                        break;
            }
            super.action(what);
      }

      /**
       * Opens a generic dialog and shows txt in it with only the first button.
       */
      private void addMessageDialog(String txt) {
            MenuMaster.addModalDialog(-1);
            ((DialogView)MenuMaster.modalDialog).setText(txt);
            ((DialogView)MenuMaster.modalDialog).setButtonsVisible(true, false);
      }

      /**
       * Validates and stores currentUser. It returns false with a dialog when the name is blank or
       * a new profile equals a stored one; otherwise it writes the data and takes a new snapshot.
       */
      public boolean saveCurrentUser() {
            boolean ok;
            if (!currentUser.name.trim().isEmpty()) {
                  //reset Data not validated
                  if (!onlineValidated) {
                        if (regMode == REGMODE_LOGOFF) {
                              currentUser.onlineName = oldOnlineID;
                              currentUser.onlinePwd = oldOnlinePW;
                        }
                        else {
                              currentUser.onlineName = "";
                              currentUser.onlinePwd = "";
                        }
                        for (int i = TV_ONLINE_NAME; i <= TV_ONLINE_PW_REPEAT; i++) {
                              setTextFieldValue(i, i == TV_ONLINE_NAME ? currentUser.onlineName : currentUser.onlinePwd);
                        }
                  }
                  // A new profile is checked for duplicates with equals, then appended and
                  // selected at its new last index.
                  if (currentId == -1) { //new Data
                        for (int i = 0; i < MUser.user.size(); i++) {
                              if (MUser.user.get(i).equals(currentUser)) {
                                    MenuMaster.addModalDialog(15);
                                    return false;
                              }
                        }
                        MUser.user.add(currentUser);
                        setCurrentId(MUser.user.size() - 1);
                        lastId = currentId;
                  }
                  //write Data to File
                  MenuData.writeData();
                  // The new snapshot makes updateButtons disable save until the next change.
                  oldAvatar = currentUser.avatarImage;
                  oldName = currentUser.name;
                  oldOnlineID = currentUser.onlineName;
                  oldOnlinePW = currentUser.onlinePwd;
                  updateButtons = true;
                  // The saved dialog 3 is not stacked twice when it is already shown.
                  if (MenuMaster.modalDialog == null || MenuMaster.modalDialog.getId() != 3) {
                        MenuMaster.addModalDialog(3);
                  }
                  ok = true;
            }
            else {
                  MenuMaster.addModalDialog(14);
                  ok = false;
            }
            return ok;
      }

      /**
       * Selects a profile, loads its fields and snapshot, and derives regMode from whether it has
       * an online name. The same id is a no-op, -1 builds a fresh user, and any other out-of-range
       * id returns before the fields and snapshot are touched.
       */
      public void setCurrentId(int id) {
            if (currentId != id) {
                  if (id > -1) lastActiveId = id;
                  if (id >= 0 && id < MUser.user.size()) {
                        currentId = id;
                        currentUser = (AlhambraMUser) MUser.user.get(id);
                  }
                  else if (id == -1) {
                        currentId = id;
                        currentUser = (AlhambraMUser) Factory.createMuser();
                        currentUser.init();
                  }
                  else return;
                  for (int i = 0; i < tViews.length; i++) {
                        String str = "";
                        if (id > -1) {
                              switch (i) {
                                    case TV_NAME:
                                          str = currentUser.name;
                                          break;
                                    case TV_ONLINE_NAME:
                                          str = currentUser.onlineName;
                                          break;
                                    case TV_ONLINE_PW:
                                          str = currentUser.onlinePwd;
                                          break;
                              }
                        }
                        setTextFieldValue(i, str);
                  }
                  if (id > -1) {
                        oldAvatar = currentUser.avatarImage != null ? currentUser.avatarImage : "";
                        oldName = currentUser.name != null ? currentUser.name : "";
                        oldOnlineID = currentUser.onlineName != null ? currentUser.onlineName : "";
                        oldOnlinePW = currentUser.onlinePwd != null ? currentUser.onlinePwd : "";
                  }
                  else {
                        // A new profile starts with an empty snapshot, so typing any name enables
                        // save.
                        oldAvatar = oldName = oldOnlineID = oldOnlinePW = "";
                  }
                  if (!oldOnlineID.isEmpty()) regMode = REGMODE_LOGOFF;
                  else regMode = REGMODE_NEW;
                  avatar.setUser(currentUser);
                  // The selected profile's online data counts as unconfirmed, so online edits
                  // alone do not enable save until a login or register succeeds.
                  onlineValidated = false;
                  updateButtons = true;
            }
      }

      public JavaView[] getTViews() {
            return tViews;
      }

      public int getRegMode() {
            return regMode;
      }

      // password fields (id >= TV_ONLINE_PW) use input type 1, the others 0
      public void setTextFieldValue(int id, String txt) {
            Nativ.setTextViewProp(tViews[id].nativUIView, tPlaceHolder[id], txt, (id >= TV_ONLINE_PW) ? 1 : 0);
      }

      /**
       * Reads the native field directly, so it can differ from currentUser until shouldReturn or
       * changeEdit copies it over.
       */
      public String getTextFieldValue(int id) {
            return Nativ.getText(tViews[id].nativUIView);
      }

      public boolean isOnlineValidated() {
            return onlineValidated;
      }

      /**
       * Copies all three editable texts into currentUser when a field returns.
       */
      @Override
      public void shouldReturn(Object nativUIView) {
            currentUser.setName(getTextFieldValue(TV_NAME));
            currentUser.setOnlineName(getTextFieldValue(TV_ONLINE_NAME));
            currentUser.setOnlinePwd(getTextFieldValue(TV_ONLINE_PW));
            updateButtons = true;
            avatar.repaint();
      }

      /**
       * Shifts the whole page so that the edited field stays visible, then syncs currentUser from
       * the fields.
       */
      @Override
      public void changeEdit(Object nativUIView, int after) {
            int y = (int) (Nativ.getScreenHeight() * 0.5);
            JavaView jv = (JavaView) nativUIView;
            // Screen y of the field's bottom edge: its box y plus height, scaled, plus the box's
            // top edge on screen.
            int yd = (int) ((jv.getY() + jv.getHeight())* useScale + (box.getCenter().y - box.getHeight() * useScale / 2));
            int d = jv.getHeight() / 2 - 5;
            // When editing begins (after == 0) and the field would reach below the middle of the
            // screen, the page is moved up. With a screen height of 800, a field height of 40 (d =
            // 15) and yd = 500, y becomes 400 - (500 - 380) = 280.
            if (after == 0) {
                  if (y - d < yd) {
                        y -= yd - (y - d - 5);
                  }
            }
            // Any other call brings the centre back to mid-screen, never lower.
            if (y > Nativ.getScreenHeight() / 2) y = Nativ.getScreenHeight() / 2;
            if (y != getCenter().y) {
                  NativAnimation anim = new NativAnimation(this);
                  anim.setDuration(5);
                  anim.setCenter(Nativ.getScreenWidth() / 2, y);
                  Nativ.startAnimation(anim);
            }
            currentUser.setName(getTextFieldValue(TV_NAME));
            currentUser.setOnlineName(getTextFieldValue(TV_ONLINE_NAME));
            currentUser.setOnlinePwd(getTextFieldValue(TV_ONLINE_PW));
            updateButtons = true;
      }

      /**
       * Matches the 30-character limit that registration checks.
       */
      public int getMaxLength(Object nativUIView) {
            return 30;
      }

      /**
       * Switching to the edit page records which profile to return to in lastId.
       */
      public void setSubPage(int id) {
            int oldPage = subPage;
            if (oldPage != id) {
                  subPage = id;
                  if (subPage == 1) {
                        lastId = currentId;
                  }
                  layoutBox();
                  updateButtons = true;
            }
      }

      /**
       * Pops the newest snapshot and restores its mode, fields, user texts and confirmation flag;
       * with an empty stack it only relays out.
       */
      public void regModeStepBack() {
            if (!regModeStack.isEmpty()) {
                  RegModeStep rms = regModeStack.remove(regModeStack.size() - 1);
                  regMode = rms.mode;
                  for (int i = 0; i < tViews.length; i ++) {
                        setTextFieldValue(i, rms.tvStrings[i]);
                  }
                  currentUser.name = rms.tvStrings[0];
                  currentUser.onlineName = rms.tvStrings[1];
                  currentUser.onlinePwd = rms.tvStrings[2];
                  onlineValidated = rms.regOK;
            }
            layoutBox();
            updateButtons = true;
      }

      /**
       * The snapshot is taken before regMode changes, so it records the mode being left.
       */
      public void setRegMode(int mode) {
            if (mode != regMode) {
                  regModeStack.addElement(new RegModeStep());
                  regMode = mode;
                  layoutBox();
            }
      }

      /**
       * Snapshot of the mode, all four field texts and the confirmation flag at the time it is
       * built. The field initialisers run before the constructor body reads the texts.
       */
      class RegModeStep {
            int mode = getRegMode();
            String[] tvStrings = new String[getTViews().length];
            boolean regOK;

            public RegModeStep() {
                  for (int i = 0; i < tViews.length; i++) {
                        tvStrings[i] = getTextFieldValue(i);
                  }
                  regOK = isOnlineValidated();
            }
      }

      /**
       * Back steps through several stages: close the top dialog, undo the last mode change, leave
       * an unchanged edit page by reloading lastId, or ask with dialog 13 when there are unsaved
       * changes.
       */
      public void back() {
            if (MenuMaster.modalDialog != null) {
                  MenuMaster.delModalDialog();
            }
            else if (subPage == 1 && !regModeStack.isEmpty()) regModeStepBack();
            else if (subPage > 0) {
                  if (subPage == 1) {
                        // Online differences count only when confirmed; with ignoreNotSaved set,
                        // unsaved edits are reverted to the snapshot instead.
                        if (ignoreNotSaved || ((oldName.equals(currentUser.name) && (!onlineValidated || (oldOnlineID.equals(currentUser.onlineName) && oldOnlinePW.equals(currentUser.onlinePwd))))
                                && oldAvatar.equals(currentUser.avatarImage))) {
                              //restore reg-data, which was not saved...
                              currentUser.avatarImage = oldAvatar;
                              currentUser.name = oldName;
                              currentUser.onlineName = oldOnlineID;
                              currentUser.onlinePwd = oldOnlinePW;
                              currentId = -2;
                              setCurrentId(lastId);
                        }
                        else {
                              MenuMaster.addModalDialog(13);
                              return;
                        }
                  }
                  //set an active id
                  if (lastId < 0 && lastActiveId >= 0) {
                        currentId = -2;
                        setCurrentId(lastActiveId);
                  }
                  setSubPage(subPage - 1);
                  // When the page was opened from another page, leaving the edit page also leaves
                  // this page.
                  if (fromPage > 0) {
                        MenuMaster.back();
                  }
            }
            else {
                  MenuMaster.back();
            }
            // The undo history only survives while the edit page stays open, as after dialog 13.
            if (subPage != 1) regModeStack.clear();
      }

      public void resetProfilChanges() {

      }

      /**
       * Saves the selection and sub-page as two Integers, in the order restoreState reads them.
       */
      public Serializable[] storeState() {
            return new Serializable[] {Nativ.castSerializable(new Integer(currentId)),
                  Nativ.castSerializable(new Integer(subPage))};
      }

      public void restoreState(Object[] data) {
            // The id must be set first, because setSubPage(1) copies currentId into lastId.
            setCurrentId(((Integer) data[0]));
            setSubPage((Integer) data[1]);
      }

      /**
       * Box that holds the controls; on the edit page it also draws the field frames and text
       * labels.
       */
      class BoxView extends MenuBoxView {
            public BoxView() {
                  super();
            }

            public void draw(Object g) {
                  super.draw(g);
                  // Labels are drawn only on the edit page; the list page shows the plain box.
                  if (subPage == 1) {
                        boolean landscape = (useableRect.width > useableRect.height);
                        //draw TVs-Background
                        JavaView[] tviews = getTViews();
                        for (int i = 0; i < tviews.length; i++) {
                              // Each visible field gets three stacked rounded rectangles, dark,
                              // grey and white, each one pixel smaller, then its label drawn one
                              // field width to its left.
                              if (tviews[i].isVisible()) {
                                    Rectangle r = tviews[i].getFrame();
                                    Nativ.setColor(g, 0x303030);
                                    Nativ.fillRoundRect(g, r.x, r.y, r.width - 1, r.height - 1, 10);
                                    Nativ.setColor(g, 0xa0a0a0);
                                    Nativ.fillRoundRect(g, r.x + 1, r.y + 1, r.width - 2, r.height - 2, 10);
                                    Nativ.setColor(g, 0xffffff);
                                    Nativ.fillRoundRect(g, r.x + 1, r.y + 1, r.width - 3, r.height - 3, 10);
                                    Nativ.setColor(g, 0);
                                    String txt = MenuMaster.getText("Profil_t_" + (i + 1));
                                    Nativ.drawString(g, "Helvetica", 20, txt, r.x - r.width + (landscape ? 10 : 0), r.y + 5, r.width, r.height, 0);
                              }
                        }
                        //Text - info
                        int align = 1;
                        Rectangle ravatar = avatar.getFrame();
                        Rectangle r1, r2;
                        // In landscape a divider image separates the avatar column, the avatar
                        // label sits 30 above it, and the heading spans the right two thirds; in
                        // portrait the label goes left of the avatar and the heading below it.
                        if (landscape) {
                              Nativ.drawImage(g, images[3], getWidth() / 3 - 10, 7, images[3].getImgWidth(), getHeight() - 16);
                              r1 = new Rectangle(ravatar.x, ravatar.y - 30, ravatar.width, ravatar.height);
                              r2 = new Rectangle(getWidth() / 3, buttons[0].getHeight() + 15 + 10, getWidth() / 3 * 2, ravatar.height);
                        }
                        else {
                              r1 = new Rectangle(ravatar.x - ravatar.width - 5, ravatar.y + 5, ravatar.width, ravatar.height);
                              r2 = new Rectangle(0, ravatar.y + ravatar.height + 15, getWidth(), ravatar.height);
                              align = 0;
                        }
                        Nativ.drawString(g, "Helvetica", 20, MenuMaster.getText("Profil_t_5"), r1.x, r1.y, r1.width, r1.height, align);
                        String txt = MenuMaster.getText("Profil_t_6");
                        Nativ.drawString(g, "Helvetica", 30, txt, r2.x, r2.y, r2.width, r2.height);
                        // Below the heading, a NEW or LOGOFF profile shows either the no-account
                        // text or the online name.
                        if (regMode == REGMODE_LOGOFF || regMode == REGMODE_NEW) {
                              if (currentUser.onlineName == null || currentUser.onlineName.isEmpty())
                                    txt = MenuMaster.getText("Profil_t_8");
                              else txt = MenuMaster.getText("Profil_t_7") + " " + currentUser.onlineName;
                              Nativ.drawString(g, "Helvetica", 22, txt, r2.x, r2.y + 50, r2.width, r2.height);
                        }
                  }
            }
      }

}
