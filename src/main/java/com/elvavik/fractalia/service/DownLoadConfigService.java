/*
 * Prepares the user configuration file for the gateway passed to start. start records the new
 * gateway id in the "Confings" preferences while keeping the previous one in nGwid, then creatFile
 * decides what to write. On first use or the same gateway, oneCreatFile writes the default config
 * only if no file exists yet. On a gateway switch, an existing file is emptied and refilled with
 * the default. The default is the Config that ConfigAnalyze loads from "Configs.json", serialized
 * with Gson and written through FileTools.copyFile.
 */
package com.elvavik.fractalia.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.elvavik.fractalia.entity.Config;
import com.elvavik.fractalia.utils.ConfigAnalyze;
import com.elvavik.fractalia.utils.FileTools;

import java.io.File;
import java.io.IOException;

public class DownLoadConfigService {
    String nGwid;
    private Context mContext;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    public void start(Context mContext,String gw_id){
        this. mContext=mContext;
        preferences=mContext.getSharedPreferences("Confings",Context.MODE_PRIVATE);
        // Read before the put below overwrites it; "" means no gateway had been stored yet.
        nGwid=preferences.getString("gw_id","");
        editor=preferences.edit();
        editor.putString("gw_id",gw_id);
        editor.commit();
        creatFile(gw_id);
    }

    public void creatFile(String gw_id) {
        // start must run first, since this reads nGwid and mContext set there. Example: stored "A"
        // with new "A", or stored "", keeps any existing file; stored "A" with new "B" resets it
        // to the default.
        if(nGwid.equals(gw_id)||"".equals(nGwid)){
            oneCreatFile(gw_id);
        }else{
            File f = new File("sdcard/ZkSmart/file/UserConfigs.json");
            if (!f.exists()) return;
            try {
                f.delete();
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Config mconfig= ConfigAnalyze.init(mContext,"Configs.json").getConfig();
            try
            {
                FileTools mFileTool = new FileTools(mContext);

                mFileTool.copyFile(new Gson().toJson(mconfig),"sdcard/ZkSmart/file/UserConfigs.json");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }


    public void oneCreatFile(String gw_id) {
        File file = new File("sdcard/ZkSmart/file/");
        if (!file.exists()) {
            file.mkdirs();
        }
        File f = new File("sdcard/ZkSmart/file/UserConfigs.json");
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            Config mconfig=ConfigAnalyze.init(mContext,"Configs.json").getConfig();
            try
            {
                FileTools mFileTool = new FileTools(mContext);

                mFileTool.copyFile(new Gson().toJson(mconfig),"sdcard/ZkSmart/file/UserConfigs.json");
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

}
