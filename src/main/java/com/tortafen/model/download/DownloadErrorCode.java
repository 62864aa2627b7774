/*
 * Defines negative int codes named after Java exception types, for reporting download failures as
 * numbers. The private constructor makes INSTANCE the only instance, though the codes are static
 * and need no instance.
 */
package com.tortafen.model.download;

public final class DownloadErrorCode {
    // Singleton
    public static final DownloadErrorCode INSTANCE = new DownloadErrorCode();
    
    public static final int MalformedURLException = -101;
    public static final int IOException = -102;
    public static final int NoSuchFieldError = -103;
    public static final int FileNotFoundException = -104;
    public static final int SocketTimeoutException = -105;
    public static final int IOException_GetFile = -106;

    private DownloadErrorCode() {}
}
