package com.dorrito.pos.office.printer;

/**
 * ESC/POS commands sent as they are. Index 2 of ESC_Align and GS_ExclamationMark is the parameter
 * byte that callers set before each send.
 */
public class Command {
    /** ESC a n: justification, n = 0 left, 1 centre, 2 right. */
    public static byte[] ESC_Align = new byte[]{0x1B, 0x61, 0x00};
    /** GS ! n: character size, high nibble width and low nibble height multiplier (0x11 doubles both). */
    public static byte[] GS_ExclamationMark = new byte[]{0x1D, 0x21, 0x00};
    /** FS p n m: prints NV bit image 1 (the logo stored in the printer) in normal mode. */
    public static byte[] FS_NV = new byte[]{0x1C, 0x70, 0x01, 0x00};
}
