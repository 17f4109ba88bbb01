package com.dorrito.pos.office.printer;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * Builds ESC/POS byte commands that take arguments: initialise, feed, cut and the QR code of a
 * ticket or parcel number.
 */
public class PrinterCommand {

    /** ESC @: clears the print buffer and resets the printer's settings. */
    public static byte[] POS_Set_PrtInit() {
        return new byte[]{0x1B, 0x40};
    }

    /** ESC J n: prints the buffer and feeds the paper n dot lines. */
    public static byte[] POS_Set_PrtAndFeedPaper(int intFeed) {
        return new byte[]{0x1B, 0x4A, (byte) intFeed};
    }

    /** GS V m: cuts the paper, m = 0 full cut, 1 partial cut. */
    public static byte[] POS_Set_Cut(int intCut) {
        return new byte[]{0x1D, 0x56, (byte) intCut};
    }

    /**
     * QR code of strData with GS ( k (model 2): the printer picks the symbol version (callers
     * pass 0, automatic), intErrorLevel 0-3 is L, M, Q, H and intModuleSize the dot size of one
     * module. The text is encoded in GBK like the receipt text.
     */
    public static byte[] getBarCommand(String strData, int intVersion, int intErrorLevel, int intModuleSize) {
        byte[] arrbytData = strData.getBytes(Charset.forName("GBK"));
        int intLength = arrbytData.length + 3;
        ByteArrayOutputStream objOut = new ByteArrayOutputStream();
        // model 2
        objOut.write(new byte[]{0x1D, 0x28, 0x6B, 0x04, 0x00, 0x31, 0x41, 0x32, 0x00}, 0, 9);
        // module size
        objOut.write(new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43, (byte) intModuleSize}, 0, 8);
        // error correction level
        objOut.write(new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x45, (byte) (0x30 + intErrorLevel)}, 0, 8);
        // store the data in the symbol area
        objOut.write(new byte[]{0x1D, 0x28, 0x6B, (byte) (intLength & 0xFF), (byte) (intLength >> 8), 0x31, 0x50, 0x30}, 0, 8);
        objOut.write(arrbytData, 0, arrbytData.length);
        // print the symbol
        objOut.write(new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x51, 0x30}, 0, 8);
        return objOut.toByteArray();
    }
}
