/*
 * Shows an HTML page from the app's data assets as styled text. setBundleURL reads the file
 * through Nativ.assetManager, strips a byte order mark and the title, and passes the text to
 * Html.fromHtml. An image getter loads pictures from the same data folder, and a tag handler
 * ignores unknown tags. A touch in a small top left area switches the menu to its first page
 * instead of reaching the text view.
 */
package de.nornelin.nativ.android;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.MotionEvent;
import android.widget.TextView;

import de.nornelin.gen.JavaView;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.xml.sax.XMLReader;

public class AWebView extends TextView implements IAView{
    int centerX, centerY;
    Object peer;
    public AWebView(Context context, Object peer) {
        super(context);
        this.peer=peer;
    }
    SpannableStringBuilder htmlSpannable;
    public void setBundleURL(String url){
        StringBuilder sb=new StringBuilder();
        try{
            InputStream is=Nativ.assetManager.open("data/"+url);
            BufferedReader br=new BufferedReader(new InputStreamReader(is,"UTF8"));
            String line;
            boolean detectBOM=true; // strip a UTF-8 byte order mark from the first line
            // Lines are appended without their line breaks.
            while( (line=br.readLine())!=null){
                if (detectBOM){
                    detectBOM=false;
                    byte b[]=line.getBytes("UTF8");
                    // Only a first line longer than three bytes is checked; when its first three
                    // bytes match the mark they are cut off and the rest is decoded again.
                    if (b.length>3){
                        byte bom[]=new byte[]{(byte)0xef,(byte)0xbb,(byte)0xbf};
                        boolean found=true;
                        for (int i=0;i<3;i++){
                            if (b[i]!=bom[i]){
                                found=false;
                                break;
                            }
                        }
                        if (found){
                            line=new String(b,3,b.length-3,"UTF8");
                        }
                    }
                }
                sb.append(line);
            }
            br.close();
        }catch(Exception x){
            x.printStackTrace();
        }
        // The non-greedy pattern removes each title element, and because the lines were joined it
        // also matches a title that spanned several lines in the file.
        String txt=sb.toString().replaceAll("<title>.*?</title>","");
        Spanned sp=Html.fromHtml( txt,new ImageGetter(),new TagHandler());
        // Keeps the result as a SpannableStringBuilder, copying it when fromHtml returned another
        // Spanned type.
        if (sp instanceof SpannableStringBuilder){
            htmlSpannable=(SpannableStringBuilder) sp;
        }else{
            htmlSpannable=new SpannableStringBuilder(sp);
        }
        setText(htmlSpannable);
    }
    public void setURL(String url){

    }

  // a touch in the top left corner returns to the first menu page
  @Override public boolean onTouchEvent(MotionEvent event) {
    boolean res;
    // The corner area is 50 by 50 pixels; the event is consumed there, so the text view never sees
    // it.
    if ( (event.getX()<50) && (event.getY()<50) ){
      res=true;
      MenuMaster.setPage(0);
    }else{
      res=super.onTouchEvent(event);
    }

    return res;
  }

    class ImageGetter implements Html.ImageGetter{
        @Override public Drawable getDrawable(String source) {
            // Returns null when the image cannot be opened or decoded.
            Drawable d=null;
            try{
                InputStream is=Nativ.assetManager.open("data/"+source);
                d= Drawable.createFromStream(is,source);
                // A drawable's bounds start empty and the image span draws within them, so they
                // are set to the picture's own size.
                if (d!=null) d.setBounds(0,0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            }catch(IOException x){
                x.printStackTrace();
            }
            return d;
        }
    }
    class TagHandler implements Html.TagHandler{
        /**
         * Called for tags fromHtml does not handle itself; doing nothing drops the tag but keeps
         * its text.
         */
        @Override public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        }
    }

    @Override public JavaView getPeer() {
        return (JavaView)peer;
    }
    @Override public Rectangle getPeerFrame() {
        // Unlike getPeer, this checks for a missing peer and returns null then.
        return peer!=null?getPeer().frame:null;
    }

    @Override
    public int getCenterX() {
        return centerX;
    }

    @Override
    public int getCenterY() {
        return centerY;
    }
    @Override
    public void setCenter(int x, int y) {
        centerX=x;
        centerY=y;
    }

}
