/*
 * Tutorial opponent that runs the easy AI only when its user's bot value is above 0; otherwise
 * each event returns 0 without a move.
 */
package de.nornelin.game;

import de.nornelin.menu.MUser;
import de.nornelin.server.ServerThread;

public class AlhambraTutorialPlayer extends AlhambraKIPlayerLeicht {
	
    private static final long serialVersionUID = 3077500706519104309L;

	public AlhambraTutorialPlayer(ServerThread st, AlhambraInformer informer) {
		super(st, informer);
	}

	@Override
	public long gameEventSingleThread(int spielerWho) {
		MUser user = st.getMuser();
		if(user.bot > 0) {
			return super.gameEventSingleThread(spielerWho);
		}
		return 0;
		
	}

}
