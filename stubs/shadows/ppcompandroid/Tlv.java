// Stand-in for the native library PPCompAndroid: the kernel's BER-TLV coding of EMV data (EMV Book 3, annex B).
package ppcompandroid;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

final class Tlv {

    private static final java.util.Set<String> NUMERIC = new java.util.HashSet<>(
            Arrays.asList("9F02", "9F03", "9A", "9C", "5F2A", "9F1A", "9F21", "5F36"));

    private Tlv() {
    }

    /** Every primitive data object in data, constructed ones opened; tags in upper-case hex. */
    static Map<String, byte[]> parse(byte[] data) {
        Map<String, byte[]> out = new LinkedHashMap<>();
        parse(data, 0, data.length, out);
        return out;
    }

    private static void parse(byte[] d, int pos, int end, Map<String, byte[]> out) {
        while (pos < end) {
            if (d[pos] == 0 || d[pos] == (byte) 0xFF) {
                pos++;
                continue;
            }
            int tagStart = pos;
            boolean constructed = (d[pos] & 0x20) != 0;
            if ((d[pos++] & 0x1F) == 0x1F) {
                while (pos < end && (d[pos] & 0x80) != 0) pos++;
                pos++;
            }
            if (pos >= end) return;
            String tag = PPCompKernel.hexStr(Arrays.copyOfRange(d, tagStart, pos));
            int len = d[pos++] & 0xFF;
            // A length byte of 0x80 is read here as a length of 128, where BER takes it as the
            // indefinite form.
            if (len > 0x80) {
                int n = len & 0x7F;
                len = 0;
                for (int i = 0; i < n && pos < end; i++) len = (len << 8) | (d[pos++] & 0xFF);
            }
            int valueEnd = Math.min(pos + len, end);
            if (constructed) parse(d, pos, valueEnd, out);
            else out.put(tag, Arrays.copyOfRange(d, pos, valueEnd));
            pos = valueEnd;
        }
    }

    /** Splits a hex list of tags (e.g. "9F269F2782") into the tags. */
    static String[] tags(String hexList) {
        byte[] d = PPCompKernel.hex(hexList);
        java.util.List<String> tags = new java.util.ArrayList<>();
        int pos = 0;
        while (pos < d.length) {
            int start = pos;
            if ((d[pos++] & 0x1F) == 0x1F) {
                while (pos < d.length && (d[pos] & 0x80) != 0) pos++;
                pos++;
            }
            tags.add(PPCompKernel.hexStr(Arrays.copyOfRange(d, start, Math.min(pos, d.length))));
        }
        return tags.toArray(new String[0]);
    }

    /** The data a DOL (tag and length pairs) asks for, each value cut or padded to its length. */
    static byte[] dolData(byte[] dol, Map<String, byte[]> values) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (pos < dol.length) {
            int start = pos;
            if ((dol[pos++] & 0x1F) == 0x1F) {
                while (pos < dol.length && (dol[pos] & 0x80) != 0) pos++;
                pos++;
            }
            if (pos >= dol.length) break;
            String tag = PPCompKernel.hexStr(Arrays.copyOfRange(dol, start, pos));
            int len = dol[pos++] & 0xFF;
            byte[] v = values.getOrDefault(tag, new byte[0]);
            byte[] fixed = new byte[len];
            // Only these eight tags are treated as numeric here: right-aligned, with leading zero
            // padding. Every other tag, including cn ones such as 5A, is left-aligned with
            // trailing zeros, whereas EMV Book 3 pads cn data with trailing 'F's.
            if (NUMERIC.contains(tag)) {
                int n = Math.min(v.length, len);
                System.arraycopy(v, v.length - n, fixed, len - n, n);
            } else {
                System.arraycopy(v, 0, fixed, 0, Math.min(v.length, len));
            }
            out.write(fixed, 0, len);
        }
        return out.toByteArray();
    }

    /** The TLVs (hex) of the listed tags that have a value. */
    static String build(String hexTagList, Map<String, byte[]> values) {
        StringBuilder b = new StringBuilder();
        for (String tag : tags(hexTagList)) {
            byte[] v = values.get(tag);
            if (v == null) continue;
            b.append(tag);
            if (v.length > 0x7F) b.append("81");
            b.append(String.format("%02X", v.length)).append(PPCompKernel.hexStr(v));
        }
        return b.toString();
    }
}
