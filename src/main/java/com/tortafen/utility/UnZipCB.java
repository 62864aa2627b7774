/*
 * Called by UnZipUtils with the extraction progress as a whole percentage, once per copied buffer.
 */
package com.tortafen.utility;

public interface UnZipCB
{
    void UnZipCB(int percentage);
}
