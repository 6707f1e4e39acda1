/*
 * Holds the menu's shared game state and moves users, achievements, records and the config between
 * storage and memory. startUp starts a background thread that, while a game page is shown and the
 * game is not online, calls the local board's think every 200 ms, and otherwise sleeps one second.
 * Every stored file begins with a "V:" line giving its version, and each later line is one entry
 * parsed by the entry type's fromData. readData fills the static lists, falling back to resources
 * bundled for the current language when stored data is missing or unparsable, and writeData saves
 * the lists back with the current versions.
 */
package de.nornelin.menu;

import de.nornelin.nativ.Nativ;

import java.util.Vector;

public class MenuData implements Runnable {
    public static final boolean demoMode = false;

    private static boolean online;
    
    /**
     * Game set up by the menu; MainPage replaces it when starting a tutorial, and readData resets
     * it.
     */
    public static MSpiel spiel = Factory.createMSpiel();

    /**
     * The driving thread is started before the config is read, so it may run before the config is
     * loaded.
     */
    static void startUp(){
        // Thread starten, der im Spiel den lokalen Board-Loop treibt
        Thread th = new Thread(new MenuData(), "MenuData");
        th.start();

        // Config laden
        readConfig();
    }

    /**
     * Never returns; exceptions from sleep are swallowed so the loop keeps polling.
     */
    public void run() {
        while(true){
            if(MenuMaster.curPage > -1 && MenuMaster.backGrounds[MenuMaster.curPage].isGamePage() && !online){
                // GameServer take notice
                MenuMaster.server.localBoard.think();
                try{
                    Thread.sleep(200);
                }catch(Exception ex){}
            } else {
                try{
                    Thread.sleep(1000);
                }catch(Exception ex){}
            }
        }
    }
    
    /**
     * Lines whose parse gives null, or a user without a name, are skipped; readDataA and readDataR
     * use the same rule with the entry id.
     */
    public static void readDataN(Vector<String> pl, int version){
        if(pl.size()>0){
            for(int i=0;i<pl.size();i++){
                MUser user = MUser.fromData(pl.get(i), version);
                if(user != null && user.getName() != null)
                    MUser.user.add(user);
            }
        }
    }
    public static void readDataA(Vector<String> pl, int version){
        if(pl.size()>0){
            for(int i=0;i<pl.size();i++){
                MAchievement ach = MAchievement.fromData(pl.get(i), version);
                if(ach != null && ach.getId() != null)
                    MAchievement.achievements.add(ach);
            }
        }
    }
    public static void readDataR(Vector<String> pl, int version){
        if(pl.size()>0){
            for(int i=0;i<pl.size();i++){
                MRecord ach = MRecord.fromData(pl.get(i), version);
                if(ach != null && ach.getId() != null)
                    MRecord.records.add(ach);
            }
        }
    }

