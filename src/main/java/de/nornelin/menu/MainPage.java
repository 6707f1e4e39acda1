/*
 * Builds the main menu: eight image buttons, scaled and placed to fit the usable rectangle, that
 * open other menu pages, and the handler for incoming notifications. setLanguage must run before
 * layout, because it creates the button array that layout measures, and it rebuilds every button
 * each time it is called. layout picks one of three arrangements from the button heights and the
 * free space, and applies one common scale to all buttons. action turns a button id into a page
 * switch, and for the tutorial button first sets up a two-player tutorial game. onNewNotification
 * is registered with MenuMaster in the constructor; it either drops notifications while a game
 * page is showing or opens the asynchronous game that an exec notification names.
 */
package de.nornelin.menu;

import de.nornelin.game.AlhambraTutorialBoard;
import de.nornelin.gen.ImageButton;
import de.nornelin.gen.Rectangle;
import de.nornelin.server.Async;
import de.nornelin.server.AsyncGame;
import de.nornelin.server.Pkg;
import de.nornelin.server.Server;

import java.util.Hashtable;
import java.util.Vector;

public class MainPage extends AlhambraBackgroundView implements INotificationListener {
    /**
     * Button ids are also indices into buttons and buttonImageNames and are handed to each
     * ImageButton, so the numbering here must follow the order of the image list.
     */
    public static final int BUT_SINGLEPLAYER = 0;
    public static final int BUT_MULTIPLAYER = 1;
    public static final int BUT_HIGHSCORES = 2;
    public static final int BUT_TUTORIAL = 3;
    public static final int BUT_PROFIL = 4;
    public static final int BUT_EXTENSIONS = 5;
    public static final int BUT_SETTINGS = 6;
    public static final int BUT_ABOUT = 7;

    ImageButton[] buttons;
    /**
     * One image per button in id order; its length fixes the size of the buttons array.
     */
    String[] buttonImageNames = {
            "menu_but_single_player_??.png",
            "menu_but_multi_player_??.png",
            "menu_but_highscores.png",
            "menu_but_tutorial.png",
            "menu_but_profil_??.png",
            "menu_but_extensions_??.png",
            "settings.png",
            "info.png",
    };

    public MainPage(String id, int imageIndex) {
        super(id, imageIndex);

        MenuMaster.setNotificationListener(this);
    }

    /**
     * Creates the button array on first use, then replaces every button with a new ImageButton
     * whose id is its index, before passing the language on to the base view.
     */
    public void setLanguage(String language) {
        if (buttons == null) {
            buttons = new ImageButton[buttonImageNames.length];
        }
        for (int i = 0; i < buttonImageNames.length; i++) {
            // An existing button is passed to removeView before its slot is overwritten.
            if (buttons[i] != null)
                buttons[i].removeView(buttons[i]);

            buttons[i] =
                    new ImageButton(
                            buttonImageNames[i],
                            i,
                            this);
            // The extensions button is created, and later positioned and scaled by layout, but is
            // not added here; layout checks its parentView to widen the spacing of the other
            // buttons.
            if (i != BUT_EXTENSIONS)
                addView(buttons[i]);
        }

        super.setLanguage(language);
    }

