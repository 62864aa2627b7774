package com.tortafen.receiver;

import java.io.File;
import java.nio.file.Files;

/** Map data installed on this machine: a NaviKingMap folder with the files the app's check lists, named by the setting "naviking.data". */
public class MapDataFolder {
    public static void install() throws Exception {
        File root = Files.createTempDirectory("naviking-data").toFile();
        File map = new File(root, "NaviKingMap");
        map.mkdirs();
        for (String name : new String[] { "poi.dat", "road.dat", "BUS.BIN", "DMPackage.dat", "CNPackage.dat", "CNPackage_a.dat", "misc.dat", "jHWRDic.dat", "CCTV.BIN", "TOWNLIST" }) {
            new File(map, name).createNewFile();
        }
        System.setProperty("naviking.data", root.getAbsolutePath());
    }

    /** Whether the named classes are in the build yet (parts of the app still join it one by one). */
    public static boolean built(String... classNames) {
        try {
            for (String name : classNames) Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
