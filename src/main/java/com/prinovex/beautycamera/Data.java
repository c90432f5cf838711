package com.prinovex.beautycamera;

/**
 * One row of the accessory, in-app and message lists: a label, the texture it selects, its image
 * and whether it has been bought.
 */
public class Data {
    public String txt;
    public String texture;
    public int imageId;
    /**
     * Not set by the constructor, so every row starts as not bought.
     */
    public boolean buyed;

    public Data(String txt, String texture, int imageId) {
        this.txt = txt;
        this.texture = texture;
        this.imageId = imageId;
    }
}
