/*
 * Turns parsed widget descriptions into configured widget objects, and turns raw ARGB pixel arrays
 * into Android bitmaps. createWidgets walks the descriptions in order. For each one it asks the
 * base widget factory for an instance by its "type" property and sets its position from "pos". It
 * then casts the instance to the concrete pojo chosen through the widgets map and fills it from
 * named string or object properties. The results are returned in a WidgetData with a list-grid
 * flag and an effective gravity. createBitmapsForSprite feeds each sprite's pixel data through
 * createBitmap, and cloneSprites builds a list of per-element clones.
 */
package br.com.sollavex.android.porting.posweb.components.c2java.constructor;

import android.graphics.Bitmap;

import br.com.sollavex.android.porting.posweb.Constants;
import br.com.sollavex.novastecnologias.android.ui.generic.widget.PoswebBaseWidget;
import br.com.sollavex.novastecnologias.android.ui.generic.widget.SpriteDummy;
import br.com.sollavex.novastecnologias.android.ui.generic.widget.WidgetDescription;
import br.com.sollavex.novastecnologias.android.ui.generic.widget.pojo.AnchorLabelPojo;
import br.com.sollavex.novastecnologias.android.ui.generic.widget.pojo.BannerDummy;
import br.com.sollavex.novastecnologias.android.ui.generic.widget.pojo.BannerPojo;
import br.com.sollavex.novastecnologias.android.ui.generic.widget.pojo.ButtonPojo;
import br.com.sollavex.novastecnologias.android.ui.generic.widget.pojo.CompoundTextFieldPojo;
import br.com.sollavex.novastecnologias.android.ui.generic.widget.pojo.IconGridPojo;
import br.com.sollavex.novastecnologias.android.ui.generic.widget.pojo.ImagePojo;
import br.com.sollavex.novastecnologias.android.ui.generic.widget.pojo.LabelPojo;
import br.com.sollavex.novastecnologias.android.ui.generic.widget.pojo.ListGridPojo;
import br.com.sollavex.novastecnologias.android.ui.generic.widget.pojo.ListPojo;
import br.com.sollavex.novastecnologias.android.ui.generic.widget.pojo.MappedSpritePojo;
import br.com.sollavex.novastecnologias.android.ui.generic.widget.pojo.MultipleOptionListPojo;
import br.com.sollavex.novastecnologias.android.ui.generic.widget.pojo.OptionListPojo;
import br.com.sollavex.novastecnologias.android.ui.generic.widget.pojo.SpritePojo;
import br.com.sollavex.novastecnologias.android.ui.generic.widget.pojo.TextFieldPojo;
import br.com.sollavex.novastecnologias.ui.generic.IWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import timber.log.Timber;

public class WidgetConstructor {

     /**
      * Builds an ARGB_8888 bitmap from rgb, read row by row as width*height entries. When
      * componentScale is 0 it also scales both sides by pwhdonProportion, so 200x100 at 1.5
      * becomes 300x150. Any other componentScale returns the bitmap unscaled. It returns null for
      * non-positive sizes. It also returns null when rgb is too short, because Bitmap.createBitmap
      * then throws ArrayIndexOutOfBoundsException before bitmap is assigned.
      */
     public Bitmap createBitmap(int[] rgb, final int width, final int height, int componentScale, float pwhdonProportion) {

         // Checked before Bitmap.createBitmap, which rejects non-positive sizes with an exception;
         // logging and returning null keeps the caller running.
         if (width <= 0 || height <= 0) {
             Timber.e("try to create image with properties: [width=" + width + ",height=" + height + "]");
             return null;
         }
         Bitmap bitmap = null;

         try {
             bitmap = Bitmap.createBitmap(rgb, width, height, Bitmap.Config.ARGB_8888);

             // Only zero selects scaling; createBitmapsForSprite always passes 0, so sprites are
             // always scaled by their own proportion.
             if (componentScale == 0) {
                 // The int cast truncates, so a 3-pixel side at proportion 0.3 gives 0 and the
                 // else branch below keeps the unscaled bitmap.
                 int newW = (int) (bitmap.getWidth() * pwhdonProportion);
                 int newH = (int) (bitmap.getHeight() * pwhdonProportion);
                 // When the scaled width or height is not positive, the unscaled bitmap is returned.
                 if (newW > 0 && newH > 0) {
                     // Filtering is on, so the resampled pixels are smoothed rather than
                     // nearest-neighbour.
                     bitmap = Bitmap.createScaledBitmap(bitmap, newW, newH, true);
                 } else {
                     Timber.e("scale to new width=" + newH + " error");
                 }
             }
         } catch (ArrayIndexOutOfBoundsException e) {
             Timber.e("createBitmap ArrayIndexOutOfBoundsException");
         }
         return bitmap;
    }

