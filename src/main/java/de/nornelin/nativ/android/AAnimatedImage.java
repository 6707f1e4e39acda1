/*
 * Plays a sequence of frames. A background thread started by start() moves currentFrame on at a
 * rate taken from the image's duration and frame count, and asks for a redraw with postInvalidate.
 * dispatchDraw then paints the background color, the current frame and the peer view on the UI
 * thread. stop() only sets quit, so the thread ends after its current sleep; a run-once animation
 * also ends on its own at the last frame.
 */
package de.nornelin.nativ.android;

import android.content.Context;
import android.graphics.Canvas;

import de.nornelin.gen.GenericAnimatedImage;
import de.nornelin.gen.JavaView;
import de.nornelin.nativ.Nativ;

public class AAnimatedImage extends AView implements Runnable{
    public GenericAnimatedImage ai;
    public boolean running=false;
    boolean quit=false;
    private int currentFrame=0;
    public AAnimatedImage(Context context) {
        super(context);
    }
    public void run(){
        running=true;

        do{
            try {
                long ms=100;
                if (ai!=null && ai.getDuration()>0){
                    if (ai.getImages().size()>0){
                        // Spreads the duration over the frames: a duration of 2 with 4 images
                        // gives 1000*2/4 = 500 ms per frame. Without an image or a duration the
                        // delay stays 100 ms.
                        ms=(long)(1000.*ai.getDuration()/ai.getImages().size());
                    }
                }
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (quit){
                break;
            }
            if (ai==null){
                continue;
            }
            if (ai.getImages().size()==0){
                continue;
            }
            // Wraps to frame 0 after the last one; with a single image nextFrame equals
            // currentFrame and no redraw is requested.
            int nextFrame=(currentFrame+1)%ai.getImages().size();
            if (nextFrame!=currentFrame){
                currentFrame = nextFrame;
                postInvalidate();
            }
        }while(!quit && (ai==null || !ai.isRunOnce() || (currentFrame+1<ai.getImages().size()) ));
        running=false;
    }
    public void start(){
        quit=false;
        if (!running){
            // running is set here, before the thread starts, so a second start() in between does
            // not launch another thread.
            running=true;
            Thread t=new Thread(this,"AnimatedImage");
            t.start();
        }
    }
    public void stop(){
        quit=true;
    }
    protected void dispatchDraw(android.graphics.Canvas canvas) {
        canvas.drawARGB((bgColor>>24)&255, (bgColor>>16)&255,
                (bgColor>>8)&255, bgColor&255);
        if (peer!=null && ai!=null){
            // Resets the index if the image list got shorter since the thread last advanced it.
            if (currentFrame>=ai.getImages().size()){
                currentFrame=0;
            }
            if (currentFrame<ai.getImages().size()){
                Nativ.drawImage(canvas, ai.getImages().get(currentFrame),0,0);
            }
            if (peer!=null){
                ((JavaView)peer).draw(canvas);
            }
        }
        super.dispatchDraw(canvas);
    }
}