    /**
     * Each list is cleared, then loaded from its stored file or, failing that, from the language
     * resource; write is set whenever a resource was used for achievements or records, so those
     * defaults get saved.
     */
    public static void readData(){
        boolean write = false;

        MAchievement.achievements.removeAllElements();
        int version = -1;
        Vector<String> pl = null;
        // pl is null at this point, so achievements are always read from the language resource and
        // write is always set.
        if(pl == null || pl.size() < 1) {
            write = true;
            pl = Nativ.readResourceFile("achievements_res_"+MenuMaster.language);
        }
        // A header is parsed only when at least one entry follows it; for example ["V:3", "entry"]
        // gives version 3 and leaves ["entry"], while a list with no "V:" line keeps version -1
        // and nothing is read.
        if(pl.size() > 1 && pl.get(0).startsWith("V:")){
            version = Nativ.toInt( pl.get( 0 ).substring( 2 ));
            pl.removeElementAt(0);
        }
        if(version > -1){
            try{
                readDataA(pl, version);
            }catch(Exception ex){
                ex.printStackTrace();
                MAchievement.achievements.removeAllElements();
            }
        }
        if(MAchievement.achievements.size() == 0){
            write = true;
            pl = Nativ.readResourceFile("achievements_res_"+MenuMaster.language);
            if(pl.size() > 1 && pl.get(0).startsWith("V:")){
                version = Nativ.toInt( pl.get( 0 ).substring( 2 ));
                pl.removeElementAt(0);
            }
            if(version > -1){
                try{
                    readDataA(pl, version);
                }catch(Exception ex){
                    MAchievement.achievements.removeAllElements();
                }
            }
        }

        MRecord.records.removeAllElements();
        version = -1;
        // Records come from the stored file first and fall back to the resource when that file is
        // absent or empty.
        pl = Nativ.readFile("records");
        if(pl == null || pl.size() < 1) {
            write = true;
            pl = Nativ.readResourceFile("records_res_"+MenuMaster.language);
        }
        if(pl.size() > 1 && pl.get(0).startsWith("V:")){
            version = Nativ.toInt( pl.get( 0 ).substring( 2 ));
            pl.removeElementAt(0);
        }
        if(version > -1){
            try{
                readDataR(pl, version);
            }catch(Exception ex){
                ex.printStackTrace();
                MRecord.records.removeAllElements();
            }
        }
        // Second attempt from the bundled resource; failures here are not printed.
        if(MRecord.records.size() == 0){
            write = true;
            pl = Nativ.readResourceFile("records_res_"+MenuMaster.language);
            if(pl.size() > 1 && pl.get(0).startsWith("V:")){
                version = Nativ.toInt( pl.get( 0 ).substring( 2 ));
                pl.removeElementAt(0);
            }
            if(version > -1){
                try{
                    readDataR(pl, version);
                }catch(Exception ex){
                    MRecord.records.removeAllElements();
                }
            }
        }


        MUser.user.removeAllElements();
        version = -1;
        // Users follow the same pattern, but falling back to the user resource does not set write.
        pl = Nativ.readFile("users");
        if(pl == null || pl.size() < 1)
            pl = Nativ.readResourceFile("users_res_"+ MenuMaster.language);
        if(pl.size() > 1 && pl.get(0).startsWith("V:")){
            version = Nativ.toInt( pl.get( 0 ).substring( 2 ));
            pl.removeElementAt(0);
        }
        if(version > -1){
            try{
                readDataN(pl, version);
            }catch(Exception ex){
                ex.printStackTrace();
                MUser.user.removeAllElements();
            }
        }
        if(MUser.user.size()==0){
            pl = Nativ.readResourceFile("users_res_"+ MenuMaster.language);
            if(pl.size() > 1 && pl.get(0).startsWith("V:")){
                version = Nativ.toInt( pl.get( 0 ).substring( 2 ));
                pl.removeElementAt(0);
            }
            if(version > -1){
                try{
                    readDataN(pl, version);
                }catch(Exception ex){
                    MUser.user.removeAllElements();
                }
            }
        }

        // User-Dateien überschreiben
        if(write)
            writeData();

        // A fresh game object is created after reloading.
        spiel = Factory.createMSpiel();
    }

    /**
     * Each list is written as a "V:" line with the current version followed by one toData line per
     * entry.
     */
    public static void writeData(){
        Vector<String> strs = new Vector<String>();
        strs.add("V:" + Factory.USER_FILE_VERSION);
        for(int i=0;i<MUser.user.size();i++){
            MUser in = MUser.user.elementAt(i);
            strs.add(in.toData());
        }
        // On a failed write the menu returns to page 0 and sets modalAfter to 101.
        if(! Nativ.writeText("users", strs)){
            MenuMaster.setPage(0);
            MenuMaster.modalAfter = 101;
        }

        Vector<String> strsA = new Vector<String>();
        strsA.add("V:" + Factory.ACHIEVEMENT_FILE_VERSION);
        for(int i=0;i<MAchievement.achievements.size();i++){
            MAchievement in = MAchievement.achievements.elementAt(i);
            strsA.add(in.toData());
        }

        if(! Nativ.writeText("users", strs)){
            MenuMaster.setPage(0);
            MenuMaster.modalAfter = 101;
        }

        if(! Nativ.writeText("achievements", strsA)){
            MenuMaster.setPage(0);
            MenuMaster.modalAfter = 101;
        }

        Vector<String> strsR = new Vector<String>();
        strsR.add("V:" + Factory.RECORD_FILE_VERSION);
        for(int i=0;i< MRecord.records.size();i++){
            MRecord in = MRecord.records.elementAt(i);
            strsR.add(in.toData());
        }
        if(! Nativ.writeText("records", strsR)){
            MenuMaster.setPage(0);
            MenuMaster.modalAfter = 101;
        }

    }

    /**
     * Stores the config object's data behind a version header, with the same failure handling as
     * writeData.
     */
    public static void writeConfig(){
        Vector<String> strs = new Vector<String>();
        strs.add("V:" + Factory.CONFIG_FILE_VERSION);
        strs.addAll(Factory.getMConfig().toData());
        
        if(! Nativ.writeText("config", strs)){
            MenuMaster.setPage(0);
            MenuMaster.modalAfter = 101;
        }
    }

    /**
     * The user list is cleared before the config is read.
     */
    public static void readConfig(){
        MUser.user.removeAllElements();
        int version = -1;
        Vector<String> pl = Nativ.readFile("config");
        // Unlike readData, a header is accepted here even when no entries follow it; the remaining
        // lines go to the config's fromData only when a version was found.
        if(pl.size() >= 1){
            if(pl.size() > 0 && pl.get( 0 ).startsWith( "V:" )){
                version = Nativ.toInt( pl.get( 0 ).substring( 2 ) );
                pl.removeElementAt( 0 );
            }
            
            if(version > -1)
                Factory.getMConfig().fromData(pl, version);
        }
    }

}
