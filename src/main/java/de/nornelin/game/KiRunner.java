/*
 * Runs AI player responses on a background thread. pushEvent queues a game event, and the thread
 * takes the oldest one, lets the AI seat named in it answer if it needs to, and then drops it.
 * start must be called with the game before any events are handled. stop ends the thread and
 * clears the queue.
 */
package de.nornelin.game;

import java.util.Vector;

public class KiRunner  implements Runnable {

    final static public long sleepTime = 10;
    /**
     * Pause used while the queue is empty, so a new event may wait up to a second.
     */
    final static public long sleepTimeIdle = 1000;
    Vector<GameEvent> events = new Vector<GameEvent>();
    AlhambraInformer game = null;
    private boolean quit = false;
    private Thread runThread = null;

    int slowDown = 0;

    public boolean start(AlhambraInformer inf) {
        game = inf;
        quit = false;
        // A second start only replaces the game; the running thread is kept.
        if (runThread == null) {
            quit = false;
            runThread = new Thread(this);
            runThread.start();
        }
        return true;
    }

    public void stop() {
        if (runThread != null) {
            quit = true;
            // Clearing the reference makes the loop's thread check fail, so the thread ends after
            // its current sleep.
            runThread = null;
            game = null;
            events.removeAllElements();
        }
    }

    public void pushEvent(int playing, int eventType) {
        events.addElement(new GameEvent(playing, eventType));
    }

    public void run() {
        // A thread left over from an earlier start exits because it is no longer runThread.
        while(!quit && runThread == Thread.currentThread()) {
            if(events.size() > 0){
                rundo();
                try {
                    Thread.sleep(sleepTime);
                }catch(Exception e ){}
            } else {
                try {
                    Thread.sleep(sleepTimeIdle);
                }catch(Exception e ){}
            }
        }
    }

    public void rundo() {
        if(events.size() > 0){
            try {
                GameEvent e = events.elementAt(0);
                // Events for human seats are removed without any action.
                if(game.isKI[e.pos]){
                    AlhambraKIPlayer ki = game.kiPlayer[e.pos];
                    if(ki.needsToAnswer()) ki.gameEventSingleThread(e.eventType);
                }
                // An exception before this point leaves the event at the head of the queue, so it
                // is tried again on the next pass.
                if(events.size() > 0)
                    events.remove(0);
                else System.out.println("leer in rundo");
            } catch (Exception flo) {
                flo.printStackTrace();
            }
        }
    }

    public void setGame(AlhambraInformer game) {
        this.game = game;
    }

    public int getSlowDown() {
        return slowDown;
    }

    public void setSlowDown(int slowDown) {
        this.slowDown = slowDown;
    }

    public int incSlowDown() {
        return ++slowDown;
    }
}
