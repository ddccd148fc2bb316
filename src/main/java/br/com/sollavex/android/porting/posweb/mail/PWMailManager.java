/*
 * Turns print-style parameters into an HTML mail body with inline PNG images. The constructor
 * reduces the key/value pairs to an ordered list of text, blank-line and image entries and keeps
 * the raw figures. getHtmlContent walks that list once. For each image entry it converts the next
 * figure into a PNG stored at the index its cid:imageN reference names, so getNumFiguras and
 * getByteArrayOfBitmaps see PNGs only after it has run.
 */
package br.com.sollavex.android.porting.posweb.mail;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class PWMailManager {

    private List<String[]> mParams;
    private int[][] mFigures;
    List<byte[]> byteArrayOfBitmaps;
    int currentImage = 0;
    StringBuilder htmlContent = null;

    public PWMailManager(String[][] params, int[][] figures) {
        //Processar o Array props.
        setParams(params);
        //Setar Figuras
        setFigures(figures);

    }


    /**
     * Splits the text at each '\n'. An empty segment becomes a newLine entry, and text after the
     * last '\n' adds nothing. Example: "ab\n\ncd\n" gives text "ab", newLine, text "cd".
     */
    public void processTextParams(String multilineText) {
        int cIndex = 0;
        for (int i = 0; i < multilineText.length(); i++) {
            if (multilineText.charAt(i) == '\n') {
                if (i == cIndex)
                    mParams.add(new String[]{"newLine", null});
                else
                    mParams.add(new String[]{"text", multilineText.substring(cIndex, i)});
                cIndex = i + 1;
            }

        }
    }


    /**
     * Keeps input order. Pairs with a null key or value, and keys other than multilinetext and
     * figura, are dropped; figura values pass through unparsed.
     */
    private void setParams(String[][] params) {

        mParams = new ArrayList<String[]>();

        for (String[] printerElem : params) {
            String curkey = printerElem[0];
            String curVal = printerElem[1];
            if (curkey != null && curVal != null) {
                if (curkey.equals("multilinetext")) {
                    processTextParams(curVal);
                } else if (curkey.equals("figura")) {
                    mParams.add(new String[]{"image", curVal});
                }
            }
        }
    }

    private void setFigures(int[][] figures) {
        mFigures = figures;
        byteArrayOfBitmaps = new ArrayList<>();
        currentImage = 0;
    }

    // Construir HTML
    public String getHtmlContent() {

        // Built only on the first call and then cached; currentImage advances once per image
        // entry, so figures are consumed in list order.
        if (htmlContent == null) {
            htmlContent = new StringBuilder();
            htmlContent.append("<html>");
            htmlContent.append("<body>");
            htmlContent.append("<div style=\"width:394px;border-style: solid;\">");
            for (String[] strings : mParams) {
                if (strings[0].equals("text")) {
                    htmlContent.append("<p style=\"font-family:monospace;font-size:13px;margin:0px 0px 0px 10px;padding:0;\">");
                    // Spaces become &nbsp; so monospace alignment survives HTML whitespace
                    // collapsing. A line of exactly one space is left as is.
                    if (!strings[1].equals(" "))
                        htmlContent.append(strings[1].replaceAll(" ", "&nbsp;"));
                    else
                        htmlContent.append(strings[1]);
                    htmlContent.append("</p>");
                } else if (strings[0].equals("newLine")) {
                    htmlContent.append("<br>");
                } else {

                    // With no figures, image entries add nothing to the markup.
                    if (mFigures != null) {

                        // Formato: alinhamento, largura em bytes (2 dígitos), separador, altura.
                        char align = strings[1].charAt(0);
                        // Example: "c48x120" gives align 'c', width 48*8 = 384 pixels and height
                        // 120; the character at index 3 is skipped whatever it holds.
                        int width = Integer.parseInt(strings[1].substring(1, 3)) * 8;
                        int height = Integer.parseInt(strings[1].substring(4));
                        createBitmaps(currentImage, width, height);

                        switch (align) {
                            case 'c':
                                htmlContent.append("<div align=\"center\">");
                                break;
                            case 'l':
                                htmlContent.append("<div align=\"left\">");
                                break;
                            case 'r':
                                htmlContent.append("<div align=\"right\">");
                                break;
                        }

                        // The tag declares the unscaled size, while the stored PNG is 1.5 times
                        // larger, for example 576 by 180 for 384 by 120.
                        htmlContent.append("<img " +
                                "src=\"cid:image" + currentImage + "\"" +
                                "style=\"margin-left:10px;display:block\" " +
                                "alt=\"imagem" + currentImage + "\"  " +
                                "height=\"" + height + "\" " +
                                "width=\"" + width + "\">" +
                                "</img></div>");
                        currentImage++;
                    }
                }
            }
            htmlContent.append("</div>");
            htmlContent.append("</body>");
            htmlContent.append("</html>");
        }

        return htmlContent.toString();

    }

    public int[] getFigure(int pos) {
        return mFigures[pos];
    }

    public void createBitmaps(int pos, int width, int height) {
        int[] figure = mFigures[pos];
        // Each value serves as one gray level for red, green and blue under full alpha, so 0x80
        // becomes 0xFF808080. The figure array is overwritten in place and must hold at least
        // width*height values.
        for (int i = 0; i < height * width; i++) {
            int alpha = 0xff;
            int red = figure[i];
            int green = figure[i];
            int blue = figure[i];
            figure[i] = alpha << 24 | red << 16 | green << 8 | blue;
        }
        Bitmap bitmap = Bitmap.createBitmap(figure, width, height, Bitmap.Config.ARGB_8888);

        // Scaled without filtering; the int casts drop fractions, so a height of 121 gives 181.
        bitmap = Bitmap.createScaledBitmap(bitmap, (int) (width * 1.5), (int) (height * 1.5), false);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value has no effect; appending keeps the list index
        // equal to the image number.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();


        // Armazenando em uma lista de bytes de bitmap.
        byteArrayOfBitmaps.add(b);
    }

    public int getNumFiguras() {
        int ret = 0;
        if (byteArrayOfBitmaps != null)
            ret = byteArrayOfBitmaps.size();
        return ret;
    }

    public byte[] getByteArrayOfBitmaps(int pos) {
        return byteArrayOfBitmaps.get(pos);
    }

    // Limpa os parametros existentes na impressora.
    public void clearPrinter() {
        // Releases the parameters, figures, PNG bytes and cached HTML; currentImage keeps its
        // value.
        htmlContent = null;
        mFigures = null;
        byteArrayOfBitmaps = null;
        mParams = null;
    }


}