    public void layout() {
        super.layout();

        Rectangle r = useableRect;
        float scale = useableRectScale;

        int mode = 0;

        // s1 sums the heights of the even-indexed buttons among indices 0 to 6, and s2 sums all
        // seven heights, so s2 is the height of one column holding every button at scale 1.
        float s1 = 0;
        float s2 = 0;
        for (int i = 0; i < buttons.length - 1; i++) {
            if (i % 2 == 0)
                s1 += buttons[i].getHeight();
            s2 += buttons[i].getHeight();
        }

        // Worked case: usable height 700 and every button 100 high give s1 = 400, s2 = 700, r1 =
        // 1.75 and r2 = 1.0; with a base scale of 0.8, r1 does not shrink it and r2 > 0.8 switches
        // to mode 1 at scale 1.0.
        float r1 = r.height / s1;
        float r2 = r.height / s2;
        if (r1 < scale)
            scale = r1;
        // If even a single column fits at a larger scale than the grid allows, the column layout
        // (mode 1) wins; its scale is then capped by the width, and that cap selects mode 2.
        if (r2 > scale) {
            scale = r2;
            mode = 1;

            // Scale at which the first button exactly fills the usable width; with width 300 and a
            // button width of 250 this is 1.2, which leaves scale 1.0 and mode 1 unchanged.
            r1 = (float) r.width / buttons[0].getWidth();
            if (r1 < scale) {
                scale = r1;
                mode = 2;
            }
        }
        int add = 0;
        // Height left over after stacking all seven buttons at the chosen scale, split across
        // buttons.length - 2 = 6 gaps.
        if (s2 * scale < r.height) { // rest durch space teilen
            add = (int) ((r.height - s2 * scale) / (buttons.length - 2));
        }

        // Two columns at one quarter and three quarters of the width, and three rows: the top row
        // touches the top edge and the bottom row the bottom edge.
        if (mode == 0) { // 3x2
            int x[] = new int[2];
            x[0] = r.x + r.width / 4;
            x[1] = r.x + (r.width / 4) * 3;
            int y[] = new int[3];
            y[0] = r.y + (int)(buttons[0].getHeight()*scale / 2);
            y[1] = 0;
            y[2] = r.y + r.height - (int)(buttons[5].getHeight()*scale / 2);

            // The middle row sits halfway between the outer rows, shifted by a quarter of the
            // scaled height difference between the first and sixth buttons, so the unequal outer
            // rows are balanced.
            y[1] = y[0] + (y[2] - y[0]) / 2 + (int) ((buttons[0].getHeight() - buttons[5].getHeight()) * scale / 4.0f);
            // When the rows would be more than one button plus 20 units apart, they are packed
            // from the top instead, each row placed below the previous one by the average
            // outer-button height (then the sixth button's height) plus 20, all scaled.
            if (y[1] - y[0] > (int) ((buttons[0].getHeight() + 20) * scale)) {
                // stretch
                int[] d = {(buttons[0].getHeight() + buttons[5].getHeight()) / 2,
                        buttons[5].getHeight()};
                for (int i = 1; i < 3; i++) {
                    y[i] = y[i - 1] + (int) ((d[i - 1] + 20) * scale);
                }
            }

            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 2; j++) {
                    // k runs row-major, so buttons 0 to 5 fill the rows left to right and top to
                    // bottom.
                    int k = i * 2 + j;
                    buttons[k].setCenter(x[j], y[i]);
                    buttons[k].setRotateScale(scale, scale, 0);
                }
            }
        } else if (mode == 1 || mode == 2) {
            int x[] = new int[2];
            x[0] = r.x + (int) (buttons[0].getWidth() * scale / 2);
            x[1] = r.x + r.width - (int) (buttons[0].getWidth() * scale / 2);

            // If the two edge-hugging columns would be closer than two thirds of the unscaled
            // button width, both collapse onto the horizontal centre, giving one column.
            if (x[1] - x[0] < buttons[0].getWidth() / 1.5) {
                x[0] = x[1] = r.x + (r.width / 2);
            }

            int y = r.y + (int) (buttons[0].getHeight() * scale / 2);

            // With the extensions button not attached, its share of the height is handed out as
            // extra spacing: a quarter of its height plus the current gap is added to each gap.
            if (buttons[BUT_EXTENSIONS].parentView == null) {
                add += ((buttons[BUT_EXTENSIONS].getHeight() + add) / 4);
            }

            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 2; j++) {
                    int k = i * 2 + j;
                    buttons[k].setCenter(x[j], y);
                    buttons[k].setRotateScale(scale, scale, 0);

                    int h = buttons[k].getHeight() / 2;
                    // y advances after every button, including between the two buttons of a row,
                    // by half this button's height plus half the next button's height, scaled, so
                    // two remaining columns alternate left and right at rising heights.
                    y += (int) ((h + buttons[k != buttons.length - 2 ? k + 1 : k].getHeight() / 2) * scale);
                    if (mode == 2 || buttons[BUT_EXTENSIONS].parentView == null)
                        y += add;
                }
            }
        }
        // Settings and About are placed in the bottom corners, one seventh of the view width in
        // from each side and 37 scaled units above the bottom, outside the main arrangement.
        buttons[BUT_SETTINGS].setCenter(getWidth() - (getWidth() / 7),
                (int) (getHeight() - 37 * scale)
        );
        buttons[BUT_SETTINGS].setRotateScale(scale, scale, 0);

        buttons[BUT_ABOUT].setCenter(getWidth() / 7,
                (int) (getHeight() - 37 * scale)
        );
        buttons[BUT_ABOUT].setRotateScale(scale, scale, 0);
    }

    /**
     * Maps each button id to a MenuMaster page number; ids without a case do nothing.
     */
    public void action(int id) {
        switch (id) {
            case BUT_SINGLEPLAYER:
                MenuMaster.setPage(1);
                break;
            case BUT_MULTIPLAYER:
                MenuMaster.setPage(2);
                break;
            case BUT_HIGHSCORES:
                MenuMaster.setPage(3);
                break;
            case BUT_TUTORIAL:
                // A tutorial game already held in MenuData.spiel is reused; otherwise a new one is
                // built with the local user as player 0 and a generated tutorial opponent as
                // player 1.
                if (MenuData.spiel.modus != Server.MODUS_TUTORIAL) {
                    MenuData.spiel = new MSpiel();
                    MenuData.spiel.modus = Server.MODUS_TUTORIAL;
                    int u = Factory.getAlhambraConfig().activeId;
                    MUser p = null;
                    // Users with bot >= 0 are skipped; the first other user is taken, but the one
                    // at the active index replaces it. Example: users [bot, A, B] with activeId 2
                    // pick A at index 1, then B at index 2.
                    for (int i = 0; i < MUser.user.size(); i++) {
                        MUser pi = MUser.user.get(i);
                        if (pi.bot >= 0)
                            continue;
                        if (p == null || i == u)
                            p = pi;
                    }
                    // With no non-bot user stored, a default player is created, named in German
                    // when the menu language is "de".
                    if (p == null) {
                        p = Factory.createMuser();
                        p.name = MenuMaster.language.equals("de") ? "Spieler" : "Player";
                        p.bot = -1;
                    }
                    MUser tut = Factory.createMuser();
                    tut.name = "Mr. Tutorial";
                    tut.bot = -2;
                    MenuData.spiel.anzSpieler = 2;
                    MenuData.spiel.player[0] = p;
                    MenuData.spiel.player[1] = tut;
                }

                // The server is reset and restarted with the tutorial game, and its local board,
                // assumed to be the tutorial board, is set back to step -1 before the tutorial
                // page opens.
                MenuMaster.server.reset();
                MenuMaster.server.start(MenuData.spiel);

                ((AlhambraTutorialBoard)(MenuMaster.server.localBoard)).currentStep = -1;

                MenuMaster.setPage(7);
                break;
            case BUT_PROFIL:
                MenuMaster.setPage(5);
                break;
            case BUT_SETTINGS:
                MenuMaster.setPage(8);
                break;
            case BUT_ABOUT:
                MenuMaster.setPage(10);
                break;
        }
    }

    public void back() {

    }

    /**
     * Returns true only when a game page is already showing; exec handling and the fallback branch
     * both return false.
     */
    public boolean onNewNotification(Hashtable<String, String> hashtable, int execModus) {
        boolean clear = false;

        System.err.println("Alhambra notification received.");

        // While a game page is visible, a notification for the asynchronous game that is currently
        // open is removed from the notify queue.
        if (MenuMaster.curPage > -1 && MenuMaster.backGrounds[MenuMaster.curPage].isGamePage()) { // Game läuft schon
            if (MenuMaster.server.modus == Server.MODUS_ASYNC && MenuMaster.server.asyncGame != null &&
                    MenuMaster.server.asyncGame.gameId.equals(hashtable.get("gameId"))) {
                MenuMaster.notifyQueue.remove(hashtable);
            }
            clear = true;

        } else if (execModus == 1) {
            // Exec. Active User finden, der zum Username passt.
            // Falls nicht, überprüfen, ob es noch einen gibt, der zu Username passt
            System.err.println("Alhambra exec notification. Current Page is " + MenuMaster.curPage);

            // Both gameId and username are required; without either the notification is ignored.
            String gameId = hashtable.get("gameId");
            String username = hashtable.get("username");
            if (gameId == null || username == null)
                return false;


            int onlineUser = -1;
            // The active user is preferred when it is a human user (bot == -1) whose online name
            // equals the notification's username; otherwise the first such user in the list is
            // used.
            AlhambraMConfig ac = Factory.getAlhambraConfig();
            // Active User testen
            if (ac.activeId > -1 && ac.activeId < MUser.user.size()) {
                MUser user = MUser.user.get(ac.activeId);
                if (user.bot == -1 && username.equals(user.onlineName)) {
                    onlineUser = ac.activeId;
                }
            }

            // Andere User testen
            if (onlineUser < 0) {
                for (int i = 0; i < MUser.user.size(); i++) {
                    MUser user = MUser.user.get(i);
                    if (user.bot == -1 && username.equals(user.onlineName)) {
                        onlineUser = i;
                        break;
                    }
                }
            }

            if (onlineUser > -1) {
                // Async-Verbindung für den User aufbauen
                MUser user = MUser.user.get(onlineUser);
                // Opens an asynchronous connection with the matched user's stored online
                // credentials and attaches it to that user before the game list is refreshed.
                Async async = new Async(Factory.getAsyncGameName(), user.getOnlineName(), user.getOnlinePwd(), Factory.ASYNC_CONNECT_TYPE);
                user.setAsync(async);

                // Page 9 is the asynchronous game page; it is given the matched user and reloads
                // its game list, which is then searched for the notified gameId.
                AsyncGamePage agp = (AsyncGamePage) MenuMaster.backGrounds[9];
                agp.activeUser = (AlhambraMUser) user;
                agp.updateGameList();
                AsyncGame game = null;
                Vector<AsyncGame> gameList = agp.gameList;
                for (int i = 0; i < gameList.size(); i++) {
                    AsyncGame ag = gameList.get(i);
                    if (gameId.equals(ag.gameId)) {
                        game = ag;
                        break;
                    }
                }

                if (game != null) {
                    // erst zurückgehen
                    MenuMaster.pageStack.removeAllElements();
                    MenuMaster.pageStack.addElement(0);
                    MenuMaster.pageStack.addElement(2);
                    ((MultiPlayerPage)MenuMaster.backGrounds[2]).setSubPage(0);
                    MenuMaster.pageStack.addElement(9);
                    int idx = MenuMaster.curPage;
                    // curPage becomes 9 before startGame. The page that was showing, if any, is
                    // re-laid out using its saved index.
                    MenuMaster.curPage = 9;
                    if (idx > -1)
                        MenuMaster.backGrounds[idx].layout(); // alte Page re-layouten
                    // Game laden

                    agp.startGame(game);
                    // After the game starts, the last stack entry is removed.
                    MenuMaster.pageStack.removeLast();
                } else {
                    // Dialog 20 is shown when the game is not in the user's list, unless another
                    // modal dialog is already open.
                    if (MenuMaster.modalDialog == null)
                        MenuMaster.addModalDialog(20);
                }
            } else { // Kein passender lokaler User
                // No local human user matches: dialog 21 is shown with the username inserted into
                // its text.
                MenuMaster.addModalDialog(21);
                ((DialogView) MenuMaster.modalDialog).setText(Pkg.GAMES.f(MenuMaster.getText("Dialog_21"), username).toString());

            }
        } else
            notificationCheck = 950;

        return clear;
    }

    public void onNewNotificationId(String s) {

    }
}
