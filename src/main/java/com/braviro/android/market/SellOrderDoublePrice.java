/*
 * Declares an empty public class that has no members.
 */
package com.braviro.android.market;

public class SellOrderDoublePrice {
}