    /**
     * Keeps the input order and presizes the result to the input size. Each element is replaced by
     * whatever its clone() returns. sprites must not be null, since size() is called first.
     */
    public static List<SpriteDummy> cloneSprites(List<SpriteDummy> sprites) {
        List<SpriteDummy> cloneSpriteDummy = new ArrayList<>(sprites.size());
        for (SpriteDummy spriteDummy : sprites) {
            cloneSpriteDummy.add(spriteDummy.clone());
        }
        return cloneSpriteDummy;
    }

    /**
     * Every description must carry "type" and "pos", and the type must be a key of
     * Constants.WIDGETS_MAP, or the lookups below throw. The gravity passed in is returned
     * unchanged unless any ListGrid is seen, which forces it to 0.
     */
    public WidgetData createWidgets(Vector<WidgetDescription> wdtTypeList, int gravity) {

        boolean listGridUsed = false;
        List<IWidget> iWidgets = new ArrayList<IWidget>();
        // Once a ListGrid case sets this to 0, no later entry restores it.
        int localGravity = gravity;

        for (int j = 0; j < wdtTypeList.size(); j++) {
            // getProp returns every value stored under a name; here, as in most lookups below,
            // only the first value is used.
            String wdtType = wdtTypeList.get(j).getProp("type").get(0);

            // The factory's instance must match the pojo class that the switch casts it to for the
            // same type string, or a ClassCastException follows.
            IWidget curWdt = PoswebBaseWidget.factory(wdtType);

            WidgetDescription wdtDesc = wdtTypeList.get(j);
            Vector<String> prop = wdtDesc.getProp("pos");
            String pos = prop.get(0);
            curWdt.setPos(Integer.parseInt(pos));

            // The map yields an index into WidgetsEnum.values(), so its values must stay in step
            // with the enum's declaration order.
            Constants.WidgetsEnum widget = Constants.WidgetsEnum.values()[Constants.WIDGETS_MAP.get(wdtType)];
            // Each recognised case appends one widget; Banner appends a separate BannerDummy
            // instead of the factory instance. The default case appends nothing, so unknown enum
            // values drop out of the result.
            switch (widget) {
                case Sprite:
                    Vector<String> labelTextProps = wdtDesc.getProp("text");
                    SpritePojo spritePojo = (SpritePojo) curWdt;
                    Vector<String> align = wdtDesc.getProp("align");
                    // A missing or empty "align" becomes an empty string instead of failing.
                    spritePojo.setAlign(align != null && align.size() > 0 ? align.get(0) : "");
                    // Color and size are set only when text is present, and in that case
                    // "textSize" must exist and parse as a float.
                    if (labelTextProps != null) {
                        String text = labelTextProps.get(0);
                        if (text != null) {
                            spritePojo.setText(text);
                            spritePojo.setTextColor("black");
                            spritePojo.setTextSize(Float.parseFloat(wdtDesc.getProp("textSize").get(0)));
                        }
                    }
                    iWidgets.add(curWdt);
                    break;
                // Part 1 always gets the text field values. A label, when present, is created and
                // filled through part 2. An anchor goes to part 4 when there is a label, to part 3
                // when "anchorBanner" is "TRUE", and otherwise is created with 5 but filled
                // through part 2.
                case CompoundTextField:
                    CompoundTextFieldPojo compTxtFld = (CompoundTextFieldPojo) curWdt;
                    // "inputTypePass", "TFText", "TFEmptyOk", "fullFormat", "maxLen" and "TFAlign"
                    // are required here; only "TFFormat" is optional.
                    compTxtFld.setInputTypePass(wdtDesc.getProp("inputTypePass").get(0));
                    Vector<String> format = wdtDesc.getProp("TFFormat");
                    if (format != null && format.size() > 0) {
                        compTxtFld.setFormat(format.get(0));
                    }
                    compTxtFld.setText(1, wdtDesc.getProp("TFText").get(0));
                    compTxtFld.setToValidate(true);
                    compTxtFld.setEmptyOkState(wdtDesc.getProp("TFEmptyOk").get(0));
                    compTxtFld.setFullFormat(wdtDesc.getProp("fullFormat").get(0));
                    compTxtFld.setMaxLen(wdtDesc.getProp("maxLen").get(0));
                    compTxtFld.setAlign(1, wdtDesc.getProp("TFAlign").get(0));

                    Vector<String> labelText = wdtTypeList.get(j).getProp("labelText");
                    if (labelText != null) {
                        compTxtFld.createWith(2);
                        compTxtFld.setAlign(2, wdtDesc.getProp("labelAlign").get(0));
                        compTxtFld.setTextSize(2, Float.parseFloat(wdtDesc.getProp("labelTextSize").get(0)));
                        compTxtFld.setText(2, labelText.get(0));
                    }

                    Vector<String> anchorText = wdtDesc.getProp("anchorText");
                    if (anchorText != null) {
                        // Example: label and anchor both present gives parts 2 and 4; anchor alone
                        // with "anchorBanner" set to "TRUE" gives part 3.
                        if (labelText != null) {
                            compTxtFld.createWith(4);
                            compTxtFld.setAlign(4, wdtDesc.getProp("anchorAlign").get(0));
                            compTxtFld.setTextSize(4, Float.parseFloat(wdtDesc.getProp("anchorTextSize").get(0)));
                            compTxtFld.setText(4, anchorText.get(0));
                        } else {
                            // "anchorBanner" must exist whenever there is an anchor but no label.
                            // The match is case-sensitive, so "true" falls to the else branch.
                            if ((wdtDesc.getProp("anchorBanner").get(0)).equals("TRUE")) {
                                compTxtFld.createWith(3);
                                compTxtFld.setAlign(3, wdtDesc.getProp("anchorAlign").get(0));
                                compTxtFld.setTextSize(3, Float.parseFloat(wdtDesc.getProp("anchorTextSize").get(0)));
                                compTxtFld.setText(3, anchorText.get(0));
                            } else {
                                compTxtFld.createWith(5);
                                compTxtFld.setAlign(2, wdtDesc.getProp("anchorAlign").get(0));
                                compTxtFld.setTextSize(2, Float.parseFloat(wdtDesc.getProp("anchorTextSize").get(0)));
                                compTxtFld.setText(2, anchorText.get(0));
                            }
                        }
                    }
                    // Runs after every optional part of this field has been created and filled.
                    compTxtFld.setInternalsPos();
                    iWidgets.add(curWdt);
                    break;
                case TextField:
                    TextFieldPojo txtFld = (TextFieldPojo) curWdt;
                    txtFld.setInputTypePass(wdtDesc.getProp("inputTypePass").get(0));
                    // Reuses the format variable from the compound case, but reads "format" rather
                    // than "TFFormat".
                    format = wdtDesc.getProp("format");
                    Vector<String> styles = wdtDesc.getProp("style");
                    int size = styles == null ? 0 : styles.size();

                    if (format != null && format.size() > 0) {
                        txtFld.setFormat(format.get(0));
                    }

                    txtFld.setText(wdtDesc.getProp("text").get(0));
                    txtFld.setEmptyOkState(wdtDesc.getProp("emptyOk").get(0));
                    txtFld.setFullFormat(wdtDesc.getProp("fullFormat").get(0));
                    txtFld.setMaxLen(wdtDesc.getProp("maxLen").get(0));
                    txtFld.setAlign(wdtDesc.getProp("TFAlign").get(0));
                    // "TFColorHex" must exist; an empty string leaves the text field's own default
                    // color in place.
                    String colorHex = wdtDesc.getProp("TFColorHex").get(0);
                    if (!colorHex.equals("")) {
                        txtFld.setTextColor(colorHex);
                    }
                    iWidgets.add(curWdt);
                    break;
                // Items are keyed by their index as a string, so ["a","b"] is added as ("0","a")
                // and ("1","b"). A missing "items" leaves the list empty but still adds it.
                case List:
                    ListPojo lst = (ListPojo) curWdt;
                    Vector<String> items = wdtTypeList.get(j).getProp("items");
                    if (items != null) {
                        for (int k = 0; k < items.size(); k++) {
                            lst.addItem("" + k, items.get(k));
                        }
                    }
                    iWidgets.add(curWdt);
                    break;
                // Filled the same index-keyed way as List.
                case MultipleOptionList:
                    MultipleOptionListPojo lst1 = (MultipleOptionListPojo) curWdt;
                    items = wdtTypeList.get(j).getProp("items");
                    if (items != null) {
                        for (int k = 0; k < items.size(); k++) {
                            lst1.addItem("" + k, items.get(k));
                        }
                    }
                    iWidgets.add(curWdt);
                    break;
                // Filled the same index-keyed way as List.
                case OptionList:
                    OptionListPojo lst2 = (OptionListPojo) curWdt;
                    items = wdtTypeList.get(j).getProp("items");
                    if (items != null) {
                        for (int k = 0; k < items.size(); k++) {
                            lst2.addItem("" + k, items.get(k));
                        }
                    }
                    iWidgets.add(curWdt);
                    break;
                case Label:
                    LabelPojo txtLbl = (LabelPojo) curWdt;
                    txtLbl.setText(wdtDesc.getProp("text").get(0));
                    // The color is optional, but "text", "textSize" and "align" must exist.
                    Vector<String> LColorHex = wdtTypeList.get(j).getProp("LColorHex");
                    if (LColorHex != null) {
                        txtLbl.setTextColor(LColorHex.get(0));
                    }
                    txtLbl.setTextSize(Float.parseFloat(wdtDesc.getProp("textSize").get(0)));
                    txtLbl.setAlign(wdtDesc.getProp("align").get(0));
                    iWidgets.add(curWdt);
                    break;
                case AnchorLabel:
                    AnchorLabelPojo txtLbl1 = (AnchorLabelPojo) curWdt;
                    txtLbl1.setText(wdtDesc.getProp("text").get(0));
                    txtLbl1.setAlign(wdtDesc.getProp("align").get(0));
                    txtLbl1.setTextSize(Float.parseFloat(wdtDesc.getProp("textSize").get(0)));
                    iWidgets.add(curWdt);
                    break;
                case Button:
                    ButtonPojo but = (ButtonPojo) curWdt;
                    but.setLabel(wdtDesc.getProp("label").get(0));
                    iWidgets.add(curWdt);
                    break;
                case Image:
                    ImagePojo img = (ImagePojo) curWdt;
                    // The "bitmap" object property must exist; a null first element only skips
                    // setting the image.
                    Bitmap bmap = (Bitmap) wdtDesc.getObjectProp("bitmap").get(0);
                    if (bmap != null) {
                        img.setImageObject(bmap);
                    }
                    align = wdtDesc.getProp("align");

                    if (align != null) {
                        img.setAligin(align.get(0));
                    }
                    iWidgets.add(curWdt);
                    break;
                case MappedSprite:
                    MappedSpritePojo mSprite = (MappedSpritePojo) curWdt;
                    bmap = (Bitmap) wdtDesc.getObjectProp("bitmap").get(0);

                    // "frames" and "interval" are required and must parse as integers; the bitmap
                    // is optional.
                    mSprite.setNumFrames(Integer.parseInt(wdtDesc.getProp("frames").get(0)));
                    if (bmap != null) {
                        mSprite.setImageObject(bmap);
                    }
                    mSprite.setInterval(Integer.parseInt(wdtDesc.getProp("interval").get(0)));
                    iWidgets.add(curWdt);
                    break;
                case IconGrid:
                    IconGridPojo ig = (IconGridPojo) curWdt;

                    Vector<Object> imgBmapProps = wdtDesc.getObjectProp("bitmap");

                    // Without a "bitmap" property, labels, colors and internal positions are all
                    // skipped, but the widget is still added.
                    if (imgBmapProps != null) {

                        Vector<String> labelText1 = wdtTypeList.get(j).getProp("label");
                        if (labelText1 != null) {
                            // Labels and colors are copied in full into arrays, so each icon can
                            // have its own entry.
                            String[] labels = new String[labelText1.size()];
                            for (int k = 0; k < labelText1.size(); k++) {
                                labels[k] = labelText1.get(k);
                            }
                            ig.setIconTextArrays(labels);
                        }

                        Vector<String> labelTextColor = wdtTypeList.get(j).getProp("IGColorHex");
                        if (labelTextColor != null) {
                            String[] labelsColor = new String[labelTextColor.size()];
                            for (int k = 0; k < labelTextColor.size(); k++) {
                                labelsColor[k] = labelTextColor.get(k);
                            }
                            ig.setIconTextColorArrays(labelsColor);
                        }
                        Bitmap[] imgs = new Bitmap[imgBmapProps.size()];
                        for (int k = 0; k < imgBmapProps.size(); k++) {
                            imgs[k] = (Bitmap) imgBmapProps.get(k);
                        }
                        ig.setImageArray(imgs);
                        Vector<String> posInternas = wdtTypeList.get(j).getProp("posInterna");
                        if (posInternas != null) {

                            int[] posInt = new int[posInternas.size()];
                            for (int k = 0; k < posInternas.size(); k++) {
                                // Each "posInterna" value must parse as an integer, or
                                // NumberFormatException aborts the whole call.
                                posInt[k] = Integer.parseInt(posInternas.get(k));
                            }
                            ig.setInternalPosArray(posInt);
                        }
                    }
                    iWidgets.add(curWdt);
                    break;
                case ListGrid:
                    ListGridPojo listg = (ListGridPojo) curWdt;

                    imgBmapProps = wdtDesc.getObjectProp("bitmap");
                    // The flag is set whether or not bitmaps are present.
                    listGridUsed = true;
                    if (imgBmapProps != null) {
                        Bitmap[] imgs = new Bitmap[imgBmapProps.size()];
                        for (int k = 0; k < imgBmapProps.size(); k++) {
                            imgs[k] = (Bitmap) imgBmapProps.get(k);
                        }
                        listg.setImageArray(imgs);
                        Vector<String> posInternas = wdtTypeList.get(j).getProp("posInterna");
                        if (posInternas != null) {
                            int[] posInt = new int[posInternas.size()];
                            for (int k = 0; k < posInternas.size(); k++) {
                                posInt[k] = Integer.parseInt(posInternas.get(k));
                            }
                            listg.setInternalPosArray(posInt);
                        }
                    }
                    // A list grid overrides the caller's gravity for the whole result, including
                    // widgets before and after it.
                    localGravity = 0;
                    iWidgets.add(curWdt);
                    break;
                case Banner:

                    // Per-banner properties are named by index. With "BannerAmount" 2, it reads
                    // "Banner0text", "Banner1text" and so on for each field, and all of them are
                    // required.
                    int bannerAmount = Integer.valueOf(wdtDesc.getProp("BannerAmount").get(0));
                    BannerDummy bannerDummy = new BannerDummy(bannerAmount);
                    for (int i = 0; i < bannerAmount; i++) {
                        BannerPojo bannerPojo = new BannerPojo();

                        bannerPojo.setText(wdtDesc.getProp("Banner" + i + "text").get(0));
                        bannerPojo.setTextSize(Float.parseFloat(wdtDesc.getProp("Banner" + i + "textSize").get(0)));
                        bannerPojo.setAlign(wdtDesc.getProp("Banner" + i + "posX").get(0));
                        bannerPojo.setFrames(Integer.parseInt(wdtDesc.getProp("Banner" + i + "frames").get(0)));
                        bannerPojo.setInterval(Integer.parseInt(wdtDesc.getProp("Banner" + i + "interval").get(0)));
                        bannerPojo.setInputSize(Integer.parseInt(wdtDesc.getProp("Banner" + i + "inputSize").get(0)));
                        bannerPojo.setTextColor(wdtDesc.getProp("Banner" + i + "TFColorHex").get(0));
                        bannerPojo.setAlign(wdtDesc.getProp("Banner" + i + "posX").get(0));
                        bannerDummy.addbanner(bannerPojo);
                    }

                    iWidgets.add(bannerDummy);
                    break;
                default:
                    break;
            }
        }

        // The flag and gravity reflect every entry processed, not just the last one.
        return new WidgetData(iWidgets, listGridUsed, localGravity);
    }

    /**
     * Sprites whose pixel array is null or empty are left untouched. For the rest, the bitmap from
     * createBitmap is stored, even when it is null.
     */
    public void createBitmapsForSprite(List<SpriteDummy> spritesBGThread) {
        for (SpriteDummy sprite : spritesBGThread) {
            if (sprite.getRgb() != null) {
                if (sprite.getRgb().length > 0) {
                    sprite.setBitmap(createBitmap(sprite.getRgb(), sprite.getWidth(), sprite.getHeight(), 0, sprite.getPwhdonProportion()));
                    // Runs right after the bitmap is stored, so the pixel array is released only
                    // for sprites that were converted.
                    sprite.clearRgb();
                }
            }

        }
    }
}
