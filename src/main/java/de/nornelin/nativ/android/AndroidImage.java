/*
 * Wraps a bitmap as the shared Image type under a name, and hands out one canvas that draws into
 * that bitmap; the canvas is created on first request and reused.
 */
package de.nornelin.nativ.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import de.nornelin.gen.Image;

public class AndroidImage extends Image{
    public boolean loRes=false;
    public boolean hiRes=false;
    public Bitmap bitmap;
    private Canvas canvas;
    public AndroidImage(String name, Bitmap bm){
        this.name=name;
        this.bitmap=bm;
    }
    public Canvas getCanvas(){
        if (canvas==null){
            canvas=new Canvas(bitmap);
        }
        return canvas;
    }
}
