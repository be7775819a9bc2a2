/*
 * Kinds of file-system entry held in the type field of FileMetadata.
 */
package com.renrilin.securitycenter.device;

public enum FileType {
    UNKNOWN,
    FILE,
    DIR,
    WIN_NDS,
    MAC_RSRC,
    SYMLINK,
    FIFO,
    BLOCK_DEVICE,
    CHAR_DEVICE,
    BUNDLE
}
