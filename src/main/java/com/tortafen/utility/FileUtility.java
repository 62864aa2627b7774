package com.tortafen.utility;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** File helpers of the map, VR and download code. */
public class FileUtility {

    /** Closes c when it is not null; a failed close is only printed. */
    public static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Copies srcPath to destPath; false when the copy fails. */
    public static boolean Copy(String destPath, String srcPath) {
        try (InputStream in = new FileInputStream(srcPath);
             OutputStream out = new FileOutputStream(destPath)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Writes text to a file, replacing it; false when writing fails. */
    public static boolean writeFile(String filePath, String content) {
        try (FileWriter writer = new FileWriter(filePath)) {
            writer.write(content);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Makes the file readable and executable by everyone, as native libraries need. */
    public static void ChangeFileMode(String filePath) {
        File f = new File(filePath);
        f.setReadable(true, false);
        f.setExecutable(true, false);
    }

    /** Free space of the data partition in MB. */
    public static int GetRootAvailSpace() {
        StatFs sf = GetStatFs(Environment.getDataDirectory().getPath());
        return (int) (sf.getAvailableBytes() / (1024L * 1024L));
    }

    public static StatFs GetStatFs(String path) {
        return new StatFs(path);
    }

    public static long GetFolderSize(File folder) {
        long size = 0;
        File[] files = folder.listFiles();
        if (files == null) {
            return folder.isFile() ? folder.length() : 0;
        }
        for (File f : files) {
            size += f.isDirectory() ? GetFolderSize(f) : f.length();
        }
        return size;
    }

    /** The first line of a text file, or null when it can't be read. */
    public static String ReadOneLineTxtFileData(String filePath) {
        try {
            BufferedReader reader = new BufferedReader(new FileReader(filePath));
            String line = reader.readLine();
            reader.close();
            return line == null ? null : line.trim();
        } catch (IOException e) {
            return null;
        }
    }

    /** The version number written on the first line of a version text file; "0" if none. */
    public static String ReadTxtFileVersion(String filePath) {
        String line = ReadOneLineTxtFileData(filePath);
        return (line == null || line.length() == 0) ? "0" : line;
    }

    public static String ReadTxtFileVersion(String filePath, int type) {
        return ReadTxtFileVersion(filePath);
    }

    /** The version number held in the first four bytes (little-endian) of a data file. */
    public static String ReadVersion(String filePath, int type) throws IOException {
        DataInputStream in = new DataInputStream(new FileInputStream(filePath));
        try {
            int value = Integer.reverseBytes(in.readInt());
            return Integer.toString(value);
        } finally {
            in.close();
        }
    }

    /** Whether a folder can be created under path (removable storage may be read-only). */
    public static boolean canExtStorageCreatableAfter442(String path) {
        File testFolder = new File(path, ".naviking_create_test");
        boolean isCreatable = testFolder.exists() || testFolder.mkdir();
        testFolder.delete();
        return isCreatable;
    }

    /** The app's own folder on the external storage, created if needed. */
    public static File createExternalFolder(Context context) {
        return context == null ? null : context.getExternalFilesDir(null);
    }

    public static boolean deleteDir(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        return dir.delete();
    }

    /** After a map download into another data root, the favourites go along into its user folder. */
    public static void moveFavoriteData(String downloadPath) {
        File src = new File(DataDirectoryHelper.GetNaviKingUserDataPath() + DataDirectoryHelper.NAVIKING_FAVORITE);
        File destFolder = new File(downloadPath + DataDirectoryHelper.NAVIKING_USER_DATAPATH);
        File dest = new File(destFolder, DataDirectoryHelper.NAVIKING_FAVORITE);
        if (src.exists() && !dest.exists() && !src.getAbsolutePath().equals(dest.getAbsolutePath())) {
            destFolder.mkdirs();
            if (Copy(dest.getAbsolutePath(), src.getAbsolutePath())) {
                src.delete();
            }
        }
    }
}
