/*
 * Wrappers on java.io.File for joining paths, making and deleting folders, and moving and copying
 * trees. Size forwards to FileUtility, and Text writes through FileWriter. Most helpers report
 * failure through a boolean rather than an exception, and the folder-creating helpers return
 * nothing.
 */
package com.tortafen.api.utility;

import android.os.StatFs;

import com.tortafen.utility.FileUtility;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/** Folder and file helpers. */
public class FileApi {

    /**
     * A relative parent is resolved against the process's working folder when the absolute path is
     * taken.
     */
    public static String connectFolder(String parent, String child) {
        return new File(parent, child).getAbsolutePath();
    }

    public static String connectFolderAndFileName(String folder, String fileName) {
        return new File(folder, fileName).getAbsolutePath();
    }

    public static boolean makeDir(String path) {
        File f = new File(path);
        // True when the path already exists, even if it is a plain file rather than a folder.
        return f.exists() || f.mkdirs();
    }

    public static void createFolderIfNotExist(String path) {
        makeDir(path);
    }

    public static void createParentFolderIfNotExist(String filePath) {
        File parent = new File(filePath).getParentFile();
        // getParentFile is null for a bare file name, and nothing is created then.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }

    public static boolean deleteDir(File dir) {
        // listFiles is null for a plain file or an unreadable folder, which ends the recursion.
        // Children are deleted first because File.delete fails on a folder that is not empty, and
        // any child left behind makes the final delete return false.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        return dir.delete();
    }

    public static boolean deleteDir(String path) {
        return deleteDir(new File(path));
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    /** Renames src to dest; across file systems it copies and deletes. */
    public static boolean moveTo(File src, File dest) {
        // The destination's parent folders are made first because renameTo fails without them.
        if (dest.getParentFile() != null) {
            dest.getParentFile().mkdirs();
        }
        // renameTo fails across file systems, and the copy-then-delete path below handles that
        // case.
        if (src.renameTo(dest)) {
            return true;
        }
        boolean isCopied = copyDirectory(src.getAbsolutePath(), dest.getAbsolutePath());
        // The source is deleted only after a full copy. A failed copy leaves the source untouched
        // and the destination partly filled.
        if (isCopied) {
            deleteDir(src);
        }
        return isCopied;
    }

    public static boolean moveTo(String srcPath, String destPath) {
        return moveTo(new File(srcPath), new File(destPath));
    }

    /** Copies a file or a whole folder tree, overwriting files of the same name. */
    public static boolean copyDirectory(String srcPath, String destPath) {
        File src = new File(srcPath);
        File dest = new File(destPath);
        if (!src.isDirectory()) {
            // A plain file is handed to FileUtility.Copy with the destination path first and the
            // source path second.
            return FileUtility.Copy(dest.getAbsolutePath(), src.getAbsolutePath());
        }
        dest.mkdirs();
        String[] children = src.list();
        if (children != null) {
            for (String child : children) {
                // Copying stops at the first child that fails and reports false, without undoing
                // the children already copied.
                if (!copyDirectory(new File(src, child).getAbsolutePath(), new File(dest, child).getAbsolutePath())) {
                    return false;
                }
            }
        }
        return true;
    }

    public static class Size {
        public static StatFs getStatFs(String path) {
            return FileUtility.GetStatFs(path);
        }

        public static long getFolderSize(File folder) {
            return FileUtility.GetFolderSize(folder);
        }
    }

    public static class Text {
        public static void writeFile(String filePath, String content) throws IOException {
            // FileWriter replaces any existing file, and the finally block closes it even when
            // write throws.
            FileWriter writer = new FileWriter(filePath);
            try {
                writer.write(content);
            } finally {
                writer.close();
            }
        }
    }
}
