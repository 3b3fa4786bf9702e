/*
 * Holds a card's width, height, corner radius and padding, with padding kept both as a string and
 * as a four-element int array. All fields are public, so they can be set directly or through the
 * accessors. Radius and the padding string have setters but no getters.
 */
package com.jalrimex.activity.bean;

public final class CardStyleBean {
    public float cardWidth;
    public float cardHeight;
    public int cardRadius;
    public String cardPadding = "";
    /**
     * Starts as four zeros. The getter returns this same array object, so a caller that edits it
     * changes the bean. The setter replaces the reference and does not copy.
     */
    public int[] cardPaddingArr = new int[4];

    public final float getCardWidth() {
        return this.cardWidth;
    }

    public final void setCardWidth(float cardWidth) {
        this.cardWidth = cardWidth;
    }

    public final float getCardHeight() {
        return this.cardHeight;
    }

    public final void setCardHeight(float cardHeight) {
        this.cardHeight = cardHeight;
    }

    public final void setCardRadius(int cardRadius) {
        this.cardRadius = cardRadius;
    }

    public final void setCardPadding(String cardPadding) {
        this.cardPadding = cardPadding;
    }

    public final int[] getCardPaddingArr() {
        return this.cardPaddingArr;
    }

    public final void setCardPaddingArr(int[] cardPaddingArr) {
        this.cardPaddingArr = cardPaddingArr;
    }
}
